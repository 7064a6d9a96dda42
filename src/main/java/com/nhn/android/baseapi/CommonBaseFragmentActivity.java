/*
 * Base FragmentActivity that reports lifecycle counts to AppActiveChecker, records the simple
 * names of resumed activities in a bounded static stack, and forwards resume, pause, destroy,
 * activity results and the back key to an optional StateController. onCreate and onDestroy move a
 * static count of created activities, while onResume and onPause move a static count of running
 * ones. The pause check is posted to the decor view from either onPause or onStop, chosen by
 * SystemInfo flags, so it runs after the current callback returns. In AppDetailReport's report
 * mode, the volume and menu keys end the report, save a screenshot or send the log.
 */
package com.nhn.android.baseapi;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nhn.android.guitookit.AutoViewMapper;
import com.nhn.android.log.Logger;
import com.nhn.android.system.AppActiveChecker;
import com.nhn.android.system.AppDetailReport;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.android.system.SystemInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Stack;

public class CommonBaseFragmentActivity extends FragmentActivity {
	
	/**
	 * Static, so it is shared by every subclass: it goes up in each onCreate and down in each
	 * onDestroy, and its value is handed to AppActiveChecker.
	 */
	protected static int mActivityCount=0;
	/**
	 * Holds at most 12 simple class names, with the oldest at index 0 and the newest on top.
	 */
	public static final Stack<String> sResumedStack = new Stack<String>();
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void pushToResumedList(String sActive) {
		if (sActive == null) {
			return;
		}
		// A name equal to the current top is not pushed again, so resuming A, A gives one entry
		// while A, B, A gives three.
		if (sResumedStack.isEmpty() == false) {
			String sTop = sResumedStack.peek();
			if (sActive.equals(sTop) == true) {
				return;
			}
		}
		sResumedStack.push(sActive);
		// The 13th entry evicts index 0, so the size stays at 12.
		if (sResumedStack.size()>12) {
			sResumedStack.remove(0);
		}
	}
	
	/**
	 * The controller is created lazily on the first add, and its add also posts a resume to the
	 * children.
	 */
	public void addToStateController(StateControllable object) {
		if (mStateController == null) {
			mStateController = new StateController();
		}		
		mStateController.add(object);
	}
	
	public StateController getStateController() {
		return mStateController;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivityCount++;
		AppActiveChecker.start(this, mActivityCount, true);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Cleared on each resume, so the saved-state flag is only true between onSaveInstanceState
		// and the next onResume or onRestoreInstanceState.
		mIsSavedState = false;

		pushToResumedList(this.getClass().getSimpleName());
		mRunningActivityCount ++;
		super.onResume();
		
		if (mStateController != null) {
			mStateController.onResume();
		}
		
		AppActiveChecker.resume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		mRunningActivityCount --;

		// This condition and the one in onStop are exact opposites, so each pause and stop cycle
		// posts the pause check exactly once.
		if (SystemInfo.isNaverWebView() == false && SystemInfo.useLifeCycleCallbacks() == false) {
			getWindow().getDecorView().post(mPauseCheckRunnable);
		}
		super.onPause();
		
		if (mStateController != null) {
			mStateController.onPause();
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		if (SystemInfo.isNaverWebView()==true||SystemInfo.useLifeCycleCallbacks()==true) {
			getWindow().getDecorView().post(mPauseCheckRunnable);
		}
	}

	/**
	 * An empty hook that runs right after AppActiveChecker.pause inside the posted pause check.
	 */
	protected void restartTimerCheck() {
		
		
		
	}

	final Runnable mPauseCheckRunnable = new Runnable() {
		@Override
		public void run() {

			AppActiveChecker.pause(getApplicationContext());
			
			restartTimerCheck();
		}
    };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mStateController != null) {
			mStateController.onDestroy();
		}
		
