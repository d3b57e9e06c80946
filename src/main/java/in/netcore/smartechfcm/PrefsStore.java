/*
 * Wraps one private preferences file behind a lazily created singleton, with typed getters and
 * setters for polling state (enabled flag, frequency, last timestamp, timings list, index), the
 * opt-out flag, version strings, identity and advertising id. Every setter writes through one
 * shared editor and calls apply, so the value is visible to later reads at once while the disk
 * write finishes in the background.
 */
package in.netcore.smartechfcm;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    /**
     * Both fields are static but set only by the constructor, so they are usable only once
     * getInstance has run; the single editor is reused for every write.
     */
    private static PrefsStore instance;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    /**
     * The first caller's context opens the file; contexts passed on later calls are ignored.
     */
    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context);
        }

        return instance;
    }

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public int getPaEnabled() {
        return prefs.getInt("paEnabled", 0);
    }

    public void setPaEnabled(int enabled) {
        prefsEditor.putInt("paEnabled", enabled).apply();
    }

    public int getPaFrequency() {
        return prefs.getInt("paFrequency", 0);
    }

    public void setPaFrequency(int interval) {
        prefsEditor.putInt("paFrequency", interval).apply();
    }

    public long getPaLts() {
        // With nothing stored, the default is the current time in seconds, not zero, so a fresh
        // install reads as "just ran"; setPaLts callers also store seconds.
        return prefs.getLong("paLts", PushNotifier.currentTimeMillis() / 1000);
    }

    public void setPaLts(long lastTime) {
        prefsEditor.putLong("paLts", lastTime).apply();
    }

    public String getPaTimings() {
        // Holds a JSON array of minutes, such as [60,120]; an empty string means no stored
        // schedule.
        return prefs.getString("paTimings", "");
    }

    public void setPaTimings(String timings) {
        prefsEditor.putString("paTimings", timings).apply();
    }

    public int getPaIndex() {
        return prefs.getInt("paIndex", 0);
    }

    public void setPaIndex(int index) {
        prefsEditor.putInt("paIndex", index).apply();
    }

    /**
     * No setter in this class writes userOptout, so here it only reads what another writer stored,
     * defaulting to false.
     */
    public boolean isUserOptout() {
        return prefs.getBoolean("userOptout", false);
    }

    public String getAppVersion() {
        return prefs.getString("appVersion", "");
    }

    public void setAppVersion(String value) {
        prefsEditor.putString("appVersion", value).apply();
    }

    public String getOsVersion() {
        return prefs.getString("osVersion", "");
    }

    public void setOsVersion(String value) {
        prefsEditor.putString("osVersion", value).apply();
    }

    public String getSdkVersion() {
        return prefs.getString("sdkVersion", "");
    }

    public void setSdkVersion(String value) {
        prefsEditor.putString("sdkVersion", value).apply();
    }

    public String getIdentity() {
        return prefs.getString("identity", "");
    }

    public void setIdentity(String value) {
        prefsEditor.putString("identity", value).apply();
    }

    /**
     * Package-private, unlike the other accessors, so only code in this package can read or change
     * the advertising id.
     */
    String getAdvertisingId() {
        return prefs.getString("advertisingId", "");
    }

    void setAdvertisingId(String value) {
        prefsEditor.putString("advertisingId", value).apply();
    }
}
