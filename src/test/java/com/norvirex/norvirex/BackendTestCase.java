package com.norvirex.norvirex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvirex.stubs.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Runs each test against a fresh backend stand-in, seeded from stubs/seed.json. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
    protected BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        // the port is the app's setting; another build on this machine may hold it for a while
        for (int tries = 0; backend == null; tries++) {
            try {
                backend = BackendStub.start(BackendStub.PORT);
            } catch (java.net.BindException busy) {
                // Gives up after about 600 retries of 200 ms, roughly two minutes, and rethrows
                // the bind failure.
                if (tries > 600)
                    throw busy;
                Thread.sleep(200);
            }
        }
    }

    /** FileProvider caches each authority's roots statically: without this they point at an earlier test's data folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reads a private static field by name; getDeclaredField throws NoSuchFieldException if
        // androidx renames it, which fails every test at setup.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, as the device would while answers arrive. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall-clock time. Each pass runs the queued main-looper tasks, then sleeps
        // 10 ms so the backend's threads can answer.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that becomes true on the last pass
        // still passes.
        assertTrue("condition not reached in 10 s", condition.getAsBoolean());
    }
}