		// The count drops after the controller is torn down; the posted runnable reads the static
		// value when it runs, not the value at post time.
		mActivityCount--;
		getWindow().getDecorView().post(mDestroyCheckRunnable);
	}

	final Runnable mDestroyCheckRunnable = new Runnable() {
		@Override
		public void run() {
			AppActiveChecker.destroy(getApplicationContext(), mActivityCount);
		}
    };
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mStateController != null) {
			mStateController.onActivityResult(requestCode, resultCode, data);
		}		
		
	}
	/**
     * 키가 눌렸다가 떨어졌을 때
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On back, the controller is told first and its result is ignored; the subclass hook then
        // decides whether the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(mStateController != null) {
        		mStateController.onBackKeyPressed();
        	}
        	
            if (onBackKeyPressed())
                return true;
        }
        boolean result = true;
        // Any exception from super.onKeyUp is printed, and the key then counts as handled (true).
        try {
        	result = super.onKeyUp(keyCode, event);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
    }
    
    /**
     * Activity 내부에서 사용할 key를 가로채며 보고싶으면 아래 함수 override 하면 됨
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 버튼을 잡아 놓음
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (AppDetailReport.mIsReportMode) AppDetailReport.finish(getApplicationContext());
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (AppDetailReport.mIsReportMode) {
                try {
                    if (AppDetailReport.captureScreenToFile(getWindow().getDecorView()) == true) {
                        Toast.makeText(getApplicationContext(), "Screen shot just saved ...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (AppDetailReport.mIsReportMode) {
                Toast.makeText(getApplicationContext(), "C/S Reporting...", Toast.LENGTH_SHORT).show();
                AppDetailReport.reportLog(getApplicationContext());
            }
        }

        // Every key, including the report-mode ones above, still goes to super.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 상속받는 class 들이 백버튼 클릭시 처리할 부분
     */
    protected boolean onBackKeyPressed() {
        return false;
    }

    protected boolean mIsSavedState = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mIsSavedState = true;

        // Called after super has saved, to mark the fragment manager as not saved again.
        invokeFragmentManagerNoteStateNotSaved();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // state out check
        mIsSavedState = false;
    }
    /**
     * fragment state change invalidation flag 를 풀어 주기 위한 것
     */
    private void invokeFragmentManagerNoteStateNotSaved() {
        // Walks up the superclasses to the one whose simple name is "Activity", reads its
        // mFragments field and invokes noteStateNotSaved on that object. Any exception on the way
        // is logged, and the manager is left as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Class<?> cls = getClass();
                do {
                    cls = cls.getSuperclass();
                } while (!"Activity".equals(cls.getSimpleName()));
                Field fragmentMgrField = cls.getDeclaredField("mFragments");
                fragmentMgrField.setAccessible(true);

                Object fragmentMgr = fragmentMgrField.get(this);
                cls = fragmentMgr.getClass();

                // getDeclaredMethod finds only a method declared on the object's exact runtime
                // class, not an inherited one.
                Method noteStateNotSavedMethod = cls.getDeclaredMethod("noteStateNotSaved");
                noteStateNotSavedMethod.invoke(fragmentMgr);
                Logger.d("DLOutState", "Successful call for noteStateNotSaved!!!");
            } catch (Exception ex) {
                Logger.e("DLOutState", "Exception on workaround FM.noteStateNotSaved", ex);
            }
        }
    }

    /**
     * Goes up in onResume and down in onPause for every instance; nothing in this class reads it.
     */
    public static int mRunningActivityCount = 0;

    protected boolean mIsLowMemory = false;

    protected StateController mStateController = null;
	public CommonBaseFragmentActivity() {
		super();
	}

	/**
	 * activity 에 정의된 아래 id 를 가지고 있는 style view를 inflate 해 준다.
	 */
	public View inflateViewMaps(int layoutResId) {
		// The inflated layout is appended to the decor view, and mapping then runs over the fields
		// declared on the decor view's class.
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		
		return AutoViewMapper.inflateViewMaps(this, decorView, layoutResId);
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to RuntimePermissions after the framework's own handling.
        RuntimePermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
