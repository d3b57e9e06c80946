package in.netcore.smartechfcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Receives a tap on a notification, on one of its action buttons or on a carousel item: reports
 * the open and opens the deeplink (the app when there is none). A tap that names its notification
 * ("pushid") also removes it, as those are not cancelled automatically.
 */
public class StateListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String deeplink = intent.getStringExtra("deeplink");
        // Only carousel item taps carry pushid. The body tap is removed by auto-cancel instead.
        if (intent.hasExtra("pushid"))
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("pushid", 0));
        // The open is reported before anything is opened, with a null deeplink when the tap had
        // none.
        NetcoreSdk.notifyOpened(context, intent.getStringExtra("trid"), deeplink);
        // An empty deeplink counts as none and opens the app's launch activity.
        Intent open = deeplink == null || deeplink.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        // A receiver's context has no task, so the activity needs a new one.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}
