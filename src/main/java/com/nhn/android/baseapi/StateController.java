/*
 * Keeps an ordered list of StateControllable children, with no duplicates by equals, and fans
 * lifecycle events out to them. Each child's ControlState is used to skip a resume or pause it has
 * already had. Because it is itself a StateControllable, controllers can nest. mViewList only
 * exists after the first add; every event method except onDestroy iterates it without a null
 * check.
 */
package com.nhn.android.baseapi;

import android.content.Intent;
import android.os.Handler;

import com.nhn.android.guitookit.AutoFragment;
import com.nhn.android.guitookit.AutoViewActivity;

import java.util.Vector;

public class StateController implements StateControllable {

	public StateController getController(Object o) {

		if (o instanceof AutoFragment) {


		} else if(o instanceof AutoViewActivity) {


		}

		return null;
	}

	protected Vector<StateControllable> mViewList = null;
	/**
	 * new Handler() binds to the Looper of the thread that builds the controller, so the posted
	 * resumes run on that thread.
	 */
	Handler mHandler = new Handler();
	public boolean add(StateControllable object) {
		if (mViewList == null) {
			mViewList = new Vector<StateControllable>();
		}
		// A child already present by equals is rejected with false, and no resume is posted.
		for(StateControllable c:mViewList) {
			if(c.equals(object)) {
				return false;

			}
		}

		mViewList.add(object);
		
		// Resumes all children on the next handler turn, not only the new one; children already
		// RESUMED are skipped there.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onResume();
				
			}
		});

		return true;
	}


	public void remove(StateControllable object) {
		mViewList.remove(object);

	}


	/**
	 * Starts as UNKNOWN, and nothing in this class changes it.
	 */
	ControlState mState = new ControlState(ControlState.UNKNOWN);
	@Override
	public boolean init() {

		return false;
	}

	@Override
	public void onResume() {
		for(StateControllable item:mViewList) {
			if (item == null) {
				continue;
			}
			// The state is set to RESUMED before the child's callback, so a nested resume does not
			// call it twice.
			if (item.getState().equeal(ControlState.RESUMED) == false) {
				item.getState().set(ControlState.RESUMED);
				item.onResume();
			}

		}


	}

	@Override
	public void onPause() {
		for(StateControllable item:mViewList) {
			// Only RESUMED children are paused; a child that is still CREATED or UNKNOWN gets no
			// onPause.
			if (item.getState().equeal(ControlState.RESUMED) == true) {
				item.onPause();
				item.getState().set(ControlState.PAUSED);
			}
		}
	}

	@Override
	public boolean onBackKeyPressed() {
		// The first child that returns true ends the loop, so later children never see the key.
		for(StateControllable item:mViewList) {
			if(item.onBackKeyPressed()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onDestroy() {

		if (mViewList != null) {

			for(StateControllable item:mViewList) {
				item.onDestroy();
				item.getState().set(ControlState.DESTORYED);
			}
			if (mViewList != null) {
				mViewList.clear();
			}
			
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every child gets the result, and the return value is false whatever they return.
		for(StateControllable item:mViewList) {
			item.onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}


	@Override
	public void finish() {
		
	}

	@Override
	public ControlState getState() {
		return mState;
	}
}
