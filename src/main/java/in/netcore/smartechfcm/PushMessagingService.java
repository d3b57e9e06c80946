package in.netcore.smartechfcm;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.json.JSONObject;

/**
 * The FCM messaging service: a new push token is saved and registered again, and a data message
 * is shown like a push of the amplifier, as not amplified.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        // The new token is saved before registerApp starts the registration again.
        PushNotifier.saveRegId(this, token);
        NetcoreSdk.registerApp(getApplicationContext());
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Every data pair goes under "data"; the 0 marks the push as not amplified.
        PushNotifier.showNotification(this, new JSONObject(Collections.singletonMap("data", remoteMessage.getData())), 0);
    }
}
