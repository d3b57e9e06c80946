/*
 * Turns push payloads into Android notifications and drives a repeating poll that fetches more of
 * them and reschedules itself. showNotification checks opt-out and the notification table for a
 * duplicate trid, stores the last deeplink, trid and custom payload, builds either a carousel or a
 * standard notification with optional image and buttons, and then reports delivery and records the
 * trid. runPushAmp starts a poll whose response is handled on a new thread: its notifications go
 * through showNotification as type 1, then applyPaSettings saves state in PrefsStore and schedules
 * the next run with JobScheduler or AlarmManager under the fixed id 123456789. While offline the
 * next delay comes from the stored timings list, stepping its index round-robin.
 */
package in.netcore.smartechfcm;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import in.netcore.smartechfcm.amplifier.PushAmpCallback;
import in.netcore.smartechfcm.amplifier.PushAmpReceiver;
import in.netcore.smartechfcm.amplifier.PushAmpService;
import in.netcore.smartechfcm.amplifier.PushAmpTask;
import in.netcore.smartechfcm.carousel.CarouselBuilder;
import in.netcore.smartechfcm.carousel.CarouselItem;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier {

    private static final String TAG = "PushNotifier";
    /*
        Show Push Notification
     */
    protected static synchronized boolean showNotification(Context context, JSONObject pushPayload, int pushType) {
        // Opted-out users get false, and nothing is stored, shown or reported.
        if (isOptedOut(context)) {
            return false;
        }
        try {
            // getJSONObject throws when data is absent, which lands in the JSONException branch
            // and returns false.
            JSONObject notificationPayload = pushPayload.getJSONObject("data");

            String title = notificationPayload.optString("title");
            String body = notificationPayload.optString("message");
            String notificationImg = notificationPayload.optString("image");
            String deeplink = notificationPayload.optString("deeplink");
            // optString gives "" for a missing trid; an empty trid is still looked up, hashed to
            // notification id 0 and saved like any other.
            String trid = notificationPayload.optString("trid");
            JSONArray carouselPayload = notificationPayload.optJSONArray("carousel");
            JSONArray actionButtonPayload = notificationPayload.optJSONArray("actionButton");
            JSONObject customPayload = new JSONObject();
            if (notificationPayload.has("customPayload")){
                customPayload = notificationPayload.optJSONObject("customPayload");
            }
            //Check if notification already exists
            SmartechStorage dbHandler = new SmartechStorage(context);
            // The notification is only recorded after it is shown, at the end; pushes are shown one
            // at a time, so of two copies of one trid that arrive together only the first passes.
            boolean exists = dbHandler.notificationExists(trid);
            // A duplicate returns true so callers treat it as handled, but it is neither shown nor
            // reported again.
            if(exists) {return true;}

            //Saving default deeplink,trackid,customPayload
            SharedPreferences smartechPrefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = smartechPrefs.edit();
            editor.putString("deeplink",deeplink);
            editor.putString("trid",trid);
            editor.putString("customPayload",customPayload.toString());
            editor.commit();

            // getBoolean throws when sound is missing or is neither a boolean nor the text true or
            // false, so such a payload fails as a whole and returns false.
            boolean withSound = notificationPayload.getBoolean("sound");
            NotificationPayloadHandler.onPayloadReceived(notificationPayload.toString());

            Uri sound = null;
            if(withSound){
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            //Carousel
            if((carouselPayload!=null) && (carouselPayload.length() > 0)) {
                CarouselBuilder builder = CarouselBuilder.getInstance(context)
                        .reset()
                        .setSmallIcon(NetcoreSdk.getIconId(context))
                        .setLargeIcon(NetcoreSdk.getIconId(context));
                builder.setContentTitle(title).setContentText(body).setBigContentTitle(title).setBigContentText(body).setDeeplink(deeplink);
                for (int itr = 0; itr < carouselPayload.length(); itr++) {
                    JSONObject carouselObject = carouselPayload.getJSONObject(itr);
                    String carouselImg = carouselObject.optString("imgUrl");
                    String carouselImgTitle = carouselObject.optString("imgTitle");
                    String carouselImgMsg = carouselObject.optString("imgMsg");
                    String carouselDeeplink = carouselObject.optString("imgDeeplink");

                    // A slide with no deeplink of its own falls back to the push deeplink.
                    if (carouselDeeplink.equals("")){
                        carouselDeeplink = deeplink;
                    }
                    // Item ids are the slide positions as text: "0", "1", "2" and so on.
                    CarouselItem carouselItem = new CarouselItem(String.valueOf(itr), carouselImgTitle, carouselImgMsg, carouselImg, carouselDeeplink);
                    carouselItem.setType("IMAGE");
                    builder.addCarouselItem(carouselItem);
                }
                builder.buildCarousel(trid);
            } else {
                Bundle smartechBundle = new Bundle();
                smartechBundle.putString("deeplink",deeplink);
                smartechBundle.putString("trid",trid);
                smartechBundle.putString("customPayload",customPayload.toString());

                // A tap is sent as a broadcast to the StateListener receiver carrying deeplink,
                // trid and custom payload, rather than launching an activity.
                Intent launchIntent = new Intent(context,StateListener.class);
                launchIntent.setAction("in.netcore.smartechfcm.NOTIFICATION_LISTENER");
                launchIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                launchIntent.putExtras(smartechBundle);
                // Truncating the millisecond clock to int gives a code that differs between pushes
                // almost every time, so each notification keeps its own PendingIntent;
                // FLAG_CANCEL_CURRENT replaces one only when the code and intent both match.
                int requestCode = (int) System.currentTimeMillis();
                PendingIntent contentIntent;

                contentIntent = PendingIntent.getBroadcast(context,
                        requestCode, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Bitmap notificationImgContent = null;
                try {
                    // The image is downloaded synchronously on the calling thread; a bad URL,
                    // network error or undecodable data is printed and leaves the bitmap null, so
                    // the text style stays.
                    if (!(notificationImg.equalsIgnoreCase(""))) {
                        try (InputStream in = (InputStream) new URL(notificationImg).getContent()) {
                            notificationImgContent = BitmapFactory.decodeStream(in);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The id comes from the trid, as for a carousel, so each push keeps its own notification.
                int notifId = trid.hashCode();
                NotificationCompat.Builder mBuilder = null;
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                String CHANNEL_ID = "smartechFcmNotification";// The id of the channel.
                // Channels exist from Android O on; creating the same id on every push leaves its
                // importance as first set and only refreshes the name and description.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = "SdkNotification";// The user-visible name of the channel.
                    String description = "smartechSdkNotification";// The user-visible description of the channel.
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                    mChannel.setDescription(description);
                    mNotificationManager.createNotificationChannel(mChannel);
                }

                // BigTextStyle lets a long body expand; the picture style below replaces it when
                // an image loaded.
                mBuilder = new NotificationCompat.Builder(context,CHANNEL_ID)
                        .setSmallIcon(NetcoreSdk.getIconId(context))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(sound)
                        .setContentIntent(contentIntent)
                        .setStyle(
                                new NotificationCompat.BigTextStyle()
                                        .bigText(body)
                        );

                // Picture style only when the image was actually loaded
                if (!(notificationImg.equalsIgnoreCase("")) && notificationImgContent != null) {
                    DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
                    // The picture is scaled to four fifths of the screen width by half of it: a
                    // 1080-pixel-wide screen gives 864 by 540.
                    int width = displaymetrics.widthPixels;
                    mBuilder.setStyle(
                            new NotificationCompat.BigPictureStyle()
                                    .setSummaryText(body)
                                    .bigPicture(
                                            Bitmap.createScaledBitmap(notificationImgContent, width - (width / 5), width / 2, true)
                                    )
                    );
                }

                // Buttons appear only on the standard path; each broadcast carries the button
                // name, trid, the button's own deeplink and the notification id under pushid.
                if ((actionButtonPayload != null) && (actionButtonPayload.length() > 0)) {
                    JSONObject actionButtonObject;
                    String actionName,actionDeeplink;
                    for (int idx = 0; idx < actionButtonPayload.length(); idx++) {
                        actionButtonObject = actionButtonPayload.getJSONObject(idx);
                        actionName = actionButtonObject.optString("actionName");
                        actionDeeplink =  actionButtonObject.optString("actionDeeplink");
                        // A request code of its own for each button of each push: buttons that
                        // shared one would share one PendingIntent, and FLAG_UPDATE_CURRENT would
                        // let the last button's extras win.
                        int actionRequestCode = (trid + "/" + idx).hashCode();
                        Bundle actionBundle = new Bundle();
                        actionBundle.putString("action",actionName);
                        actionBundle.putString("trid",trid);
                        actionBundle.putString("deeplink",actionDeeplink);
                        actionBundle.putInt("pushid",notifId);

                        Intent actionIntent = new Intent(context,StateListener.class);
                        actionIntent.setAction("in.netcore.smartechfcm.NOTIFICATION_LISTENER");
                        actionIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        actionIntent.putExtras(actionBundle);
                        PendingIntent actionContentIntent = PendingIntent.getBroadcast(context,
                                actionRequestCode, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // Icon 0 adds the button with no icon.
                        mBuilder.addAction(0,actionName,actionContentIntent);

                    }
                }


                mNotificationManager.notify(notifId, mBuilder.build());
            }
            // The test trid is neither reported nor saved, so it never trips the duplicate check:
            // every test push is shown again and replaces the previous one under the same id.
            if (!(trid.equals("smartech_test_pn"))) {
                NetcoreSdk.notifyDelivered(context, trid, pushType);
                // Saving comes last, so a push that threw before this point is not recorded and
                // can be shown if sent again.
                dbHandler.saveNotification(trid, pushPayload);
            }


            return true;
        } catch (JSONException e1) {
            Log.e(TAG, "Json Exception: " + e1.getMessage());
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            return false;
        }
    }

    private static void processPaResponse(final Context context, String data, PrefsStore prefs, boolean initialized) {
        // An empty, blank or "failure" response changes nothing: no notifications and no
        // rescheduling.
        if (data == null || data.trim().isEmpty() || data.equals("failure")) {
            return;
        }

        try {
            JSONObject responseObj = new JSONObject(data);
            // Missing keys default to 0, and pa_enable 0 turns polling off in applyPaSettings.
            int enabled = responseObj.optInt("pa_enable", 0);
            int frequency = responseObj.optInt("pa_freq", 0);
            JSONArray notifications = responseObj.optJSONArray("notifications");

            // Each entry is wrapped as {"data": entry}, the shape showNotification reads, and
            // passed as push type 1.
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("data", notifications.optJSONObject(i));
                showNotification(context, obj, 1);
            }

            // Settings are applied only after every fetched notification has been handled, still
            // on the background thread.
            applyPaSettings(context, prefs, enabled, frequency, initialized);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One clock source for this class and for PrefsStore's timestamp default.
     */
    static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * A stored 1 stops polling in runPushAmp; this class only reads the flag.
     */
    static int getExpiredFlag(Context context){
        SharedPreferences prefs = context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
        return prefs.getInt("expiredFlag",0);
    }

    static boolean isOptedOut(Context context) {
        PrefsStore prefs = PrefsStore.getInstance(context);
        return prefs.isUserOptout();
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as unavailable.
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnected();
    }

    /**
     * initialized is passed through to applyPaSettings, where it makes an unchanged frequency
     * restart from the base delay instead of stepping to the next stored timing.
     */
    public static void runPushAmp(final Context context, boolean initialized) {
        final PrefsStore prefs = PrefsStore.getInstance(context);
        final boolean isInitialized = initialized;
        // An expired flag or opt-out cancels any pending run and resets the stored state to zeros
        // with an empty timings list, which stops the cycle.
        if(!(getExpiredFlag(context)==1) && !(prefs.isUserOptout())) {
            if (isNetworkAvailable(context)) {
                SharedPreferences smartechPrefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                String applicationId = smartechPrefs.getString("applicationId","");
                // The request carries the application id, the install id and the last-run time in
                // seconds.
                PushAmpTask paRequest = new PushAmpTask(applicationId,PushIdProvider.getInstance().getPushId(context), prefs.getPaLts(), new PushAmpCallback() {
                    @Override
                    public void onResponse(String response) {
                        // Handling moves to a new thread, so the image downloads and database work
                        // in showNotification stay off the callback's thread.
                        Thread processThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                processPaResponse(context, response, prefs, isInitialized);
                            }
                        });
                        processThread.start();
                    }
                });
                paRequest.execute();
            } else {
                // Offline, no request is made; the next run is rescheduled from the stored timings
                // so polling wakes again later and retries.
                cancelPaJob(context);
                scheduleFromTimings(context, prefs);
            }
        }
        else{
            cancelPaJob(context);
            savePaState(prefs, 0, 0, 0, "", currentTimeMillis());
        }
    }

    private static int nextIndex(int size, int index) {
        // Wraps round: with size 3 the index runs 0, 1, 2, 0; with size 1 it stays 0.
        if (index == size - 1)
            return 0;

        return index + 1;
    }

    private static void schedulePaJob(Context context, int frequency) {
        // frequency is in minutes. The job may run from that delay up to 20 minutes later, so 60
        // gives a window of 60 to 80 minutes. The id 123456789 is shared with cancelPaJob and the
        // alarm branch, so a new schedule replaces any pending one.
        int minutes = frequency;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long delay = minutes * 60 * 1000L;
            long deadline = (minutes + 20) * 60 * 1000L;

            // setPersisted keeps the job across reboots, which the platform allows only with the
            // boot-completed permission declared.
            JobInfo.Builder builder = new JobInfo.Builder(123456789, new ComponentName(context, PushAmpService.class))
                    .setMinimumLatency(delay)
                    .setOverrideDeadline(deadline)
                    .setBackoffCriteria(60 * 1000L, JobInfo.BACKOFF_POLICY_LINEAR)
                    .setPersisted(true);

            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                scheduler.schedule(builder.build());
            }
        } else {
            // Before Lollipop a one-shot wakeup alarm broadcasts to PushAmpReceiver;
            // FLAG_UPDATE_CURRENT reuses the same PendingIntent, so setting a new alarm replaces
            // the old one.
            PendingIntent pamplifierIntent = PendingIntent.getBroadcast(context, 123456789, new Intent(context, PushAmpReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.MINUTE, minutes);

                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pamplifierIntent);
            }
        }
    }

    private static void cancelPaJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                scheduler.cancel(123456789);
            }
        } else {
            // FLAG_NO_CREATE returns null when no matching intent exists, and then there is
            // nothing to cancel.
            PendingIntent pamplifierIntent = PendingIntent.getBroadcast(context, 123456789, new Intent(context, PushAmpReceiver.class), PendingIntent.FLAG_NO_CREATE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (pamplifierIntent != null && alarmManager != null) {
                alarmManager.cancel(pamplifierIntent);
            }
        }
    }

    private static void savePaState(PrefsStore pref, int enabled, int frequency, int index, String timings, long currentTime) {
        // Writes all five values, each with its own apply; the timestamp is stored in seconds.
        pref.setPaEnabled(enabled);
        pref.setPaFrequency(frequency);
        pref.setPaIndex(index);
        pref.setPaLts(currentTime / 1000);
        pref.setPaTimings(timings);
    }

    /**
     * Each step adds the delay times the step factor to the running time, and the factor doubles.
     * For example, 60 minutes gives running totals of 1h, 3h and 7h. The 7h total passes the 6h
     * bound, so the result is [60,120]. If the first step already reaches 6h, the list is [minutes].
     */
    private static String buildTimings(int minutes) {
        long currentTime = currentTimeMillis();
        long upperBound = currentTime + (6 * 60 * 60 * 1000); //6hrs
        long scheduleTime = currentTime;
        // The trailing 1000L makes the product long, so large minute values do not overflow int at
        // this step.
        long delayMillis = minutes * 60 * 1000L;
        int delay = minutes;

        List<Integer> timings = new ArrayList<>();

        // Delays double each step until the accumulated time reaches the bound
        int itr = 1;
        while (true) {
            scheduleTime += itr * delayMillis;
            if (scheduleTime >= upperBound && !timings.isEmpty()) {
                break;
            }
            timings.add(delay * itr);
            itr *= 2;
        }
        Gson gson = new Gson();
        // Stored as JSON text such as [60,120] and parsed back by scheduleFromTimings.
        return gson.toJson(timings);
    }

    private static void scheduleFromTimings(Context context, PrefsStore prefs) {
        int minutes;
        // Advances the stored index one step and schedules that delay. With [60,120] at index 0
        // the next run waits 120 minutes and the index becomes 1; from index 1 it wraps to 0 and
        // 60 minutes. An empty timings string schedules nothing, so polling stays stopped until
        // runPushAmp is called again.
        String timingsStr = prefs.getPaTimings();
        if (!timingsStr.trim().isEmpty()) {
            Gson gson = new Gson();
            Integer[] timingsArray = gson.fromJson(timingsStr, Integer[].class);

            List<Integer> timings = Arrays.asList(timingsArray);

            int nextIndex = nextIndex(timings.size(), prefs.getPaIndex());
            minutes = timings.get(nextIndex);
            // Enabled and frequency are kept as stored; index, timings and last time are
            // rewritten.
            savePaState(prefs, prefs.getPaEnabled(), prefs.getPaFrequency(), nextIndex, timingsStr, currentTimeMillis());

            schedulePaJob(context, minutes);
        }
    }

    private static void applyPaSettings(Context context, PrefsStore prefs, int enabled, int frequency, boolean initialized) {
        // Any pending run is cancelled first, so each branch below leaves at most one scheduled.
        cancelPaJob(context);

        if (enabled == 0) {
            savePaState(prefs, 0, 0, 0, "", currentTimeMillis());
            return;
        }

        // A new frequency rebuilds the timings and restarts at index 0 with the base delay.
        if (frequency != prefs.getPaFrequency()) {
            savePaState(prefs, enabled, frequency, 0, buildTimings(frequency), currentTimeMillis());
            schedulePaJob(context, frequency);
        } else {
            // Same frequency: when initialized, restart at index 0 with the base delay; otherwise
            // step to the next stored timing, so successive polls move along the list.
            if (initialized) {
                savePaState(prefs, enabled, frequency, 0, prefs.getPaTimings(), currentTimeMillis());
                schedulePaJob(context, frequency);
            } else {
                scheduleFromTimings(context, prefs);
            }
        }
    }

    static void saveRegId(Context context, String regId) {
        // The registration id goes to a preferences file of its own, apart from the other stores
        // here.
        SharedPreferences prefs = context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("regId", regId);
        editor.apply();
    }

    static String getMetaDataValue(Context context, String key) {
        try {
            // Returns the manifest meta-data value as text, or null when the key is absent, the
            // app has no meta-data (caught as the NullPointerException) or the lookup fails.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData.get(key);

            return value != null ? value.toString() : null;
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e(TAG, "Package name not found: " + e1.getMessage());
        } catch (NullPointerException e2) {
            Log.e(TAG, "Failed to load meta data: " + e2.getMessage());
        } catch (Throwable e3) {
            Log.e(TAG, "Throwable exception: " + e3.getMessage());
        }

        return null;
    }

}
