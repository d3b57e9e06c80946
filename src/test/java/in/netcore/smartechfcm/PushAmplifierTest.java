/*
 * Drives the push amplifier, whose PushAmpService job polls the PushServerStub server for pushes
 * queued under this push id and shows them as notifications. The tests cover each template (big
 * text, big picture, carousel, action buttons) and skip a repeated trid. They check that taps post
 * an open and start a view of the deeplink, and that the pending intents of many pushes keep their
 * own extras. They also check that an opted-out user gets no poll job, and how the poll delay
 * follows the server's paFreq and paEnable.
 */
package in.netcore.smartechfcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvirex.norvirex.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PushAmplifierTest extends PushTestCase {
    /**
     * Image address used by the picture and carousel pushes, on the loopback host.
     */
    private static final String IMAGE = "http://127.0.0.1:8790/image.png";

    @Test
    public void showsEachKindOfQueuedPushSkipsADuplicateAndReportsDelivery() throws Exception {
        launch();
        // Distinct trids in the order they are first queued, against which the delivered reports
        // are checked.
        String[] trids = {"plain", "picture", "carousel", "actions"};
        push.queue(pushId(), data("plain", ""));
        // Each poll() runs one job and waits until the next poll is scheduled, so these two pushes
        // are fetched in separate polls.
        poll();
        push.queue(pushId(), data("picture", ",\"image\":\"" + IMAGE + "\""));
        poll();
        // A push with no image or buttons uses BigTextStyle. One with an image uses
        // BigPictureStyle, with its message as the summary text.
        assertEquals(Notification.BigTextStyle.class.getName(), shown("plain").extras.getString(Notification.EXTRA_TEMPLATE));
        Notification picture = shown("picture");
        assertEquals(Notification.BigPictureStyle.class.getName(), picture.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("M picture", picture.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

        push.queue(pushId(), data("carousel", ",\"carousel\":[{\"imgUrl\":\"" + IMAGE + "\"},{\"imgUrl\":\"" + IMAGE + "\"}]"));
        push.queue(pushId(), data("actions", ",\"actionButton\":[{\"actionName\":\"Score\"},{\"actionName\":\"Later\"}]"));
        // The trid plain is queued again with another title. Only four delivered reports are
        // expected, one per distinct trid in queue order, each with isAmplified 1.
        push.queue(pushId(), data("plain", ",\"title\":\"again\""));
        poll();
        // The carousel's big content view holds one child per carousel entry, two here.
        assertEquals(2, carousel().getChildCount());
        assertEquals(2, shown("actions").actions.length);
        assertEquals(4, push.posted("delivered").size());
        for (int i = 0; i < trids.length; i++) {
            assertEquals(trids[i], push.posted("delivered").get(i).get("trid").getAsString());
            assertEquals(1, push.posted("delivered").get(i).get("isAmplified").getAsInt());
        }
    }

    @Test
    public void aTapAnActionOrACarouselItemReportsTheOpenAndOpensItsDeeplink() throws Exception {
        launch();
        push.queue(pushId(), data("plain", ""));
        push.queue(pushId(), data("carousel", ",\"carousel\":[{\"imgTitle\":\"One\",\"imgDeeplink\":\"norvirex://one\"}]"));
        poll();
        // Sending the content intent, clicking the first carousel item and sending the first
        // action's intent act as three taps. The looper and queued work are run afterwards so
        // their opens get posted.
        shown("plain").contentIntent.send();
        carousel().getChildAt(0).performClick();
        push.queue(pushId(), data("actions", ",\"actionButton\":[{\"actionName\":\"Score\",\"actionDeeplink\":\"norvirex://score\"}]"));
        poll();
        shown("actions").actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        runWork();

        // Opens are expected in tap order. The carousel tap reports the item's imgDeeplink, not
        // the push's own deeplink.
        String[][] opens = {{"plain", "norvirex://plain"}, {"carousel", "norvirex://one"}, {"actions", "norvirex://score"}};
        Set<String> started = new HashSet<>();
        for (int i = 0; i < opens.length; i++) {
            assertEquals(opens[i][0], push.posted("opened").get(i).get("trid").getAsString());
            assertEquals(opens[i][1], push.posted("opened").get(i).get("apnClickLink").getAsString());
            // Started views are gathered into a set, so their start order is not checked. Matching
            // the three-element set means each deeplink was viewed exactly once.
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            started.add(view.getDataString());
        }
        assertEquals(new HashSet<>(Arrays.asList(opens[0][1], opens[1][1], opens[2][1])), started);
        // Tapping an action removes its notification.
        assertNull(shown("actions"));
    }

    @Test
    public void eachActionButtonOfManyPushesKeepsItsOwnTridAndDeeplink() throws Exception {
        launch();
        for (int i = 0; i < 15; i++) {
            String button = "{\"actionName\":\"Open\",\"actionDeeplink\":\"norvirex://" + i + "/";
            push.queue(pushId(), data("b" + i, ",\"actionButton\":[" + button + "0\"}," + button + "1\"}," + button + "2\"}]"));
        }
        poll();
        for (int i = 0; i < 15; i++)
            for (int j = 0; j < 3; j++) {
                Intent tap = shadowOf(shown("b" + i).actions[j].actionIntent).getSavedIntent();
                assertEquals("b" + i, tap.getStringExtra("trid"));
                assertEquals("norvirex://" + i + "/" + j, tap.getStringExtra("deeplink"));
            }
    }

    @Test
    public void anOptedOutUserIsNotPolled() throws Exception {
        launch();
        // Sets the opt-out flag in the SDK's preferences before the job is run directly.
        app.getSharedPreferences("NetcorePrefsFile", 0).edit().putBoolean("userOptout", true).commit();
        push.queue(pushId(), data("plain", ""));
        runJob();
        // The opted-out run schedules no next poll, and the queued push is never shown.
        assertNull(pollJob());
        assertNull(shown("plain"));
    }

    @Test
    public void pollsFollowTheTimingsBuiltFromPaFreq() throws Exception {
        launch();
        // The delay starts at 15 minutes and doubles with each poll, 30, 60 and 120, then falls
        // back to 15.
        assertEquals(15, minutes());
        for (int next : new int[]{30, 60, 120, 15}) {
            poll();
            assertEquals(next, minutes());
        }
        // With paFreq 60 the cycle restarts there, giving 60 and then 120.
        push.paFreq = 60;
        poll();
        assertEquals(60, minutes());
        poll();
        assertEquals(120, minutes());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored. Without one, the job still
        // reschedules, dropping from 120 to 60 minutes.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        runJob();
        assertEquals(60, minutes());

        shadowOf(network).setActiveNetworkInfo(online);
        push.paFreq = 360; // six hours: the poll goes on at that frequency, online or not
        poll();
        shadowOf(network).setActiveNetworkInfo(null);
        runJob();
        assertEquals(360, minutes());

        shadowOf(network).setActiveNetworkInfo(online);
        // With paEnable 0 the poll job goes away, so the wait ends once no job with the poll id is
        // pending.
        push.paEnable = 0;
        runJob();
        waitFor(() -> pollJob() == null);
    }

    /**
     * Inflates the carousel notification's big content view into a throwaway FrameLayout and
     * returns its flipper view.
     */
    private ViewGroup carousel() {
        return shown("carousel").bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.carousel_flipper);
    }

    /**
     * The pending poll job's minimum latency in whole minutes, at 60,000 ms each.
     */
    private long minutes() {
        return pollJob().getMinLatencyMillis() / 60_000;
    }
}
