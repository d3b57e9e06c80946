/*
 * Assembles a carousel notification from the values set on a shared builder and posts it under an
 * id derived from the transaction id. Each item becomes a flipper page with its picture downloaded
 * on the calling thread, its texts and its own tap broadcast, while the collapsed notification
 * carries the push's title, text and tap. Every tap goes to StateListener with the transaction id
 * and a deeplink. The builder is one instance held across calls, so its fields and items persist
 * until reset replaces it.
 */
package in.netcore.smartechfcm.carousel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.norvirex.norvirex.R;

import in.netcore.smartechfcm.StateListener;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a carousel push: its expanded view turns through the items' pictures, and a tap on an
 * item opens that item's deeplink through StateListener (a tap elsewhere opens the push's).
 */
public class CarouselBuilder {
    private static CarouselBuilder instance;
    private Context context;
    private int smallIcon;
    private int largeIcon;
    private String contentTitle;
    private String contentText;
    private String bigContentTitle;
    private String bigContentText;
    private String deeplink;
    private final List<CarouselItem> items = new ArrayList<>();

    /**
     * Always returns the single shared builder after setting its context to the application
     * context; values set earlier remain.
     */
    public static CarouselBuilder getInstance(Context context) {
        if (instance == null)
            instance = new CarouselBuilder();
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Callers must continue with the returned builder: this object keeps its old fields and items,
     * while the new one starts empty with only the context carried over.
     */
    public CarouselBuilder reset() {
        instance = new CarouselBuilder();
        instance.context = context;
        return instance;
    }

    public CarouselBuilder setSmallIcon(int icon) {
        smallIcon = icon;
        return this;
    }

    public CarouselBuilder setLargeIcon(int icon) {
        largeIcon = icon;
        return this;
    }

    public CarouselBuilder setContentTitle(String title) {
        contentTitle = title;
        return this;
    }

    public CarouselBuilder setContentText(String text) {
        contentText = text;
        return this;
    }

    public CarouselBuilder setBigContentTitle(String title) {
        bigContentTitle = title;
        return this;
    }

    public CarouselBuilder setBigContentText(String text) {
        bigContentText = text;
        return this;
    }

    public CarouselBuilder setDeeplink(String link) {
        deeplink = link;
        return this;
    }

    /**
     * Items accumulate across builds until reset.
     */
    public CarouselBuilder addCarouselItem(CarouselItem item) {
        items.add(item);
        return this;
    }

    public void buildCarousel(String trid) {
        // The same trid gives the same id, so posting it again replaces the earlier notification;
        // trid must not be null.
        int notifId = trid.hashCode();
        RemoteViews carousel = new RemoteViews(context.getPackageName(), R.layout.carousel_notification);
        carousel.setTextViewText(R.id.carousel_title, bigContentTitle);
        carousel.setTextViewText(R.id.carousel_text, bigContentText);
        for (int i = 0; i < items.size(); i++) {
            CarouselItem item = items.get(i);
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.carousel_item);
            // A failed download leaves the layout's image in place, and the item is still added.
            Bitmap picture = loadPicture(item.imgUrl);
            if (picture != null)
                view.setImageViewBitmap(R.id.carousel_image, picture);
            view.setTextViewText(R.id.carousel_item_title, item.title);
            view.setTextViewText(R.id.carousel_item_message, item.message);
            // Item taps use positions 1 upward; 0 is kept for the content tap.
            view.setOnClickPendingIntent(R.id.carousel_item, tapIntent(trid, item.deeplink, notifId, i + 1));
            carousel.addView(R.id.carousel_flipper, view);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one that already exists again does not add
        // a second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel("smartechFcmNotification", "SdkNotification", NotificationManager.IMPORTANCE_DEFAULT));
        // The collapsed view uses contentTitle and contentText, while the expanded custom view
        // shows the big title, big text and the flipper.
        manager.notify(notifId, new NotificationCompat.Builder(context, "smartechFcmNotification")
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setContentIntent(tapIntent(trid, deeplink, notifId, 0))
                .setCustomBigContentView(carousel)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .build());
    }

    /** A tap that opens the deeplink; an item's tap also removes the notification ("pushid"). */
    private PendingIntent tapIntent(String trid, String link, int notifId, int item) {
        Intent intent = new Intent(context, StateListener.class)
                .setAction("in.netcore.smartechfcm.NOTIFICATION_LISTENER")
                .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                .putExtra("trid", trid)
                .putExtra("deeplink", link);
        if (item > 0)
            intent.putExtra("pushid", notifId);
        // Each tap gets its own request code: for notifId 1000, the content tap uses 1000 and
        // items use 1001, 1002 and so on. Intents that differ only in extras match as the same
        // PendingIntent, so a shared code would let FLAG_UPDATE_CURRENT overwrite one item's
        // deeplink with another's.
        return PendingIntent.getBroadcast(context, notifId + item, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static Bitmap loadPicture(String url) {
        // A bad URL, a network error or an undecodable stream is logged and gives null.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("CarouselBuilder", url + ": " + e.getMessage());
            return null;
        }
    }
}
