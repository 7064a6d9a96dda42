package com.quatenix.office;

import com.quatenix.office.gcs.GcsApiEmptyImpl;

/**
 * TODO : 아래 값들을 설정해주세요.
 */
@SuppressWarnings( {"ALL", "PointlessBooleanExpression"} )
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.naver.quatenix.office";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "naver";
    public final static String VERSION_NAME = "1.2.7";
    public final static String VERSION_EXTENTION = "_170718_02";
    public final static String BRANCH = "office_170630";
    public final static int REVISION = 0;
    public final static int VERSION_CODE = 127;

    // NELO
    public final static String NELO_PRJ_ID_REAL = "YOUR_NELO_PROJECT_ID";
    public final static String NELO_PRJ_ID_DEBUG = "YOUR_NELO_PROJECT_ID_DEV";

    // NOTICE
    public final static String NOTICE_APPCODE = "YOUR_NOTICE_APPCODE";

    public static final String LOG_CLIENT = "client://office.android";

    public static final String FORM_SERVER_ALPHA = "http://alpha.form.example";
    public static final String FORM_SERVER_REAL = "http://form.example";
    public static final String FORM_SERVER_DEBUG = "http://debug.form.example";

    public static final String CONV_LOG_SERVER_ALPHA = "alpha.convlog.example";
    public static final String CONV_LOG_SERVER_REAL = "convlog.example";

    public static final Class GCS_API_IMPL = GcsApiEmptyImpl.class;
    public static final String NDRIVE_EXEC_SCHEME = "ndrive";
    public static final int TEMPLATE_DOCX = R.raw.template_naver_docx;
    public static final String DATETIME_FORMAT = "yyyy/MM/dd HH:mm";
    public static final String BUILD_DATETIME = "2017-07-18 08:50";
}
