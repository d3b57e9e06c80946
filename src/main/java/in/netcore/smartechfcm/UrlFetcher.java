/*
 * Performs a blocking HTTP GET and returns the whole body as text, or null when the URL,
 * connection or read throws; errors are logged, not rethrown.
 */
package in.netcore.smartechfcm;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class UrlFetcher {

    private static final String TAG = "UrlFetcher";

    public String httpGet(String urlString) {
        String responseString = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // HttpURLConnection throws from getInputStream for status 400 and above, so those
            // responses also end as null.
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            /*
            readStream reads the InputStream and
            converts it to String.
             */
            responseString = readStream(in);
        }  catch (MalformedURLException e1) {
            Log.e(TAG,"MalformedURLException: " + e1.getMessage());
        } catch (ProtocolException e2) {
            Log.e(TAG,"ProtocolException: " + e2.getMessage());
        } catch (IOException e3) {
            Log.e(TAG,"IOException: " + e3.getMessage());
        } catch (Exception e4) {
            Log.e(TAG,"Exception: " + e4.getMessage());
        } finally {
            // The connection is released on every path, after the stream has been read and closed.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return responseString;
    }

    private String readStream(InputStream is) {
        // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // readLine strips line endings and '\n' is put back after each line, so CRLF becomes
            // LF and a body without a final newline gains one; a read error keeps the text read so
            // far.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return  sb.toString();
    }
}
