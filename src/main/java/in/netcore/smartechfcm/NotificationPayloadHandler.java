package in.netcore.smartechfcm;

import android.util.Log;

/** Receives each push payload as it arrives, before it is shown; here it is logged. */
public class NotificationPayloadHandler {

    static void onPayloadReceived(String payloadJson) {
        // The whole payload goes to the debug log unchanged.
        Log.d("NotificationPayload", payloadJson);
    }
}
