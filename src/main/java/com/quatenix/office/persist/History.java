package com.quatenix.office.persist;

import android.os.Bundle;

/**
 * One entry of the recent documents: the document's uri (file: or ndrive:, nform: under Works),
 * an optional local uri, the time it was last used and the drive's additional info.
 */
public class History {
    private String uri;
    private String localUri;
    private long dateTime;
    private Bundle additionalinfo;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    /**
     * Milliseconds since the epoch, as System.currentTimeMillis() gives them.
     */
    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public Bundle getAdditionalinfo() {
        return additionalinfo;
    }

    public void setAdditionalinfo(Bundle additionalinfo) {
        this.additionalinfo = additionalinfo;
    }
}
