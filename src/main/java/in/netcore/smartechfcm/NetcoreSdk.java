/*
 * Public entry points that record registration, login, profile and custom events in the
 * NetcorePrefsFile preferences and hand them to the Registration JobIntentService as intents. Each
 * public method first writes its values (app id, event id, timestamps, payload) into those
 * preferences. A private send helper then reads the same keys back into intent extras, so a value
 * written by one call is reused by later calls, such as the session id written by registerApp.
 * Most sends are skipped when PushNotifier reports the expired flag as 1 or the user has opted
 * out. Notification delivered and opened reports go through one dispatcher keyed by action string.
 */
package in.netcore.smartechfcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.JobIntentService;

import org.json.JSONObject;

public class NetcoreSdk {


    /**
     * <h3>Description:</h3> this variable contains the app-id
     */
    private static String appId = "";

    /**
     * <h3>Description:</h3> job id used when enqueuing work for {@link Registration}
     */
    private static int jobId = 1000;


    private static boolean sdkEnabled = false;


    private static Activity currentActivity;

    /**
     * Forwards the activity and its pause state to SdkUtils. Any Throwable from that call is
     * swallowed, so the caller's tracking goes on regardless.
     */
    private static void notifyActivity(Context context, Activity mActivity, boolean isPause) {

        try {
            SdkUtils.getInstance(context).updateActivityState(mActivity, isPause);
        } catch (Throwable t) {
        }

    }


    private static Activity getCurrentActivity() {
        return currentActivity;
    }


    /**
     * Reads the app id from the manifest meta-data. Only when it is non-null and non-empty does
     * this store it with the package name, the context class, event id 25 and a new session id,
     * and then enqueue the registration. The session id written here is the one that later event,
     * login and registration intents read back. The static appId set here is what the send helpers
     * put in their appid extras, so this should run before the other calls in each process.
     */
    public synchronized static void registerApp(Context context) {
        appId = PushNotifier.getMetaDataValue(context, "com.netcore.sdk.ApplicationId");

        final SharedPreferences appSharedPrefs = context.getSharedPreferences("NetcorePrefsFile", 0);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        long milliseconds = System.currentTimeMillis();


        if (appId != null && !appId.equalsIgnoreCase("")) {

            prefsEditor.putString("app_id", appId);
            // MyPref keeps the app id where trackEvent reads it back, together with the user
            // agent. commit writes it synchronously.
            SharedPreferences.Editor myPrefEditor = context.getSharedPreferences("MyPref", 0).edit();
            myPrefEditor.putString("userAgent", SdkUtils.getUserAgent(context));
            myPrefEditor.putString("applicationId", appId);
            myPrefEditor.commit();


            prefsEditor.putString("registeredapppkg", context.getPackageName());

            prefsEditor.putString("registeredappclass", context.getClass().toString());

            prefsEditor.putString("eventid", String.valueOf(25));

            // sessionid and tx both come from the clock but are read separately, so tx can be a
            // few milliseconds later than sessionid.
            prefsEditor.putString("sessionid", String.valueOf(milliseconds));

            prefsEditor.putString("tx", String.valueOf(System.currentTimeMillis()));

            // apply updates the in-memory preferences at once. sendRegistrationIntent, which reads
            // them back right after, therefore sees these values even before the disk write
            // finishes.
            prefsEditor.apply();


            sendRegistrationIntent(context, "com.netcore.registration.register");

        } else {
            Log.e("NetcoreSDK", "Configuration invalid");
            Log.d("NetcoreSDK", "Invalid Configuration, Please make sure you have included meta-tag  " +
                    "<meta-data\nandroid:name=\"com.netcore.sdk.ApplicationId\"\nandroid:value=\"@string/app_id\" /> " +
                    "app id within application tag in manifest");

        }

    }


