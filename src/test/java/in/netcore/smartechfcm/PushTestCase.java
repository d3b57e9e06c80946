package in.netcore.smartechfcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvirex.norvirex.BackendTestCase;
import com.norvirex.stubs.PushServerStub;

import in.netcore.smartechfcm.amplifier.PushAmpService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The app started with the push server stand-in up; runWork() hands enqueued work to Registration. */
@Config(shadows = PushTestCase.WorkScheduler.class)
public abstract class PushTestCase extends BackendTestCase {
    protected PushServerStub push;
    protected final Application app = RuntimeEnvironment.getApplication();

    /**
     * Records the intent of every enqueued work item for runWork, then still enqueues it so the
     * pending job state stays real.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The list is shared with runWork, and both sides lock it.
            synchronized (work) {
                work.add(item.getIntent());
            }
            return super.enqueue(job, item);
        }
    }

    @Before
    public void startPushServer() throws Exception {
        push = PushServerStub.start(PushServerStub.PORT);
    }

    @After
    public void stopPushServer() throws Exception {
        push.stop();
        // Also runs once before the class, so the first test starts as fresh as the later ones.
        newProcess();
    }

    /** A new process for the next test: the SDK's singletons forget the app they saw. */
    @BeforeClass
    public static void newProcess() throws Exception {
        WorkScheduler.work.clear();
        ((Map<?, ?>) field(JobIntentService.class, "sClassWorkEnqueuer").get(null)).clear();
        field(PrefsStore.class, "instance").set(null, null);
        field(PushIdProvider.class, "pushId").set(PushIdProvider.getInstance(), null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the enqueued work, and the work it enqueues, until none is left. */
    protected void runWork() {
        // One Registration instance handles every item, in the order it was enqueued.
        Registration registration = Robolectric.buildService(Registration.class).create().get();
        while (true) {
            Intent next;
            synchronized (WorkScheduler.work) {
                // The lock is held only while taking an item, so work enqueued during onHandleWork
                // lands in the list and runs on a later turn.
                if (WorkScheduler.work.isEmpty())
                    return;
                next = WorkScheduler.work.remove(0);
            }
            registration.onHandleWork(next);
        }
    }

    /** The amplifier's job runs; returns once the next poll is scheduled. */
    protected void poll() throws Exception {
        // poll() returns only once the latency changes, so each poll must move to a different wait
        // than the current one.
        long before = pollJob().getMinLatencyMillis();
        runJob();
        waitFor(() -> {
            JobInfo job = pollJob();   // rescheduling cancels first, so read it once
            return job != null && job.getMinLatencyMillis() != before;
        });
        runWork();
    }

    protected void runJob() {
        // The job runs with null parameters, and its outcome is awaited through the job scheduler.
        Robolectric.buildService(PushAmpService.class).create().get().onStartJob(null);
    }

    /** The app launched: registered, and the amplifier's first poll scheduled the next. */
    protected void launch() throws Exception {
        runWork();
        // The amplifier's first poll is done once its next poll job is pending.
        waitFor(() -> pollJob() != null);
    }

    /** A push's data, its trid naming its title, text and deeplink. */
    protected static JsonObject data(String trid, String more) {
        return JsonParser.parseString("{\"trid\":\"" + trid + "\",\"title\":\"T " + trid + "\",\"message\":\"M " + trid
                + "\",\"deeplink\":\"norvirex://" + trid + "\",\"sound\":false" + more + "}").getAsJsonObject();
    }

    /** The notification shown for this trid, or null. */
    protected Notification shown(String trid) {
        // Matched by title, so a push whose title is overridden is not found under its trid.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (("T " + trid).equals(n.extras.getString(Notification.EXTRA_TITLE)))
                return n;
        return null;
    }

    protected String pushId() {
        return PushIdProvider.getInstance().getPushId(app);
    }

    protected JobInfo pollJob() {
        // 123456789 is the id of the amplifier's poll job.
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(123456789);
    }
}
