package com.nhn.webkit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's web view: the platform's WebView under the library's name.
 */
public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
