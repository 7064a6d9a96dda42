package com.quatenix.office.utils;

import com.quatenix.office.BuildConfig;

/**
 * Answers which flavor (BuildConfig.FLAVOR) and which build type (BuildConfig.BUILD_TYPE) this
 * build is.
 */
public class ConfigUtil {
    public static boolean isNaver() {
        return "naver".equals(BuildConfig.FLAVOR);
    }

    public static boolean isWorks() {
        return "works".equals(BuildConfig.FLAVOR);
    }

    public static boolean isNCS() {
        return "ncs".equals(BuildConfig.FLAVOR);
    }

    public static boolean isQuatenix() {
        return "quatenix".equals(BuildConfig.FLAVOR);
    }

    public static boolean isQuatenixAll() {
        return "quatenixAll".equals(BuildConfig.FLAVOR);
    }

    public static boolean isNaverOrWorksOrNCS() {
        return isNaver() || isWorks() || isNCS();
    }

    public static boolean isDebug() {
        return "debug".equals(BuildConfig.BUILD_TYPE);
    }

    public static boolean isPreview() {
        return "preview".equals(BuildConfig.BUILD_TYPE);
    }

    public static boolean isRelease() {
        return "release".equals(BuildConfig.BUILD_TYPE);
    }
}
