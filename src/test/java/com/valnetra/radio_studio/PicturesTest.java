/*
 * Tests the logo and slides tabs. Images are fetched from the StationStub by path and saved in the
 * app's cache directory, and day stamps in settings decide whether a later launch reuses them.
 * Every test image has a different width, so shownWidth tells which one is on screen. The logo
 * stays fresh at 2 days behind now_dat and is fetched again at 3; the slides stay fresh at 1 day
 * behind and are fetched again at 2.
 */
package com.valnetra.radio_studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** The logo and slides tabs, fetching from the stand-in and reusing their cache. */
public class PicturesTest extends WithStation {
    // The stand-in's pictures tell themselves apart by their width.
    private static final int LOGO = 240, SLIDE1 = 320, SLIDE2 = 300, SLIDE3 = 280;

    /**
     * Assumes the view already holds a BitmapDrawable; an empty view makes this throw, so callers
     * wait for a drawable first.
     */
    private static int shownWidth(MainActivity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void logoIsDownloadedThenCachedForTwoDays() throws Exception {
        MainActivity first = launch();
        waitFor(() -> ((ImageView) first.findViewById(R.id.logo1)).getDrawable() != null);
        assertEquals(first.now_dat, first.settings.getInt("LAST_LOGO1_UPDATE", 0));
        assertTrue(new File(first.getCacheDir(), "logo1.jpg").exists());
        assertEquals(LOGO, shownWidth(first, R.id.logo1));

        station.requests.clear();
        first.settings.edit().putInt("LAST_LOGO1_UPDATE", first.now_dat - 2).commit();
        assertEquals(LOGO, shownWidth(launch(), R.id.logo1));
        // The logo shown on the second launch comes from logo1.jpg in the cache, proven by the
        // absence of any /logo.php request.
        assertFalse(station.requests.contains("/logo.php"));

        first.settings.edit().putInt("LAST_LOGO1_UPDATE", first.now_dat - 3).commit();
        MainActivity stale = launch();
        // A stale stamp is only rewritten after a new fetch, so its change to now_dat marks the
        // end of the refresh.
        waitFor(() -> stale.settings.getInt("LAST_LOGO1_UPDATE", 0) == stale.now_dat);
        assertTrue(station.requests.contains("/logo.php"));
    }

    @Test
    public void slidesAreDownloadedShownInTurnThenCachedForADay() throws Exception {
        MainActivity first = launch();
        // The fetch runs up to slide19.jpg and never asks for slide20.jpg. slide4.jpg missing from
        // the cache shows that an id the stub doesn't serve is not stored.
        waitFor(() -> station.requests.contains("/slide19.jpg"));
        assertEquals(first.now_dat, first.settings.getInt("LAST_SLIDES_UPDATE", 0));
        assertFalse(station.requests.contains("/slide20.jpg"));
        assertFalse(new File(first.getCacheDir(), "slide4.jpg").exists());

        ImageView slider = first.findViewById(R.id.slider1);
        // Each tap moves to the next cached slide and wraps around after the third, so the fourth
        // tap shows SLIDE1 again.
        for (int width : new int[]{SLIDE1, SLIDE2, SLIDE3, SLIDE1}) {
            slider.performClick();
            assertEquals(width, shownWidth(first, R.id.slider1));
        }

        station.requests.clear();
        first.settings.edit().putInt("LAST_SLIDES_UPDATE", first.now_dat - 1).commit();
        int cached = shownWidth(launch(), R.id.slider1);
        // Which cached slide a fresh launch shows first is not fixed, so any of the three passes.
        assertTrue(Arrays.asList(SLIDE1, SLIDE2, SLIDE3).contains(cached));
        assertFalse(station.requests.contains("/slide1.jpg"));

        first.settings.edit().putInt("LAST_SLIDES_UPDATE", first.now_dat - 2).commit();
        launch();
        waitFor(() -> station.requests.contains("/slide1.jpg"));

        // With no slide cached, a tap tries each id once and leaves the slide shown. A slide put
        // back two seconds later ends a tap that doesn't give up, and shows.
        waitFor(() -> station.requests.contains("/slide19.jpg"));
        for (File slide : first.getCacheDir().listFiles()) {
            slide.delete();
        }
        ScheduledExecutorService putBack = Executors.newSingleThreadScheduledExecutor();
        // Two seconds later, on its own thread, this copies slide2.jpg's bytes under the name
        // slide1.jpg, while the click below runs on the test thread.
        putBack.schedule(() -> Files.copy(Paths.get("stubs/slide2.jpg"), new File(first.getCacheDir(), "slide1.jpg").toPath()), 2, TimeUnit.SECONDS);
        slider.performClick();
        // shutdownNow cancels the copy if the click returned first.
        putBack.shutdownNow();
        // The slider still shows SLIDE1 from the loop above, the slide the tap is expected to
        // leave shown.
        assertEquals(SLIDE1, shownWidth(first, R.id.slider1));
    }
}
