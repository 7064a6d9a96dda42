package com.nhn.webkit;

/**
 * A page's file-chooser request: wraps the platform's WebChromeClient.FileChooserParams and
 * answers from it.
 */
public class FileChooserParams {

    private final android.webkit.WebChromeClient.FileChooserParams mParams;

    public FileChooserParams(android.webkit.WebChromeClient.FileChooserParams params) {
        mParams = params;
    }

    /**
     * True when the page asks for a live capture (camera, camcorder or microphone).
     */
    public boolean isCaptureEnabled() {
        return mParams.isCaptureEnabled();
    }

    /**
     * The MIME types the page accepts, as the page gave them.
     */
    public String[] getAcceptTypes() {
        return mParams.getAcceptTypes();
    }
}
