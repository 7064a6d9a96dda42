/*
 * A mutable holder of a lifecycle state code. The order comparisons rely on the numbers CREATED
 * (0) through DESTORYED (5), with UNKNOWN (-1) placed before all of them.
 */
package com.nhn.android.baseapi;

public class ControlState {
	
	public static final int CREATED = 0;
	public static final int STARTED = 1;
	public static final int RESUMED = 2;
	public static final int PAUSED = 3;
	public static final int STOPPED = 4;
	public static final int DESTORYED = 5;
	
	static final int PARAM_NORMAL = 100;
	static final int PARAM_ERROR = 101;
	
	public static final int UNKNOWN = -1;
	
	public ControlState(int nInitialState)	 {
		mState = nInitialState;
	}
	
	public int mState = UNKNOWN;
	public int mParam = UNKNOWN;
	public Object mObjParam = null;

	public boolean equeal(int nState) {
		if (mState == nState) {
			return true;
		}
		return false;
	}
	
	/**
	 * Strict less-than, so a state of PAUSED (3) is before STOPPED (4) but not before PAUSED.
	 * isBeforState below behaves the same.
	 */
	public boolean isBeforeState(int nState) {
		if (mState < nState) {
			return true;
		}
		return false;
	}
	
	public boolean isBeforState(int nState) {
		if (mState < nState) {
			return true;
		}
		return false;
	}	

	/**
	 * Ignores both arguments, so mParam and mObjParam keep their values.
	 */
	public void setParam(int nParam, Object objParam) {

	}

	public void set(int nState) {
		mState = nState;
	}

	public int getState() {
		return mState;
	}

}
