/*
 * Checks what the push SDK posts to the PushServerStub server that PushTestCase starts: the
 * registration on launch, the body of each public NetcoreSdk call, posts held back while the
 * server is down, token changes from PushMessagingService and the delivered report for an FCM data
 * message. Each test calls launch() first. After any call, it runs runWork() to carry out the
 * enqueued work before reading push.posted for the named endpoint.
 */
package in.netcore.smartechfcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.norvirex.stubs.PushServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

public class NetcoreSdkTest extends PushTestCase {

    @Test
    public void launchRegistersWithTheAppIdAndPushId() throws Exception {
        launch();
        // The first register post must carry the configured app id and the id PushIdProvider gives
        // this app.
        JsonObject registration = push.posted("register").get(0);
        assertEquals("norvirex-push", registration.get("appid").getAsString());
        assertEquals(pushId(), registration.get("pushid").getAsString());
    }

    @Test
    public void eachPublicCallPostsItsPayload() throws Exception {
        launch();
        // The payload goes in as a JSON string and must come out in the posted body as a parsed
        // array.
        NetcoreSdk.trackEvent(app, 5, "{\"payload\":[{\"screen\":\"matches\"}]}");
        NetcoreSdk.loginUser(app);
        NetcoreSdk.pushProfile(app, new JSONObject().put("name", "Asha"));
        NetcoreSdk.notifyOpened(app, "t1", "norvirex://matches");
        NetcoreSdk.notifyOpened(app, "t2", null); // a push without a deeplink
        // The calls above only enqueue work, which runWork() runs, together with any work it
        // enqueues, before the posts are read.
        runWork();

        List<JsonObject> events = push.posted("eventTracking");
        // The last eventTracking post is read, so earlier posts to that endpoint don't affect the
        // check.
        JsonObject event = events.get(events.size() - 1);
        assertEquals("5", event.get("eventid").getAsString());
        assertEquals("norvirex-push", event.get("appid").getAsString());
        assertEquals("matches", event.getAsJsonArray("payload").get(0).getAsJsonObject().get("screen").getAsString());
        JsonObject login = push.posted("login").get(0);
        // loginUser posts under event id 22.
        assertEquals("22", login.get("eventid").getAsString());
        assertEquals("Asha", push.posted("profilePush").get(0).getAsJsonObject("profileDetails").get("name").getAsString());
        JsonObject opened = push.posted("opened").get(0);
        assertEquals("t1", opened.get("trid").getAsString());
        assertEquals("norvirex://matches", opened.get("apnClickLink").getAsString());
        // The open without a deeplink is still posted, second, with trid t2.
        assertEquals("t2", push.posted("opened").get(1).get("trid").getAsString());
    }

    @Test
    public void postsMadeWhileTheServerIsDownAreSentAfterTheNextSuccessfulOne() throws Exception {
        launch();
        // Both events fail while the server is down and are kept in SmartechStorage as one string
        // with entries separated by ///, so splitting it gives 2.
        push.stop();
        NetcoreSdk.trackEvent(app, 7, "");
        NetcoreSdk.trackEvent(app, 8, "");
        runWork();
        assertEquals(2, new SmartechStorage(app).getStoreForwardEntries().split("///").length);

        // A new server on the same port answers the next three posts with 200, 200 and 503, in
        // that order.
        push = PushServerStub.start(PushServerStub.PORT);
        push.answers.addAll(List.of(200, 200, 503)); // the login and 7 get through, the retry of 8 fails
        NetcoreSdk.loginUser(app);
        runWork();
        // After the first login, 7 was sent and 8 failed, so an entry is still stored.
        assertNotEquals("", new SmartechStorage(app).getStoreForwardEntries());
        // The next successful login sends the remaining entry, so the server has seen exactly 7
        // then 8, and the store ends empty.
        NetcoreSdk.loginUser(app);
        runWork();
        List<JsonObject> events = push.posted("eventTracking");
        assertEquals(2, events.size());
        assertEquals("7", events.get(0).get("eventid").getAsString());
        assertEquals("8", events.get(1).get("eventid").getAsString());
        assertEquals("", new SmartechStorage(app).getStoreForwardEntries());
    }

    @Test
    public void eachNewFcmTokenIsRegisteredWithThePreviousOne() throws Exception {
        launch();
        PushMessagingService fcm = Robolectric.setupService(PushMessagingService.class);
        fcm.onNewToken("t1");
        runWork();
        fcm.onNewToken("t2");
        runWork();
        List<JsonObject> registrations = push.posted("register");
        // The last register post carries the new token t2, with t1 as oldToken.
        assertEquals("t2", registrations.get(registrations.size() - 1).get("token").getAsString());
        assertEquals("t1", registrations.get(registrations.size() - 1).get("oldToken").getAsString());
    }

    @Test
    public void anFcmDataMessageIsShownAndReportedDeliveredNotAmplified() throws Exception {
        launch();
        // A data message handed straight to onMessageReceived must be shown and reported delivered
        // with isAmplified 0, against the 1 that pushes fetched by the amplifier's poll report.
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage.Builder("norvirex")
                .setData(Map.of("trid", "fcm", "title", "T fcm", "sound", "false")).build());
        runWork();
        assertNotNull(shown("fcm"));
        assertEquals("fcm", push.posted("delivered").get(0).get("trid").getAsString());
        assertEquals(0, push.posted("delivered").get(0).get("isAmplified").getAsInt());
    }

    @Test
    public void updatePushTokenStampsStoredNotificationsAndLaterPayloads() throws Exception {
        launch();
        // The push is fetched and stored before any token is set, so the update must also rewrite
        // its saved row.
        push.queue(pushId(), data("plain", ""));
        poll();
        NetcoreSdk.updatePushToken(app, "token-1");
        // Reads the identity column of the stored notification through the storage's own database
        // helper.
        try (Cursor row = new SmartechStorage(app).dbHelper.getReadableDatabase()
                .rawQuery("SELECT identity FROM smt_notification WHERE tr_id = ?", new String[]{"plain"})) {
            row.moveToFirst();
            assertEquals("token-1", row.getString(0));
        }
        NetcoreSdk.loginUser(app);
        runWork();
        // Posts made after the update carry the token as identity.
        assertEquals("token-1", push.posted("login").get(0).get("identity").getAsString());
    }
}
