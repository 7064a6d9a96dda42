/*
 * Covers the host view group with a full-size black frame when the page asks for a custom video
 * view, and removes that frame again on hide. The overlayView field is the only state: it is
 * non-null exactly while a frame is attached, which isShowing and onHideCustomView rely on. It
 * supplies no default poster and builds a simple spinner-plus-text loading view.
 */
package com.nhn.android.inappwebview.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhn.android.inappwebview.listeners.OnVideoCustomViewListener;
import com.nhn.android.searchserviceapi.R;
import com.nhn.webkit.WebChromeClient;

public class DefaultWebVideoView implements OnVideoCustomViewListener {
    ViewGroup mViewGroup = null;
    /**
     * Non-null only between onShowCustomView and the next onHideCustomView; it is the only record
     * of what to remove.
     */
    FrameLayout overlayView = null;
    int mVideoPosterId = 0;

    public DefaultWebVideoView(ViewGroup viewGroup) {
        mViewGroup = viewGroup;
    }

    @Override
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // An overlay still showing is removed first, so onHideCustomView leaves none behind.
        onHideCustomView();
        overlayView = new FrameLayout(view.getContext());
        overlayView.setBackgroundColor(Color.BLACK);
        // FILL_PARENT in both dimensions makes the black frame cover the whole host group.
        mViewGroup.addView(overlayView, FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);

        return true;
    }

    @Override
    public boolean onHideCustomView() {
        if ( overlayView != null ) {
            mViewGroup.removeView(overlayView);
            // Clearing the field makes a second hide call return false and lets isShowing report
            // false.
            overlayView = null;

            return true;
        }

        return false;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // No poster bitmap is supplied.
        return null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Simple Progress View has one ProgressBar and one Progress String
        LinearLayout progressView = new LinearLayout(mViewGroup.getContext());
        progressView.setOrientation(LinearLayout.VERTICAL);

        ProgressBar pb = new ProgressBar(mViewGroup.getContext());
        pb.setIndeterminate(true);

        TextView tv = new TextView(mViewGroup.getContext());
        tv.setText(R.string.appcore_msg_progress);

        progressView.addView(pb);
        progressView.addView(tv);
        return progressView;
    }

    @Override
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, int requestedOrientation) {
        // The requested orientation is not applied; this behaves exactly like the two-argument
        // form.
        return onShowCustomView(view, callback);
    }

    @Override
    public boolean isShowing() {
        return (overlayView != null);
    }
}
