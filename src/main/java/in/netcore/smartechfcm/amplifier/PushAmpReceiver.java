package in.netcore.smartechfcm.amplifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The amplifier's alarm, where JobScheduler is missing (before Lollipop): polls the push server again. */
public class PushAmpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // false: this is a repeat poll, not the one that follows registration.
        PushAmpService.run(context, false);
    }
}
