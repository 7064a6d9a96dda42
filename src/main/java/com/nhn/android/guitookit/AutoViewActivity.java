/*
 * An Activity base that, when setViewMaps is called, fills its own @DefineView fields from views
 * already in its content. It also keeps an optional StateController for child StateControllables.
 * setViewMaps has to run after setContentView because lookup goes through findViewById. The
 * setContentView overrides only delegate to super.
 */
package com.nhn.android.guitookit;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.baseapi.StateControllable;
import com.nhn.android.baseapi.StateController;
import com.nhn.android.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AutoViewActivity extends Activity {

	public boolean mAutoView = true;

	/**
	 * Scans only the fields declared on the runtime class, not inherited ones; a non-Activity
	 * argument returns at once.
	 */
	private static void mappingViews(Object object) {

    	if (object instanceof Activity == false) {
    		return;
    	}
    	Activity activity = (Activity)object;
    	
    	Class<?> activityClass = activity.getClass();
    	Field[] declaredfields = activityClass.getDeclaredFields();
    	for (Field field : declaredfields) {
    		
    		DefineView annotationView = field.getAnnotation(DefineView.class);
    		if (annotationView != null) {
    			int nid = annotationView.id();
    			
    			// find field view
				if (nid == 0) {
    				String szFieldName = field.getName();
    				// get id by string
    				nid = activity.getResources().getIdentifier(szFieldName, "id", activity.getPackageName() );
				}
				if (nid != 0) {
    				View targetView = activity.findViewById(nid);
    				if (targetView != null) {

    					// The assignment needs the view's class to equal the field type exactly; a
    					// subtype does not qualify.
    					if(targetView.getClass() == field.getType() ) {

    						try {
    							field.setAccessible(true);
    							field.set(object, targetView);
	    					} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
    					}
    					// Logged even when the type check skipped the assignment.
    					Logger.i("Inject", field.getName() +","+nid+","+targetView); 
					}
				}
    			}
    		}
		
	}

	private static void NMappingViews(Object object) {
    	
    	if (object instanceof Activity == false) {
    		return;
    	}
    	Activity activity = (Activity)object;
    	
    	Class<?> activityClass = activity.getClass();
    	Method[] declaredMethods = activityClass.getDeclaredMethods();
    	for (Method method : declaredMethods) {
    		
    		DefineView annotationInject = method.getAnnotation(DefineView.class);
    		if (annotationInject != null) {
    			String tag = annotationInject.tag();
    			Logger.i("Inject", tag); 
    		}

    	}
		
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
	}

	/**
	 * Returns null.
	 */
	public View onCreateView(Context context, int resource) {
		return null;
	}

	public void setViewMaps() {
		mappingViews(this);
	}

	StateController mViewStateController = null;


	/**
	 * Returns false when an equal object is already registered.
	 */
	public boolean addStatControl(StateControllable object) {
		if (mViewStateController == null) {
			mViewStateController = new StateController();
		}
		return mViewStateController.add(object);
	}

	/**
	 * Throws NullPointerException if addStatControl has never created the controller.
	 */
	public void removeStateControl(StateControllable object) {
		mViewStateController.remove(object);
	}

}
