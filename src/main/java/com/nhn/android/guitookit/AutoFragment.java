/*
 * A support Fragment that can inflate a layout and fill its own @DefineView fields through
 * AutoViewMapper. It owns an optional StateController that receives its onResume, onPause and
 * onDestroy. onCreateView only marks the state CREATED and returns super's view, so subclasses
 * build their view with inflateViewMaps.
 */
package com.nhn.android.guitookit;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.baseapi.ControlState;
import com.nhn.android.baseapi.StateControllable;
import com.nhn.android.baseapi.StateController;
import com.nhn.android.log.Logger;

import java.lang.reflect.Field;

public class AutoFragment extends Fragment {
	
	/**
	 * Set once mapping finishes; nothing in this class reads it.
	 */
	boolean mViewsMapped = false;
	/**
	 * UNKNOWN until onCreateView sets CREATED; nothing here moves it further.
	 */
	ControlState mState = new ControlState(ControlState.UNKNOWN);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mState.set(ControlState.CREATED);
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public View inflateViewMaps(LayoutInflater inflater, int iResourceId) {
		// Inflated without a parent, so the caller must attach the result. The layout root must be
		// a ViewGroup because of the cast. The fragment's own annotated fields are filled from it.
		View v = inflater.inflate(iResourceId, null);
		AutoViewMapper.mappingViews(getActivity(), this, (ViewGroup) v);

		mViewsMapped = true;
		return v;
	}

	protected StateController mStateController = null;
	public AutoFragment() {
		
	}
	/**
	 * The first add creates the controller, so getStateController returns null until then.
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
	 
	/**
	 * The object must be an Activity because of the cast, and it is used only for resource
	 * lookups. Fields are taken from the ViewGroup's own runtime class and set on that view.
	 */
	protected static void mappingViews(Object object , ViewGroup view) {
    	
    	Activity activity = (Activity)object;
    	
    	Class<?> classOfView = view.getClass();
    	Field[] declaredfields = classOfView.getDeclaredFields();
    	for (Field field : declaredfields) {
    		
    		DefineView annotationView = field.getAnnotation(DefineView.class);
    		if (annotationView != null) {
    			int nid = annotationView.id();

    				// An id of 0 means the id is looked up by field name, so a field named mBtn
    				// resolves R.id.mBtn. If no such id exists getIdentifier returns 0, and the
    				// field is skipped.
    				if (nid == 0) {
	    				String szFieldName = field.getName();
	    				// get id by string
	    				nid = activity.getResources().getIdentifier(szFieldName, "id", activity.getPackageName() );
    				}
    				if (nid != 0) {
	    				View targetView = view.findViewById(nid);
	    				if (targetView != null) {

	    					// Only an exact class match is assigned, so a field typed View that
	    					// finds a Button is left unset.
	    					if(targetView.getClass() == field.getType() ) {

	    						try {
	    							field.setAccessible(true);
	    							field.set(view, targetView);
		    					} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
	    					}
	    					// Logged even when a type mismatch skipped the assignment.
	    					Logger.i("Inject", field.getName() +","+nid+","+targetView); 
						}
    				}
    			}
    		}
  	}
	@Override
	public void onResume() {
		super.onResume();
		
		if (mStateController != null) {
			mStateController.onResume();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (mStateController != null) {
			mStateController.onPause();
		}

	}
	@Override
	public void onDestroy() {
		
		// The controller is torn down before super.onDestroy, whereas onResume and onPause call
		// super first.
		if (mStateController != null) {
			mStateController.onDestroy();
		}
		
		super.onDestroy();
	}
}
