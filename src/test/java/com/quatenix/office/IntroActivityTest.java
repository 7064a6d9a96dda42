/*
 * Checks application startup and the splash timing. Robolectric creates the application before the
 * test body runs, so the share controller, the Ace client and NeloLog are already set up.
 * IntroActivity schedules the start of StartRecentActivity on the paused main looper: advancing
 * the clock 1999 ms shows nothing, and one more millisecond fires it and finishes the splash.
 */
package com.quatenix.office;

import android.content.Intent;

import com.nhncorp.nelo2.android.NeloLog;
import com.nhncorp.nstatlog.ace.Ace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application starts its services; the splash opens the start screen after 2 s, not
 * before, and ignores back.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    @Test
    public void startsServicesThenOpensStartScreenAfterTwoSeconds() {
        NaverOfficeApplication app = (NaverOfficeApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getUrlShareController());
        assertNotNull(Ace.client());
        // NeloLog carries the configured project id and the build's version name.
        assertEquals("YOUR_NELO_PROJECT_ID", NeloLog.getAppId());
        assertEquals(BuildConfig.VERSION_NAME, NeloLog.getVersion());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Back is pressed before the delay, and the later check that the splash is not finishing
        // shows it was ignored.
        intro.onBackPressed();
        // One millisecond short of 2 s, the delayed start must not have run.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(intro.isFinishing());

        // Reaching exactly 2000 ms fires the start and finishes the splash.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(StartRecentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
