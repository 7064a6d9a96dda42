package com.nhn.android.baseapi;

import android.content.Intent;

/**
 * An item that follows its owner's lifecycle through a StateController, which keeps the item's
 * ControlState and reads it through getState.
 */
public interface StateControllable {

	boolean init();

	void onResume();

	void onPause();

	/**
	 * Returns true when the item took the back key, so later items are not told.
	 */
	boolean onBackKeyPressed();

	void onDestroy();

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	void finish();

	ControlState getState();
}
