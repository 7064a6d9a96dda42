/*
 * Maps the start screen and the URL share screen to StartRecentActivity and UrlShareActivity.
 */
package com.quatenix.office;

import com.quatenix.office.urlshare.UrlShareActivity;

public class VariantUtil {
    public static Class<?> getStartScreenActivityClass() {
        return StartRecentActivity.class;
    }

    public static Class<?> getUrlShareActivityClass() {
        return UrlShareActivity.class;
    }
}
