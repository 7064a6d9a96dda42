/*
 * No-op implementation of GcsApi: the void methods do nothing, the boolean methods return false,
 * and the Intent methods return null. Callers get "not handled", "not in show mode" or "no result"
 * and fall back to their own behaviour.
 */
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

public class GcsApiEmptyImpl implements GcsApi
{
	/**
	 * 메인화면 실행 시
	 */
	@Override
	public void initView(Activity activity)
	{
		
	}

	/**
	 * 오버플로우 메뉴 처리 시
	 */
	@Override
	public void preparePopupMenu(Activity activity, Menu menu)
	{
		
	}

	/*
	 * 오버플로우 메뉴 아이템 선택해서 처리해야 할 때 호출됩니다.
	 */
	@Override
	public boolean menuItemClicked(Activity activity, int itemId, Object item)
	{
		// False tells the caller the item was not consumed, so its default menu handling runs.
		return false;
	}

	@Override
	public void beginShowMode(Activity activity)
	{
		
	}

	@Override
	public boolean isShowMode()
	{
		// Always false, so callers never treat the document as being in show mode.
		return false;
	}

	/**
	 * endRunnable is not invoked here.
	 */
	@Override
	public void endShowMode(Activity activity, Runnable endRunnable)
	{
		
	}

	@Override
	public void updateSaveAsActivity(ViewGroup saveAsActionBar)
	{
		
	}

	@Override
	public Intent showSelectPathActivity(Intent intent)
	{
		// A null result means no replacement intent is supplied.
		return null;
	}

	@Override
	public Intent showCloudSelectPathActivity(FragmentActivity activity, String sourcePath)
	{
		return null;
	}

	@Override
	public void save(Intent i, MainActivity context, int reqcode)
	{
		
	}

	@Override
	public void saveAs(Intent i, FileSaveDialog dialog, int reqcode)
	{
		
	}
	
	@Override
	public void openCloudFile(Activity context, Bundle params)
	{
		
	}
	
	/**
	 * AppEvent 받아서 처리되는 것들
	 */
	@Override
	public void handleAppEvent(@NonNull AppEvent appEvent)
	{
		
	}

    @Override
    public boolean handleActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data)
    {
		// False leaves the activity result to the caller's own handling.
		return false;
    }

}
