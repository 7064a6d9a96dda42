/*
 * Checks DefaultWebVideoView against a FrameLayout inside a live Robolectric activity.
 * onShowCustomView adds one full-size black child to the container it was built with, and
 * onHideCustomView removes it again. isShowing follows those two calls, and a hide with nothing
 * shown returns false. getVideoLoadingProgressView builds a vertical pair of spinner and text.
 */
package com.nhn.android.inappwebview.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The black full-screen overlay while a page shows a custom view, and the loading view.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultWebVideoViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showAddsBlackOverlayAndHideRemovesItOnce() {
        FrameLayout screen = new FrameLayout(activity);
        // The container is made the content view, so the overlay is attached to a window as it
        // would be on a page.
        activity.setContentView(screen);
        DefaultWebVideoView video = new DefaultWebVideoView(screen);

        // A null callback and an orientation of 0 are accepted.
        assertTrue(video.onShowCustomView(new View(activity), null, 0));
        assertTrue(video.isShowing());
        // Exactly one child is added, so the view passed in is not placed beside the overlay as a
        // second child of the container.
        assertEquals(1, screen.getChildCount());
        View overlay = screen.getChildAt(0);
        assertEquals(Color.BLACK, ((ColorDrawable) overlay.getBackground()).getColor());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);

        assertTrue(video.onHideCustomView());
        assertEquals(0, screen.getChildCount());
        assertFalse(video.isShowing());
        // A second hide has nothing to remove and returns false.
        assertFalse(video.onHideCustomView());
    }

    @Test
    public void loadingViewHoldsSpinnerAndProgressText() {
        LinearLayout loading = (LinearLayout) new DefaultWebVideoView(new FrameLayout(activity))
                .getVideoLoadingProgressView();
        // Child order matters: the indeterminate spinner is at index 0 and the text at index 1.
        assertTrue(((ProgressBar) loading.getChildAt(0)).isIndeterminate());
        assertEquals("Loading…", ((TextView) loading.getChildAt(1)).getText().toString());
    }
}