    /**
     * Stores event id 22 with a fresh tx and enqueues a login intent. It uses the static appId,
     * which stays empty until registerApp has succeeded in this process. It also reuses whatever
     * sessionid and payload are already stored, including the payload of the last tracked event.
     */
    public static synchronized void loginUser(Context context) {

        final SharedPreferences netcoreSharedPrefs = context.getSharedPreferences("NetcorePrefsFile", 0);
        SharedPreferences.Editor prefsEditor = netcoreSharedPrefs.edit();

        prefsEditor.putString("app_id", appId);

        prefsEditor.putString("tx", String.valueOf(System.currentTimeMillis()));

        prefsEditor.putString("eventid", String.valueOf(22));

        prefsEditor.apply();


        sendLoginIntent(context, "com.netcore.registration.login");


    }


    /**
     * profileDetails must be non-null, because toString is called on it. The JSON text is stored
     * under profileDetails and read back by sendProfileIntent as a string extra.
     */
    public static synchronized void pushProfile(Context context, JSONObject profileDetails) {

        final SharedPreferences netcoreSharedPrefs = context.getSharedPreferences("NetcorePrefsFile", 0);
        SharedPreferences.Editor prefsEditor = netcoreSharedPrefs.edit();

        prefsEditor.putString("app_id", appId);

        prefsEditor.putString("profileDetails", profileDetails.toString());

        prefsEditor.apply();


        sendProfileIntent(context, "com.netcore.analytics.profilePush");
    }


    public static synchronized void trackEvent(Context context, int eventId, String payload) {

        // Event id 20 sets its SdkUtils marker and synchronously clears the MyPref flag. Event 21
        // only sets its own marker.
        if (eventId == 20) {
            SdkUtils.setEvent20Tracked(true);
            SharedPreferences mySharedPreferences = context.getSharedPreferences("MyPref", 0);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean("flag", false);
            editor.commit();
        }
        if (eventId == 21)
            SdkUtils.setEvent21Tracked(true);

        SdkUtils.setEventTracked(true);
        SdkUtils.setEventId(eventId);
        SdkUtils.setPayload(payload);
        notifyActivity(context, getCurrentActivity(), false);

        // the stored application id is used here, not the static field
        String appId = context.getSharedPreferences("MyPref", 0).getString("applicationId", "");

        final SharedPreferences prefs = context.getSharedPreferences("NetcorePrefsFile", 0);
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("app_id", appId);

        // The event id is kept as a string. For example, trackEvent(ctx, 41, p) stores "41", which
        // the event intent then carries as its eventid extra.
        prefsEditor.putString("eventid", String.valueOf(eventId));

        prefsEditor.putString("tx", String.valueOf(System.currentTimeMillis()));

        prefsEditor.putString("payload", payload);
        prefsEditor.apply();

        // sendEventIntent reads eventid, tx and payload back from these preferences, plus the
        // sessionid left by registerApp, so the writes above must come first.
        sendEventIntent(context, "com.netcore.analytics.eventTracking");

    }


    /**
     * Passes no deeplink or reply text. isAmplified is forwarded unchanged as an int extra.
     */
    protected static void notifyDelivered(Context context, String trid, int isAmplified) {

        sendNotificationAction(context, "com.netcore.notification.delivered", trid, null, null, isAmplified);

    }


    /**
     * Marks the notification read in local storage before reporting it. The read mark is therefore
     * kept even when the report is skipped because of the expired flag or an opt-out.
     */
    public static void notifyOpened(Context context, String trid, String deeplink) {

        SmartechStorage smartechStorage = new SmartechStorage(context);
        smartechStorage.markNotificationRead(trid);

        sendNotificationAction(context, "com.netcore.notification.opened", trid, deeplink, null, 0);

    }


