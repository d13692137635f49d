/*
 * Base class for the Robolectric tests: each test gets its own StationStub, started before the
 * test and stopped after it. launch connects a new MainActivity to that stub, and waitFor polls
 * while pumping the main looper so that background results can reach the UI.
 */
package com.valnetra.radio_studio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.StationStub;

/** Runs the app with the station's stand-in from stubs/ serving its web API. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithStation {
    protected StationStub station;

    @Before
    public void startStation() throws IOException {
        // Port 0 lets the system pick any free port, so test runs don't collide.
        station = new StationStub(0);
    }

    @After
    public void stopStation() {
        station.stop();
    }

    /** Starts MainActivity, pointed at the stand-in after it is created and before its pages are made. */
    protected MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // APP_URL_RES is set between create and start, the only point where the later lifecycle
        // steps already see the stub's address.
        controller.get().APP_URL_RES = station.url();
        return controller.start().resume().visible().get();
    }

    /** Runs the main looper while the app's background tasks work, until done holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1000 times, 10 ms apart, which is about ten seconds. If the condition
        // still fails after that, the assertTrue below fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
