/*
 * Callback for a finished download, with its error code and the local file, if any.
 */
package com.quatenix.office.urlshare;

import java.io.File;

public interface DownloadFileCallback {
    public static class DownloadFileResult {
        public int errorCode;
        public File localFile;
    }

    public void downloadFinished(DownloadFileResult result);
}
