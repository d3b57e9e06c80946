package in.netcore.smartechfcm.carousel;

/** One picture of a carousel push, with its text and the deeplink a tap on it opens. */
public class CarouselItem {
    final String id;
    final String title;
    final String message;
    final String imgUrl;
    final String deeplink;
    String type;

    /**
     * Set once here; only type can change later.
     */
    public CarouselItem(String id, String title, String message, String imgUrl, String deeplink) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.imgUrl = imgUrl;
        this.deeplink = deeplink;
    }

    public void setType(String type) {
        this.type = type;
    }
}
