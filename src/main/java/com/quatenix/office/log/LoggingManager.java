package com.quatenix.office.log;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

import com.nhncorp.nstatlog.StatLogClientFactory;
import com.nhncorp.nstatlog.ace.Ace;
import com.nhncorp.nstatlog.ace.AceClient;
import com.nhncorp.nstatlog.ace.TimeSaveTask;
import com.quatenix.office.Logger;
import com.quatenix.office.utils.ConfigUtil;

/**
 * Static facade over the Ace stat client. Every entry point but getTimeMeasurementKey does nothing
 * unless isNaver() or isWorks() held when the class loaded.
 */
public class LoggingManager implements ACEConstants {
	
	private static final String APP_ID_NAVER = "YOUR_ACE_APP_ID_A";
	private static final String APP_ID_WORKS = "YOUR_ACE_APP_ID_B";
	
	private static final String URL_TEST = "https://127.0.0.1";
	private static final String URL_ALPHA = "https://alpha-ace.vendor.example";
	private static final String URL_REAL = "https://ace.vendor.example";
	
	/**
	 * Read once at class load, so a later config change is not seen.
	 */
	private static final boolean enableLogging = ConfigUtil.isNaver() || ConfigUtil.isWorks();

	/**
	 * Logging 초기화
	 */
	public static void appInit(Context context) {
		if (!enableLogging) return;
		
		String baseURL = "";
		// isPreview() is checked before isRelease(), so a build reporting both uses the alpha
		// endpoint. Any other build goes to the local test URL.
		if (ConfigUtil.isPreview()) {
			baseURL = URL_ALPHA;
		} else if (ConfigUtil.isRelease()) {
			baseURL = URL_REAL;
		} else {
			baseURL = URL_TEST;
		}

		String appId = "";
		if(ConfigUtil.isNaver()) {
			appId = APP_ID_NAVER;
		}
		else if(ConfigUtil.isWorks()) {
			appId = APP_ID_WORKS;
		}
		Logger.d("logging called : [%s] [%s]", appId, baseURL);
		
		// Every other method here goes through Ace.client(), so this should run first.
		StatLogClientFactory factory = new StatLogClientFactory(context, appId);
		AceClient client = factory.createAceClient(baseURL);
		Ace.init(client);
	}

	/**
	 * 문서 생성(오픈) 시 호출
	 * 
	 * @param ft
	 *            파일 타입
	 */
	public static void onCreateDocument(String ft) {
		if (!enableLogging) return;
		
		Logger.d("logging called : %s", ft);
		
		AceClient client = Ace.client();
		client.site(ft);
	}

	/**
	 * Activity가 background로 진행된 경우 호출
	 * 
	 * @param context
	 *            Activity
	 */
	public static void onPause(Activity context) {
		if (!enableLogging) return;
		
		Logger.d("logging called : %s", context.getClass().getSimpleName());
		
		// The task is built now with the current client. Posting it to the decor view runs it on
		// the UI thread after the current message.
		Runnable r = new TimeSaveTask(context, Ace.client());
		View root = context.getWindow().getDecorView();
		root.post(r);
	}

	/**
	 * Application이 background로 진행된 경우 호출
	 * 
	 * @param context
	 *            Activity
	 * @param state
	 *            상태
	 */
	public static void appTrimMemory(Context context, int state) {
		if (!enableLogging) return;
		
		Logger.d("logging called : %s %d", context.getClass().getSimpleName(), state);
		
		// Only TRIM_MEMORY_UI_HIDDEN, sent when the app's UI leaves the screen, saves the last
		// event time. Other levels are only logged.
		if (state == Application.TRIM_MEMORY_UI_HIDDEN) {
			Ace.client().saveLastEventTime();
		}
	}

	/**
	 * 사용자 액션 기록 ex) 버튼 클릭
	 * 
	 * @param screen
	 *            화면
	 * @param category
	 *            카테고리
	 * @param action
	 *            액션명
	 */
	public static void onUserAction(String screen, String category,
			String action) {
		if (!enableLogging) return;
		
		Logger.d("logging called : %s %s %s", screen, category, action);
		
		Ace.client().event(screen, category, action, null);
	}

	/**
	 * Each call yields a fresh key for the process, so concurrent timings of the same action stay
	 * apart.
	 */
	public static int getTimeMeasurementKey() {
		return TimeMeasurement.getInstance().getTimeMeasurementKey();
	}

	/**
	 * TimeMeasurement 시작 기록
	 * 
	 * @param screen
	 *            화면
	 * @param category
	 *            카테고리
	 * @param action
	 *            액션명
	 */
	public static void setStartTime(String screen, String category,
			String action, int timeMeasurementKey) {
		if (!enableLogging) return;
		
		// For "document" the screen is left out, so a timing can start on one screen and end on
		// another. Example: "document", "open", 7 gives "documentopen7". sendTiming must build
		// keys the same way.
		String key;
		if (category.equals("document")) {
			key = category + action + timeMeasurementKey;
		} else {
			key = screen + category + action + timeMeasurementKey;
		}

		// An existing start is kept, so a repeated start does not reset the clock.
		if (!TimeMeasurement.getInstance().containsKey(key)) {
			TimeMeasurement.getInstance().setStartTime(key);
		}
	}

	/**
	 * TimeMeasurement 종료 기록
	 * 
	 * @param screen
	 *            화면
	 * @param category
	 *            카테고리
	 * @param action
	 *            액션명
	 */
	public static void sendTiming(String screen, String category, String action,
			int timeMeasurementKey) {
		if (!enableLogging) return;
		
		Logger.d("logging called : %s %s %s %d", screen, category, action, timeMeasurementKey);
		
		String key;
		if (category.equals("document")) {
			key = category + action + timeMeasurementKey;
		} else {
			key = screen + category + action + timeMeasurementKey;
		}
		
		// -1 means no matching start. getDuration removes the start, so each start is reported at
		// most once.
		long duration = TimeMeasurement.getInstance().getDuration(key);
		if (duration >= 0) {
			// Client exceptions are swallowed so timing never breaks the caller.
			try {
				Ace.client().timing(screen, category, action, duration);
			} catch (Exception e) {
			}
		}
	}

}
