package com.quatenix.office.notice;

/**
 * One notice of the notice service stand-in (see NoticeServer): a title and a message.
 */
public class Notice {
    private final String title;
    private final String message;

    public Notice(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
