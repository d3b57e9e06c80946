package in.netcore.smartechfcm.amplifier;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import in.netcore.smartechfcm.PushNotifier;
import in.netcore.smartechfcm.SdkUtils;

/** The amplifier's scheduled job: polls the push server again. */
public class PushAmpService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        run(this, false);
        // false: the poll is handed off, so the job counts as finished at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false: a stopped job is not rescheduled.
        return false;
    }

    /** Runs the amplifier against the push server named in the manifest. */
    public static void run(Context context, boolean initialized) {
        // Set before every run, because PushAmpTask reads this static URL when it polls.
        PushAmpTask.url = SdkUtils.getServerUrl(context) + "pushamp";
        PushNotifier.runPushAmp(context, initialized);
    }
}
