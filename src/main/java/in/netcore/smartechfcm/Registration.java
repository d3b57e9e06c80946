/*
 * Runs as a queued job for each action intent. It builds that action's payload, posts it, and
 * after a success replays the posts stored from earlier failures. Any exception while building or
 * posting is logged and ends the work for that intent. After a register action, the push amplifier
 * is started whether or not the post succeeded.
 */
package in.netcore.smartechfcm;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import in.netcore.smartechfcm.amplifier.PushAmpService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Does the work NetcoreSdk enqueues: builds the PayloadBuilder payload of each action and posts it
 * to the push server, at the server's URL plus the action's last word ("register", "login", ...).
 * A failed post is kept in the store-forward table and sent after the next successful one. A
 * registration also starts the push amplifier.
 */
public class Registration extends JobIntentService {

    private static final String TAG = "Registration";

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        // Opened for each intent; it holds the token and the store-forward table used below.
        SmartechStorage storage = new SmartechStorage(this);
        try {
            String payload;
            // A null action fails here and is only logged; the amplifier check below then does not
            // match.
            switch (action) {
                case "com.netcore.registration.register":
                    // saved first: the registration payload reads the old token back from the store
                    String token = getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("regId", "");
                    storage.saveToken(token);
                    payload = PayloadBuilder.buildRegistrationPayload(this, extra(intent, "appid"), extra(intent, "pushid"),
                            extra(intent, "identity"), token, extra(intent, "eventid"), extra(intent, "tx"), extra(intent, "sessionid")).toString();
                    break;
                case "com.netcore.registration.login":
                    payload = PayloadBuilder.buildIdentityEventPayload(this, extra(intent, "appid"), extra(intent, "pushid"),
                            extra(intent, "identity"), extra(intent, "tx"), extra(intent, "sessionid"), extra(intent, "eventid")).toString();
                    break;
                case "com.netcore.analytics.eventTracking":
                    String data = extra(intent, "payload");
                    payload = PayloadBuilder.buildTrackingPayload(this, extra(intent, "eventid"), extra(intent, "tx"), extra(intent, "sessionid"),
                            extra(intent, "identity"), data.isEmpty() ? new JSONObject() : new JSONObject(data)).toString();
                    break;
                case "com.netcore.analytics.profilePush":
                    payload = PayloadBuilder.buildProfilePayload(this, extra(intent, "appid"), extra(intent, "pushid"),
                            extra(intent, "identity"), new JSONObject(extra(intent, "profileDetails"))).toString();
                    break;
                case "com.netcore.notification.opened":
                    payload = PayloadBuilder.buildOpenedPayload(this, extra(intent, "trid"), extra(intent, "deeplink")).toString();
                    break;
                case "com.netcore.notification.delivered":
                    payload = PayloadBuilder.buildDeliveredPayload(this, extra(intent, "trid"), intent.getIntExtra("isAmplified", 0)).toString();
                    break;
                // Every action not matched above, including unknown ones, is sent as a reply.
                default:
                    payload = PayloadBuilder.buildRepliedPayload(this, extra(intent, "trid"), extra(intent, "actionReply")).toString();
            }
            // For example "com.netcore.notification.opened" gives the server URL followed by
            // "opened".
            String url = SdkUtils.getServerUrl(this) + action.substring(action.lastIndexOf('.') + 1);
            if (post(url, payload)) {
                // Entries are separated by "///", and each holds an id, a URL and a payload
                // separated by "|||"; the limit of 3 keeps any "|||" inside the payload. An empty
                // table splits into one empty string, which the length check skips.
                for (String entry : storage.getStoreForwardEntries().split("///")) {
                    String[] stored = entry.split("\\|\\|\\|", 3);
                    // An entry whose replay fails stays stored for the next success.
                    if (stored.length == 3 && post(stored[1], stored[2]))
                        storage.deleteStoreForward(stored[0]);
                }
            } else {
                // The full URL is stored with the payload, so a replay goes to the same endpoint.
                storage.insertStoreForward(url, payload);
            }
        } catch (Exception e) {
            Log.e(TAG, action + ": " + e);
        }
        // Placed outside the try, so the amplifier starts even when building or posting threw.
        if ("com.netcore.registration.register".equals(action))
            PushAmpService.run(this, true);
    }

    /**
     * Missing extras become "", so the payload builders and the string handling above never get
     * null.
     */
    private static String extra(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    /** Posts the JSON payload; true when the server answered 200. */
    private static boolean post(String url, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts; any other status, such as 201 or 500, makes the caller store the
            // payload.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.e(TAG, url + ": " + e.getMessage());
            return false;
        }
    }
}
