package in.netcore.smartechfcm;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK state and app facts: the activity in front and the last tracked event (kept for in-app
 * campaigns, which this tree does not show, so campaignEnabled stays false), the user agent, the
 * app name and the push server's URL.
 */
public class SdkUtils {
    private static SdkUtils instance;
    private static final Map<String, Integer> campaignRepeats = new HashMap<>();
    private static boolean event20Tracked;
    private static boolean event21Tracked;
    private static boolean eventTracked;
    private static int eventId;
    private static String payload;
    static boolean campaignEnabled;
    static String campaignGroup;
    static String campaignMessageId;
    private Activity activity;
    private boolean paused;

    /**
     * One instance per process. Creation is not synchronized, and the context is not kept.
     */
    static SdkUtils getInstance(Context context) {
        if (instance == null)
            instance = new SdkUtils();
        return instance;
    }

    void updateActivityState(Activity activity, boolean isPause) {
        this.activity = activity;
        paused = isPause;
    }

    static String getUserAgent(Context context) {
        // The JVM's http.agent property, or "" when it is not set. The context is not used.
        return System.getProperty("http.agent", "");
    }

    static String getAppName(Context context) {
        // The app's label as the launcher shows it.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** How many times the campaign with this message id has been repeated, this one included. */
    static int getCampaignRepeat(String messageId) {
        // Counts per message id: the first call for "m1" returns 1, the next returns 2. Counts are
        // kept in memory only and start over with the process.
        return campaignRepeats.merge(messageId, 1, Integer::sum);
    }

    static void setEvent20Tracked(boolean tracked) {
        event20Tracked = tracked;
    }

    static void setEvent21Tracked(boolean tracked) {
        event21Tracked = tracked;
    }

    static void setEventTracked(boolean tracked) {
        eventTracked = tracked;
    }

    static void setEventId(int id) {
        eventId = id;
    }

    static void setPayload(String value) {
        payload = value;
    }

    /** The push server's base URL: the manifest meta-data SMT_SERVER_URL. */
    public static String getServerUrl(Context context) {
        // Endpoints are appended straight to this value, so it has to end the way the paths
        // expect.
        return PushNotifier.getMetaDataValue(context, "SMT_SERVER_URL");
    }
}
