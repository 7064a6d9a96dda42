package com.nhn.webkit;

/**
 * The library's chrome client: the platform's WebChromeClient, with the custom-view callback type
 * the library's listeners name.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {

    /**
     * The platform's callback that ends a custom view, under the library's name.
     */
    public interface CustomViewCallback extends android.webkit.WebChromeClient.CustomViewCallback {
    }
}
