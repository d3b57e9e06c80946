/*
 * Builds the JSON request bodies for registration, custom events, sessions, identity, profile, and
 * notification delivered, opened and replied reports. Each builder first calls fetchAllInfo, which
 * refreshes the shared static device and app fields from the package manager, Build and the
 * NetcorePrefsFile preferences. The builder then writes those fields with the caller's values into
 * a JSONStringer and returns the closed stringer. Nine builders add a cts timestamp, and eight end
 * with addAttributionParams, which appends the query parameters of a recently opened link. The
 * fields are static and rewritten on every call, so each payload reflects the state read by its
 * own fetchAllInfo call.
 */
package in.netcore.smartechfcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PayloadBuilder {

    /**
     * Device and app fields filled by fetchAllInfo and read by the builders that follow it. appId
     * and pushId here come from NetcorePrefsFile, not from the builders' arguments.
     */
    protected static String appId = "";
    protected static String osType = "";
    protected static String pushId = "";
    protected static String identity = "";
    protected static String osVersion = "";
    protected static String appName = "";
    protected static String appVersion = "";
    protected static String sdkVersion = "";
    /**
     * Coordinates are read as strings from user_latitude and user_longitude. Several builders set
     * them to null after reading; the next fetchAllInfo then reloads the stored value.
     */
    protected static String latitude = "";
    protected static String longitude = "";

    /**
     * Values of the action key in the delivered, opened and replied reports.
     */
    protected static String action_delivered = "delivered";
    protected static String action_open = "open";
    protected static String action_replied = "replied";

    /**
     * The only builder that refreshes the advertising id before reading it, and the only one that
     * adds the previous token from SmartechStorage as oldToken. The identity, token, eventId, tx
     * and sessionId arguments are written exactly as given.
     */
    static JSONStringer buildRegistrationPayload(Context cxt, String appid, String pushid, String identity, String token, String eventId, String tx, String sessionId) throws Exception {

        fetchAllInfo(cxt);

        // cts is the local time as twelve digits, two each for year, month, day, hour, minute and
        // second, with the two-digit year first. The value therefore grows with time and stays
        // below 10^12, well within a Long.
        Long cts = Long.valueOf(new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date()));

        fetchAdvertisingId(cxt);

        String oldToken = new SmartechStorage(cxt).getOldToken();

        JSONStringer jsonStringer = new JSONStringer()
                .object()
                .key("appid").value(appid)
                .key("pushid").value(pushid)
                .key("eventid").value(eventId)
                .key("sessionid").value(sessionId)
                .key("identity").value(identity)
                .key("tx").value(tx)
                .key("token").value(token)
                .key("oldToken").value(oldToken)
                .key("adid").value(PrefsStore.getInstance(cxt).getAdvertisingId())
                .key("ostype").value(osType)
                .key("make").value(Build.MANUFACTURER)
                .key("model").value(Build.MODEL)
                .key("osversion").value(osVersion)
                .key("appname").value(appName)
                .key("appversion").value(appVersion)
                .key("sdkversion").value(sdkVersion)
                .key("cts").value(cts);
        // An empty stored coordinate is written as JSON null instead of an empty string. Setting
        // the static field to null lasts only until the next fetchAllInfo reloads it.
        if (latitude.equals("")) {
            latitude = null;
        }
        if (longitude.equals("")) {
            longitude = null;
        }
        jsonStringer.key("lat").value(latitude).key("lng").value(longitude);

        addAttributionParams(cxt, jsonStringer);
        jsonStringer.endObject();

        return jsonStringer;
    }


    /**
     * Has the same device fields as registration but no identity, token or oldToken. It does not
     * refresh the advertising id, so adid is whatever value was last stored.
     */
    static JSONStringer buildEventPayload(Context cxt, String appid, String pushid, String eventId, String tx, String sessionId)throws Exception {

        fetchAllInfo(cxt);
        Long cts = Long.valueOf(new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date()));

        JSONStringer jsonStringer = new JSONStringer().object()
                .key("eventid").value(eventId)
                .key("appid").value(appid)
                .key("pushid").value(pushid)
                .key("cts").value(cts)
                .key("sessionid").value(sessionId)
                .key("tx").value(tx)
                .key("ostype").value(osType)
                .key("adid").value(PrefsStore.getInstance(cxt).getAdvertisingId())
                .key("make").value(Build.MANUFACTURER)
                .key("model").value(Build.MODEL)
                .key("osversion").value(osVersion)
                .key("appname").value(appName)
                .key("appversion").value(appVersion)
                .key("sdkversion").value(sdkVersion);
        if (latitude.equals("")) {
            latitude = null;
        }
        if (longitude.equals("")) {
            longitude = null;
        }
        jsonStringer.key("lat").value(latitude).key("lng").value(longitude);

        addAttributionParams(cxt, jsonStringer);
        jsonStringer.endObject();

        return jsonStringer;
    }

    /**
     * Includes identity but no token. sessionid and tx are appended after the coordinates, just
     * before the attribution parameters.
     */
    static JSONStringer buildSessionPayload(Context cxt, String appid, String pushid, String identity, String tx, String sessionId, String eventId)throws Exception {

        fetchAllInfo(cxt);
        Long cts = Long.valueOf(new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date()));

        JSONStringer jsonStringer = new JSONStringer().object()
                .key("eventid").value(eventId)
                .key("appid").value(appid)
                .key("pushid").value(pushid)
                .key("identity").value(identity)
                .key("ostype").value(osType)
                .key("adid").value(PrefsStore.getInstance(cxt).getAdvertisingId())
                .key("make").value(Build.MANUFACTURER)
                .key("model").value(Build.MODEL)
                .key("osversion").value(osVersion)
                .key("appname").value(appName)
                .key("appversion").value(appVersion)
                .key("sdkversion").value(sdkVersion)
                .key("cts").value(cts);
        if (latitude.equals("")) {
            latitude = null;
        }
        if (longitude.equals("")) {
            longitude = null;
        }

        jsonStringer.key("lat").value(latitude).key("lng").value(longitude);

        jsonStringer.key("sessionid").value(sessionId).key("tx").value(tx);
        addAttributionParams(cxt, jsonStringer);
        jsonStringer.endObject();

        return jsonStringer;
    }
    /**
     * Writes the same set of keys as the session payload in a different order, with identity
     * placed right after adid and the device fields after the coordinates.
     */
    static JSONStringer buildIdentityEventPayload(Context cxt, String appid, String pushid, String identity, String tx, String sessionId, String eventId)throws Exception {

        fetchAllInfo(cxt);
        Long cts = Long.valueOf(new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date()));

        JSONStringer jsonStringer = new JSONStringer().object()
                .key("eventid").value(eventId)
                .key("appid").value(appid)
                .key("pushid").value(pushid)
                .key("adid").value(PrefsStore.getInstance(cxt).getAdvertisingId())
                .key("identity").value(identity)
                .key("cts").value(cts)
                .key("sessionid").value(sessionId)
                .key("tx").value(tx);

        if (latitude.equals("")) {
            latitude = null;
        }
        if (longitude.equals("")) {
            longitude = null;
        }

        jsonStringer.key("lat").value(latitude).key("lng").value(longitude);

        jsonStringer.key("ostype").value(osType)
                .key("make").value(Build.MANUFACTURER)
                .key("model").value(Build.MODEL)
                .key("osversion").value(osVersion)
                .key("appname").value(appName)
                .key("appversion").value(appVersion)
                .key("sdkversion").value(sdkVersion);

        addAttributionParams(cxt, jsonStringer);
        jsonStringer.endObject();

        return jsonStringer;
    }


    /**
     * Has no cts, no device fields and no attribution parameters. The profile object is nested as
     * a JSON value under profileDetails, and token is written under the identity key. fetchAllInfo
     * still runs, so a version change is still reported from here.
     */
    static JSONStringer buildProfilePayload(Context cxt, String appid, String pushid, String token, JSONObject profileDetails) throws Exception {

        fetchAllInfo(cxt);
        JSONStringer jsonStringer = new JSONStringer().object()
                .key("appid").value(appid)
                .key("pushid").value(pushid)
                .key("adid").value(PrefsStore.getInstance(cxt).getAdvertisingId())
                .key("identity").value(token)
                .key("profileDetails").value(profileDetails)
                .endObject();

        return jsonStringer;
    }

    /**
     * Refreshes every static field on each call; appVersion keeps its previous value when the
     * package lookup fails. When the stored SDK, OS or app version differs from the current one,
     * it stores all three and tracks event 26 with an empty payload. Because the new versions are
     * stored first, the next call finds them equal and does not report again, so an app update
     * produces one event 26 on the first payload built afterwards.
     */
    static void fetchAllInfo(Context cxt) {
        PrefsStore prefsStore = PrefsStore.getInstance(cxt);
        appName = SdkUtils.getAppName(cxt);

        try {
            appVersion = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d("API", e.toString());
        }

        SharedPreferences requiredDataSharedPref = cxt.getSharedPreferences("NetcorePrefsFile", 0);

        appId = requiredDataSharedPref.getString("app_id", "");
        pushId = requiredDataSharedPref.getString("pushId", "");
        identity = prefsStore.getIdentity();
        osType = "Android";
        osVersion = String.valueOf(Build.VERSION.RELEASE);
        // Fixed SDK version string, compared with the stored one in the change check below.
        sdkVersion = "1.2.0";

        latitude = requiredDataSharedPref.getString("user_latitude", "");
        longitude = requiredDataSharedPref.getString("user_longitude", "");

        // report a change of the sdk, os or app version once
        if (!prefsStore.getSdkVersion().equals(sdkVersion) || !prefsStore.getOsVersion().equals(osVersion) || !prefsStore.getAppVersion().equals(appVersion)) {
            prefsStore.setSdkVersion(sdkVersion);
            prefsStore.setOsVersion(osVersion);
            prefsStore.setAppVersion(appVersion);
            NetcoreSdk.trackEvent(cxt, 26, "");
        }
    }


    /**
     * identity must be non-null, and an empty identity is written as JSON null. appId and pushId
     * come from the stored preferences via fetchAllInfo rather than from arguments. eventId must
     * parse as an integer whenever campaigns are enabled, because it is compared with 41 there.
     */
    static JSONStringer buildTrackingPayload(Context cxt, String eventId, String tx, String sessionId, String identity, JSONObject payload)throws Exception {

        fetchAllInfo(cxt);

        Long cts = Long.valueOf(new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date()));

        JSONStringer jsonStringer = new JSONStringer()
                .object()
                .key("eventid").value(eventId)
                .key("cts").value(cts)
                .key("appid").value(PayloadBuilder.appId)
                .key("pushid").value(PayloadBuilder.pushId)
                .key("identity").value(identity.equals("") ? null : identity)
                .key("ostype").value(PayloadBuilder.osType)
                .key("adid").value(PrefsStore.getInstance(cxt).getAdvertisingId())
                .key("make").value(Build.MANUFACTURER)
                .key("model").value(Build.MODEL)
                .key("osversion").value(PayloadBuilder.osVersion)
                .key("appname").value(PayloadBuilder.appName)
                .key("appversion").value(PayloadBuilder.appVersion)
                .key("sdkversion").value(PayloadBuilder.sdkVersion);

        if (latitude.equals("")) {
            latitude = null;
        }
        if (longitude.equals("")) {
            longitude = null;
        }

        jsonStringer.key("lat").value(latitude)
                .key("lng").value(longitude)
                .key("tx").value(tx)
                .key("sessionid").value(sessionId);

        // While SdkUtils has a campaign enabled, its group and message id are attached. Event 41
        // also carries the value getCampaignRepeat returns for that message id.
        if (SdkUtils.campaignEnabled) {
            jsonStringer.key("cg").value(SdkUtils.campaignGroup)
                    .key("mid").value(SdkUtils.campaignMessageId);

            if (Integer.parseInt(eventId) == 41) {
                jsonStringer.key("cgRepeat").value(SdkUtils.getCampaignRepeat(SdkUtils.campaignMessageId));
            }
        }
        // "{}" has length 2, so only a non-empty object carries a payload
        if (payload.toString().length() > 2) {
            // A non-empty payload must hold an array under the payload key. Otherwise getJSONArray
            // throws, and the exception reaches the caller.
            jsonStringer.key("payload").value(payload.getJSONArray("payload"));
        }
        addAttributionParams(cxt, jsonStringer);
        jsonStringer.endObject();

        return jsonStringer;
    }

    /**
     * Coordinates are written as stored, so an empty stored value appears as an empty string
     * rather than null. token is the regId from the ah_firebase preferences, or JSON null when it
     * is absent.
     */
    static JSONStringer buildDeliveredPayload(Context cxt, String trid, int isAmplified)throws Exception {

        fetchAllInfo(cxt);


        Long cts = Long.valueOf(new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date()));
        String token = getRegId(cxt);

        JSONStringer jsonStringer = new JSONStringer()
                .object()
                .key("cts").value(cts)
                .key("appid").value(appId)
                .key("pushid").value(pushId)
                .key("identity").value(identity)
                .key("trid").value(trid)
                .key("ostype").value(osType)
                .key("token").value(token)
                .key("adid").value(PrefsStore.getInstance(cxt).getAdvertisingId())
                .key("make").value(Build.MANUFACTURER)
                .key("model").value(Build.MODEL)
                .key("osversion").value(osVersion)
                .key("appname").value(appName)
                .key("appversion").value(appVersion)
                .key("sdkversion").value(sdkVersion)
                .key("lat").value(latitude)
                .key("lng").value(longitude)
                .key("action").value(action_delivered)
                .key("isAmplified").value(isAmplified);

        addAttributionParams(cxt, jsonStringer);
        jsonStringer.endObject();

        return jsonStringer;
    }

    /**
     * Like the delivered report, but with action open and the clicked deeplink as apnClickLink.
     * NetcoreSdk stores the link before enqueuing the opened work, so the attribution step here
     * normally finds that link's own query parameters.
     */
    static JSONStringer buildOpenedPayload(Context cxt, String trid, String deeplink) throws Exception {

        fetchAllInfo(cxt);


        Long cts = Long.valueOf(new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date()));
        String token = getRegId(cxt);

        JSONStringer jsonStringer = new JSONStringer()
                .object()
                .key("cts").value(cts)
                .key("appid").value(appId)
                .key("pushid").value(pushId)
                .key("identity").value(identity)
                .key("trid").value(trid)
                .key("ostype").value(osType)
                .key("token").value(token)
                .key("adid").value(PrefsStore.getInstance(cxt).getAdvertisingId())
                .key("make").value(Build.MANUFACTURER)
                .key("model").value(Build.MODEL)
                .key("osversion").value(osVersion)
                .key("appname").value(appName)
                .key("appversion").value(appVersion)
                .key("sdkversion").value(sdkVersion)
                .key("lat").value(latitude)
                .key("lng").value(longitude)
                .key("action").value(action_open)
                .key("apnClickLink").value(deeplink);

        addAttributionParams(cxt, jsonStringer);
        jsonStringer.endObject();

        return jsonStringer;
    }

    /**
     * Carries action replied and the reply text. Neither a token nor attribution parameters are
     * added.
     */
    static JSONStringer buildRepliedPayload(Context cxt, String trid, String actionReply)throws Exception {

        fetchAllInfo(cxt);


        Long cts = Long.valueOf(new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date()));

        JSONStringer jsonStringer = new JSONStringer()
                .object()
                .key("cts").value(cts)
                .key("appid").value(appId)
                .key("pushid").value(pushId)
                .key("identity").value(identity)
                .key("trid").value(trid)
                .key("ostype").value(osType)
                .key("make").value(Build.MANUFACTURER)
                .key("model").value(Build.MODEL)
                .key("osversion").value(osVersion)
                .key("appname").value(appName)
                .key("appversion").value(appVersion)
                .key("adid").value(PrefsStore.getInstance(cxt).getAdvertisingId())
                .key("sdkversion").value(sdkVersion)
                .key("lat").value(latitude)
                .key("lng").value(longitude)
                .key("action").value(action_replied)
                .key("actionReply").value(actionReply);

        jsonStringer.endObject();

        return jsonStringer;
    }

    /**
     * Takes the app id, push id, identity, event name, tx and session id from the intent extras,
     * not from the static fields. Coordinates are trimmed, and blank ones become null without
     * changing the static fields. uObject must hold an object under payload, or getJSONObject
     * throws.
     */
    static JSONStringer buildEventPayloadFromIntent(Context cxt, Intent intent, JSONObject uObject) throws Exception {

        fetchAllInfo(cxt);

        Long cts = Long.valueOf(new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date()));

        JSONStringer jsonStringer = new JSONStringer().object()
                .key("eventname").value(intent.getStringExtra("eventname"))
                .key("cts").value(cts)
                .key("appid").value(intent.getStringExtra("appid"))
                .key("pushid").value(intent.getStringExtra("pushid"))
                .key("identity").value(intent.getStringExtra("identity"))
                .key("ostype").value(osType)
                .key("adid").value(PrefsStore.getInstance(cxt).getAdvertisingId())
                .key("make").value(Build.MANUFACTURER)
                .key("model").value(Build.MODEL)
                .key("osversion").value(osVersion)
                .key("appname").value(appName)
                .key("appversion").value(appVersion)
                .key("sdkversion").value(sdkVersion)
                .key("lat").value(latitude.trim().isEmpty() ? null : latitude.trim())
                .key("lng").value(longitude.trim().isEmpty() ? null : longitude.trim())

                .key("tx").value(intent.getStringExtra("tx"))
                .key("sessionid").value(intent.getStringExtra("sessionid"));
        // Adds the campaign group and message id as in the tracking payload, but never cgRepeat.
        if (SdkUtils.campaignEnabled) {
            jsonStringer.key("cg").value(SdkUtils.campaignGroup)
                    .key("mid").value(SdkUtils.campaignMessageId);
        }
        jsonStringer.key("payload").value(uObject.getJSONObject("payload"));

        addAttributionParams(cxt, jsonStringer);
        jsonStringer.endObject();

        return jsonStringer;
    }

    /**
     * Adds the query parameters of the last opened link, if it was opened within the last hour.
     */
    private static JSONStringer addAttributionParams(Context context, JSONStringer s) {
        SharedPreferences prefs = context.getSharedPreferences("MyPref", 0);
        Uri params = Uri.parse(prefs.getString("attributionParams", ""));
        // With no opened link stored, attributionSession defaults to 0. The computed age is then
        // the whole clock value, so the one-hour check below fails.
        long sessionTime = prefs.getLong("attributionSession", 0);
        Set<String> names = params.getQueryParameterNames();
        try {
            // 3600000 ms is one hour. A link opened 30 minutes ago (1800000 ms) is added; one
            // opened two hours ago (7200000 ms) is not.
            if (System.currentTimeMillis() - sessionTime < 3600000) {
                // The three __stm_ parameters are renamed to atci, atcm and atcs, __sta is
                // dropped, and any other query parameter is copied under its own name. For a
                // repeated name only the first value is used, since getQueryParameter returns the
                // first.
                for (String name : names) {
                    if (name.equals("__stm_id")) {
                        s = s.key("atci").value(params.getQueryParameter(name));
                    } else if (name.equals("__stm_medium")) {
                        s = s.key("atcm").value(params.getQueryParameter(name));
                    } else if (name.equals("__stm_source")) {
                        s = s.key("atcs").value(params.getQueryParameter(name));
                    } else if (!name.equals("__sta")) {
                        s = s.key(name).value(params.getQueryParameter(name));
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException stops adding further parameters; it is logged and the stringer is
            // returned to the caller.
            Log.d("API", e.toString());
        }
        return s;
    }

    /**
     * Reads regId from the private ah_firebase preferences and returns null when it was never
     * stored.
     */
    private static String getRegId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        return prefs.getString("regId", null);
    }

    /**
     * Runs only when the manifest meta-data SMT_USE_AD_ID equals "1", ignoring case; otherwise the
     * stored advertising id is left unchanged. A missing or empty id from the client stores an
     * empty string, and so does every caught failure.
     */
    private static void fetchAdvertisingId(Context context) {
        String adidEnabled = PushNotifier.getMetaDataValue(context, "SMT_USE_AD_ID");
        if (adidEnabled != null && adidEnabled.equalsIgnoreCase("1")) {
            PrefsStore prefs = PrefsStore.getInstance(context);
            // runs on the caller's worker thread, so the payload built next reads the new id
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                String adId = "";
                if (adInfo != null && adInfo.getId() != null && !adInfo.getId().equals("")) {
                    adId = adInfo.getId();
                }
                prefs.setAdvertisingId(adId);
            } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException | NullPointerException e) {
                prefs.setAdvertisingId("");
            } catch (Exception e) {
                prefs.setAdvertisingId("");
            }
        }
    }




}
