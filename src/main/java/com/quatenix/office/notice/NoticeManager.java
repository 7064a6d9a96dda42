package com.quatenix.office.notice;

import android.app.Activity;

import com.quatenix.office.BuildConfig;
import com.quatenix.office.R;
import com.quatenix.office.utils.MessagePopupWindow;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Notices of the notice service for BuildConfig.NOTICE_APPCODE. A screen takes part from onCreate
 * to onDestroy; each time it resumes, a notice not yet shown goes to its listener, once.
 */
public class NoticeManager {

    public interface NewNoticeListener {
        void onNewNotice(Notice notice);
    }

    private static final Set<Activity> hosts = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static void onCreate(Activity activity) {
        hosts.add(activity);
    }

    /**
     * Asks the service for a new notice and hands it to the listener; nothing happens when there is
     * none or the screen did not take part in onCreate.
     */
    public static void onResume(Activity activity, NewNoticeListener listener) {
        if (!hosts.contains(activity)) {
            return;
        }
        Notice notice = NoticeServer.fetchNew(BuildConfig.NOTICE_APPCODE);
        if (notice != null) {
            listener.onNewNotice(notice);
        }
    }

    public static void onDestroy(Activity activity) {
        hosts.remove(activity);
    }

    /**
     * A listener that shows the notice, its title above its message, in a popup over the activity.
     */
    public static NewNoticeListener createNewNoticeViewerStarter(final Activity activity) {
        return new NewNoticeListener() {
            @Override
            public void onNewNotice(Notice notice) {
                String title = notice.getTitle();
                String message = notice.getMessage();
                if (title != null && !title.isEmpty()) {
                    message = (message == null) ? title : title + "\n\n" + message;
                }
                MessagePopupWindow popup = new MessagePopupWindow(activity);
                popup.setTitle(R.string.app_notice_title);
                popup.setMessage(message);
                popup.show();
            }
        };
    }
}
