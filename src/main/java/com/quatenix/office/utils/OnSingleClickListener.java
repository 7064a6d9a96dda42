package com.quatenix.office.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a click coming less than MIN_CLICK_INTERVAL ms after the last one
 * it passed on, so a double tap runs the action once.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 600;

    private long lastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}
