/*
 * Shared configuration for the NELO, LCS, nClicks and conversion-log senders: server hosts, URL
 * templates with String.format placeholders, and enable flags.
 */
package com.quatenix.office.nhn;

interface NHNConstants {
	/**
	 * Compares two equal literals, so this is always false and the production URLs are chosen.
	 */
	boolean USE_TEST_SERVER = !("release".equalsIgnoreCase("release"));
	String OS_VERSION_PREFIX = "Android";
	String URL_ENCODING = "UTF-8";

	// for NELO
	boolean IS_DEBUG = true;
	/**
	 * IS_DEBUG is true, so the NELO, LCS, nClicks and HTTP request flags are all true.
	 */
	boolean ENABLE_NELO = IS_DEBUG;
	String NELO_SERVER_ADDRESS = "logcollector.example";
	int NELO_SERVER_PORT = 10006;
	String NELO_PRJ_ID = "YOUR_NELO_PROJECT_ID";
	String NELO_TEST_PRJ_ID = "YOUR_NELO_TEST_PROJECT_ID";
	String NELO_CUSTOM_KEY = "SN_Document";

	// for LCS
	boolean ENABLE_LCS_LOGGING = IS_DEBUG;
	String LCS_HOST = "lcs.example";
	String LCS_CLIENT = "client://office.android";
	String LCS_TEST_URL = "http://test-lcs.example/m?u=%s&EOU";
	/**
	 * The %s receives the URL-encoded client string with any du and ni parameters already
	 * appended.
	 */
	String LCS_URL = "http://lcs.example/m?u=%s&EOU";
	String LCS_NAPPS_FORMAT = "nApps (%s; %s; %s; %s)";

	// for nClicks(CCS)
	boolean ENABLE_NCLICKS_LOGGING = IS_DEBUG;
	String NCLICKS_NCS_FOR_NAVER = "androidapp.office";
	String NCLICKS_NCS_FOR_WORKS = "androidapp.works_office";
	String NCLICKS_NCS_FOR_NCS = null;
	String NCLICKS_TEST_URL = "http://test-cc.example/cc?a=%s&nsc=%s";
	/**
	 * The placeholders take the click code first and then the nsc value.
	 */
	String NCLICKS_URL = "http://cc.example/cc?a=%s&nsc=%s";
	String NCLICKS_APP_FORMAT = "%s/%s(%s;%s)";
	String NCLICKS_CLIENT = "client://office.android";

	// for Conversion Log
	String SPLOG_TEST_HOST = "test-sp.example";
	String SPLOG_HOST = "sp.example";
	String CONV_LOG_TEST_SERVER = "alpha.convlog.example";
	String CONV_LOG_SERVER = "convlog.example";
	/**
	 * Ends with '?', so the first parameter is appended without '&'.
	 */
	String CONV_LOG_URL = "http://%s/mobileLog/addConvLog.cmd?";
	boolean ENABLE_SEND_HTTP_REQUEST = IS_DEBUG;

	String APPLICATION_ID = "YOUR_APPLICATION_ID";
}