    /**
     * Builds the event intent from the stored preferences plus the current push id and identity;
     * keys that were never stored become empty strings. Nothing is sent when the expired flag
     * equals 1 or the user has opted out.
     */
    private static void sendEventIntent(Context
                                                context, String action) {


        if (PushNotifier.getExpiredFlag(context) != 1 && !PushNotifier.isOptedOut(context)) {

            SharedPreferences netcoreSharedPrefs = context.getSharedPreferences("NetcorePrefsFile", 0);


            Intent eventIntent = new Intent(context, Registration.class);


            eventIntent.putExtra("appid", appId);
            eventIntent.putExtra("pushid", PushIdProvider.getInstance().getPushId(context));
            eventIntent.putExtra("identity", PrefsStore.getInstance(context).getIdentity());
            eventIntent.putExtra("eventid",
                    netcoreSharedPrefs.getString("eventid", ""));
            eventIntent.putExtra("tx",
                    netcoreSharedPrefs.getString("tx", ""));
            eventIntent.putExtra("sessionid",
                    netcoreSharedPrefs.getString("sessionid", ""));
            eventIntent.putExtra("payload",
                    netcoreSharedPrefs.getString("payload", ""));

            eventIntent.setAction(action);

            try {


                // Every enqueue in this class uses the same jobId with Registration, since
                // JobIntentService requires one job id for all work of a service class. A failure
                // to enqueue is only printed.
                JobIntentService.enqueueWork(context, Registration.class, jobId, eventIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Dispatches on the action string. Only the opened, delivered and replied tags build an
     * intent; any other tag does nothing, and a null tag throws in the switch. Opened and
     * delivered are skipped when expired or opted out, while the replied case enqueues without
     * that check.
     */
    private static void sendNotificationAction(Context context, final
    String actionTag,
                                               final
                                               String trid,
                                               final
                                               String deeplink, String actionReply,
                                               int isAmplified) {

        Intent replyIntent;
        switch (actionTag) {
            case "com.netcore.notification.opened":

                if (PushNotifier.getExpiredFlag(context) != 1 && !PushNotifier.isOptedOut(context)) {


                    // remember the opened link for attribution of the following payloads
                    SharedPreferences.Editor prefs = context.getSharedPreferences("MyPref", 0).edit();
                    // A null deeplink is stored as an empty string. The timestamp stored next
                    // starts the one-hour window in which PayloadBuilder adds this link's query
                    // parameters to later payloads.
                    prefs.putString("attributionParams", deeplink == null ? "" : Uri.parse(deeplink).toString());
                    prefs.putLong("attributionSession", System.currentTimeMillis());
                    // commit writes synchronously, so the attribution data is stored before the
                    // opened work is enqueued.
                    prefs.commit();
                    Intent pushOpenedIntent = new Intent(context, Registration.class);

                    pushOpenedIntent.putExtra("trid", trid);
                    pushOpenedIntent.putExtra("deeplink", deeplink);


                    pushOpenedIntent.setAction(actionTag);


                    try {


                        JobIntentService.enqueueWork(context, Registration.class, jobId, pushOpenedIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case "com.netcore.notification.delivered":

                if (PushNotifier.getExpiredFlag(context) != 1 && !PushNotifier.isOptedOut(context)) {


                    Intent pushDeliveredIntent = new Intent(context, Registration.class);

                    pushDeliveredIntent.putExtra("isAmplified", isAmplified);
                    pushDeliveredIntent.putExtra("trid", trid);


                    pushDeliveredIntent.setAction(actionTag);


                    try {


                        JobIntentService.enqueueWork(context, Registration.class, jobId, pushDeliveredIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case "com.netcore.notification.replied":


                replyIntent = new Intent(context, Registration.class);

                replyIntent.putExtra("trid", trid);
                replyIntent.putExtra("actionReply", actionReply);


                replyIntent.setAction(actionTag);


                try {


                    JobIntentService.enqueueWork(context, Registration.class, jobId, replyIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }


    }


    /**
     * <h3>Description:</h3> helper method to enqueue the registration work with the stored event data
     */
    private static void sendRegistrationIntent(Context
                                                       context, String action) {

        // registering the app is sent even when the expired flag is set
        if (!PushNotifier.isOptedOut(context) && (action.equals("com.netcore.registration.register") || PushNotifier.getExpiredFlag(context) != 1)) {

            // Carries the same extras as the event intent: the stored eventid, tx, sessionid and
            // payload, with the static appId, the current push id and the identity.
            SharedPreferences netcoreSharedPrefs = context.getSharedPreferences("NetcorePrefsFile", 0);
            Intent registrationIntent = new Intent(context, Registration.class);


            registrationIntent.putExtra("appid", appId);
            registrationIntent.putExtra("pushid", PushIdProvider.getInstance().getPushId(context));
            registrationIntent.putExtra("identity", PrefsStore.getInstance(context).getIdentity());
            registrationIntent.putExtra("eventid",
                    netcoreSharedPrefs.getString("eventid", ""));
            registrationIntent.putExtra("tx",
                    netcoreSharedPrefs.getString("tx", ""));
            registrationIntent.putExtra("sessionid",
                    netcoreSharedPrefs.getString("sessionid", ""));
            registrationIntent.putExtra("payload",
                    netcoreSharedPrefs.getString("payload", ""));

            registrationIntent.setAction(action);


            try {


                JobIntentService.enqueueWork(context, Registration.class, jobId, registrationIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * <h3>Description:</h3> helper method to enqueue the login work with the stored event data
     */
    private static void sendLoginIntent(Context
                                                context, String action) {

        // Unlike registration, login is skipped whenever the expired flag equals 1, as well as on
        // opt-out.
        if (PushNotifier.getExpiredFlag(context) != 1 && !PushNotifier.isOptedOut(context)) {

            SharedPreferences netcoreSharedPrefs = context.getSharedPreferences("NetcorePrefsFile", 0);


            Intent loginIntent = new Intent(context, Registration.class);


            loginIntent.putExtra("appid", appId);
            loginIntent.putExtra("identity", PrefsStore.getInstance(context).getIdentity());
            loginIntent.putExtra("eventid",
                    netcoreSharedPrefs.getString("eventid", ""));
            loginIntent.putExtra("tx",
                    netcoreSharedPrefs.getString("tx", ""));
            loginIntent.putExtra("sessionid",
                    netcoreSharedPrefs.getString("sessionid", ""));
            loginIntent.putExtra("payload",
                    netcoreSharedPrefs.getString("payload", ""));

            loginIntent.putExtra("pushid", PushIdProvider.getInstance().getPushId(context));

            loginIntent.setAction(action);


            try {


                JobIntentService.enqueueWork(context, Registration.class, jobId, loginIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Carries only the app id, the stored profile JSON text, the push id and the identity. No
     * event id, tx or session id is attached.
     */
    private static void sendProfileIntent(Context context, String action) {

        if (PushNotifier.getExpiredFlag(context) != 1 && !PushNotifier.isOptedOut(context)) {

            SharedPreferences netcoreSharedPrefs = context.getSharedPreferences("NetcorePrefsFile", 0);

            Intent pushProfileIntent = new Intent(context, Registration.class);


            pushProfileIntent.putExtra("appid", appId);
            pushProfileIntent.putExtra("profileDetails", netcoreSharedPrefs.getString("profileDetails", ""));
            pushProfileIntent.putExtra("pushid", PushIdProvider.getInstance().getPushId(context));

            pushProfileIntent.putExtra("identity", PrefsStore.getInstance(context).getIdentity());

            pushProfileIntent.setAction(action);


            try {


                JobIntentService.enqueueWork(context, Registration.class, jobId, pushProfileIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the icon_id stored in NetcorePrefsFile, or the application's own icon resource when
     * none is stored.
     */
    public static int getIconId(Context context) {
        return (context.getSharedPreferences("NetcorePrefsFile", 0).getInt("icon_id", context.getApplicationInfo().icon));

    }


    /**
     * Writes the token as the identity to both PrefsStore and SmartechStorage. The send helpers
     * read identity from PrefsStore, so they pick up the new token on their next call.
     */
    public static void updatePushToken(Context context, String pushToken) {
        PrefsStore.getInstance(context).setIdentity(pushToken);
        SmartechStorage smartechStorage = new SmartechStorage(context);
        smartechStorage.updateIdentity(pushToken);
    }

}
