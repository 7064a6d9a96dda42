package com.quatenix.office.notice;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Stand-in for the client of the notice service, a server that can't be had here. It answers from
 * the notices handed to it during the run (none by default), per app code, oldest first, and
 * reports each one as new only once.
 */
public class NoticeServer {
    private static final Map<String, LinkedList<Notice>> pending = new HashMap<String, LinkedList<Notice>>();

    /**
     * Hands a notice in for the app code.
     */
    public static synchronized void post(String appCode, String title, String message) {
        LinkedList<Notice> notices = pending.get(appCode);
        if (notices == null) {
            notices = new LinkedList<Notice>();
            pending.put(appCode, notices);
        }
        notices.add(new Notice(title, message));
    }

    /**
     * The next notice for the app code not yet reported, or null when there is none.
     */
    public static synchronized Notice fetchNew(String appCode) {
        LinkedList<Notice> notices = pending.get(appCode);
        if (notices == null || notices.isEmpty()) {
            return null;
        }
        return notices.removeFirst();
    }
}
