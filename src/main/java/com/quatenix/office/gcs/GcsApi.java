package com.quatenix.office.gcs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.ViewGroup;

import com.quatenix.office.FileSaveDialog;
import com.quatenix.office.MainActivity;
import com.quatenix.office.appevent.AppEvent;

/**
 * Per-build hooks. GcsApiEmptyImpl gives the no-op defaults, so callers get null from the Intent
 * methods and false from the boolean ones.
 */
public interface GcsApi
{
	/**
	 * 여기에 적힌 함수들은 gcs 패키지에서 개별적으로 정의한 동작들입니다.
	 * gcs 패키지에서 빈 메서드를 만드세요		 
	 */
	
	/**
	 * 메인화면 실행 시
	 * @param activity 메인 액티비티 
	 */
	void initView(Activity activity);
	
	/**
	 * 오버플로우 메뉴 생성될때 메뉴 처리 시
	 * @param activity 메인 액티비티
	 * @param menu menu object
	 */
	void preparePopupMenu(Activity activity, Menu menu);
	
	/*
	 * 오버플로우 메뉴 아이템 선택해서 처리해야 할 때 호출됩니다.
	 * 
	 * @param itemId 해당 아이템
	 * @return 처리를 한 경우 = true, 처리를 하지 않은 경우= false.
	 */
	boolean menuItemClicked(Activity activity, int itemId, Object item);
	
	/*
	 * 공유모드 전환 시, readonly로 전환할때의 조건.
	 */
	void beginShowMode(Activity activity);
	
	/*
	 * 공유모드일경우, 해당 함수를 호출 시 현재의 공유모드라면 true 반환 
	 */
	boolean isShowMode();
	
	/**
	 * 공유 모드 해제하는 함수. readonly로 전환할때의 조건.
	 * @param activity MainActivity
	 * @param endRunnable 끝나고 처리해야 할 것들.
	 */
	void endShowMode(Activity activity, Runnable endRunnable);
	
	/**
	 * 돌아가기 or 저장하기 버튼이 들어간 뷰를 받아서 처리하는 함수.
	 * @param saveAsActionBar : SaveAsActionBar 를 포함한 root
	 */
	void updateSaveAsActivity(ViewGroup saveAsActionBar);
	
	/**
	 * 저장하기, 다른이름 저장하기 시 처리해야 하는것.
	 */
    Intent showSelectPathActivity(Intent intent);
	
    /**
     * May return null, as the empty implementation does, so check the result before starting it.
     */
    Intent showCloudSelectPathActivity(FragmentActivity activity, String sourcePath);
    
	void save(Intent i, MainActivity context, int reqcode);
	
	/**
	 * 다른이름 저장하기 처리. 
	 */
	void saveAs(Intent i, FileSaveDialog dialog, int reqcode);
	
	void openCloudFile(Activity context, Bundle params);
	
	/**
	 * AppEvent 받아서 처리되는 것들
	 */
	void handleAppEvent(@NonNull AppEvent appEvent);
	
	/**
	 * Returns whether the result was handled, like menuItemClicked. The empty implementation
	 * always returns false.
	 */
	boolean handleActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data);
	
}
