/*
 * Supplies a random UUID per install, read on first use from the shared preferences file or
 * generated and committed there if absent, then cached in the eagerly created singleton so later
 * calls skip storage.
 */
package in.netcore.smartechfcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushIdProvider {
    private static final PushIdProvider instance = new PushIdProvider();
    private String pushId = null;

    private PushIdProvider() {}

    public static PushIdProvider getInstance() {
        return instance;
    }

    public String getPushId(Context context) {
        return loadOrCreatePushId(context);
    }

    private String loadOrCreatePushId(Context context) {
        if (pushId == null) {
            SharedPreferences preferences = context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
            String id = preferences.getString("pushId", null);
            if (id == null) {
                id = generatePushId();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("pushId", id);
                // commit writes synchronously, so the id is on disk before it is cached and
                // returned.
                editor.commit();
            }
            pushId = id;
        }
        return pushId;
    }

    private String generatePushId() {
        return UUID.randomUUID().toString();
    }
}
