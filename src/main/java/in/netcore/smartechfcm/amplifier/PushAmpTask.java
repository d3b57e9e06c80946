package in.netcore.smartechfcm.amplifier;

import android.net.Uri;
import android.os.AsyncTask;

import in.netcore.smartechfcm.UrlFetcher;

/**
 * The amplifier's poll: a GET through UrlFetcher for the amplifier settings and the pushes queued
 * for this push id since lastTimeSeconds. The answer goes to the callback on the main thread.
 */
public class PushAmpTask extends AsyncTask<Void, Void, String> {

    /** The push server's amplifier URL, set by PushAmpService.run. */
    static String url;

    private final String applicationId;
    private final String pushId;
    private final long lastTimeSeconds;
    private final PushAmpCallback callback;

    public PushAmpTask(String applicationId, String pushId, long lastTimeSeconds, PushAmpCallback callback) {
        this.applicationId = applicationId;
        this.pushId = pushId;
        this.lastTimeSeconds = lastTimeSeconds;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // appid and pushid are URL-encoded, e.g. "a b" is sent as "a%20b"; lts is sent as a plain
        // number.
        return new UrlFetcher().httpGet(url + "?appid=" + Uri.encode(applicationId) + "&pushid=" + Uri.encode(pushId)
                + "&lts=" + lastTimeSeconds);
    }

    @Override
    protected void onPostExecute(String response) {
        // Runs on the main thread. A null response is passed on as null.
        callback.onResponse(response);
    }
}
