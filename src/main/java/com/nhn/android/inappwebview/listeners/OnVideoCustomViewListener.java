package com.nhn.android.inappwebview.listeners;

import android.graphics.Bitmap;
import android.view.View;

import com.nhn.webkit.WebChromeClient;

/**
 * Receives a page's custom-view (full-screen video) requests and supplies the poster and the
 * loading view.
 */
public interface OnVideoCustomViewListener {

    boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, int requestedOrientation);

    boolean onHideCustomView();

    Bitmap getDefaultVideoPoster();

    View getVideoLoadingProgressView();

    /**
     * True while a custom view is shown.
     */
    boolean isShowing();
}
