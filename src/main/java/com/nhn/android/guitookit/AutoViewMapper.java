/*
 * Static helpers that fill @DefineView fields by reflection with views found under a ViewGroup,
 * resolving a zero id from the field name through an Activity's resources. One mappingViews form
 * reads fields from the ViewGroup's own class and sets them on it; the other reads them from a
 * separate target object. Unlike the fragment and activity mappers, there is no exact-type check
 * first: a failed assignment is caught and logged. The inflateViewMaps overloads inflate a layout
 * and then run one of the mapping forms.
 */
package com.nhn.android.guitookit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.log.Logger;

import java.lang.reflect.Field;

public class AutoViewMapper {
	
	public AutoViewMapper() {
		
	}

	
	// 상위객체가 부모가 없는 Activity일 경우이므로
	// Activity를 넣어주어야 됨
	public static void mappingViews(Object activity , ViewGroup view) {
    	
    	Class<?> classOfView = view.getClass();
    	Field[] declaredfields = classOfView.getDeclaredFields();
    	
    	for (Field field : declaredfields) {
    		
    		DefineView annotationView = field.getAnnotation(DefineView.class);
    		if (annotationView != null) {
    			int nid = annotationView.id();

    				if (nid == 0) {
    					// The cast only happens for a zero id, so a non-Activity argument works as
    					// long as every annotated id is explicit.
    					Activity currentActivity = (Activity) activity;
	    				String szFieldName = field.getName();
	    				// get id by string 
	    				nid = currentActivity.getResources().getIdentifier(szFieldName, "id", currentActivity.getPackageName() );
    				}
    				
    				if (nid != 0) {
	    				View targetView = view.findViewById(nid);
	    				if (targetView != null) {
	    					try {
	    						field.setAccessible(true);
	    						// A view whose type does not fit the field makes set throw; the
	    						// error is logged and the field keeps its old value.
	    						field.set(view, targetView);
	    					} catch (Exception e) {
	    						Logger.e("Inject", field.getName() +","+nid+","+targetView); 
	    					}
	    					
						}
    				}
    		}
    	}
  	}
	
	
	public static void mappingViews(Activity activity, Object obj , ViewGroup view) {
    	
    	Class<?> classOfObj = obj.getClass();
    	Field[] declaredfields = classOfObj.getDeclaredFields();
    	
    	for (Field field : declaredfields) {
    		
    		DefineView annotationView = field.getAnnotation(DefineView.class);
    		if (annotationView != null) {
    			int nid = annotationView.id();

    				// With a null activity, fields with a zero id stay unresolved and are skipped.
    				if (nid == 0 && activity != null) {
	    				String szFieldName = field.getName();
	    				// get id by string 
	    				nid = activity.getResources().getIdentifier(szFieldName, "id", activity.getPackageName() );
    				}
    				
    				if (nid != 0) {
	    				// findViewById searches the given view and its descendants, including the
	    				// view itself.
	    				View targetView = view.findViewById(nid);
	    				if (targetView != null) {
	    					try {
	    						field.setAccessible(true);
	    						field.set(obj, targetView);
	    					} catch (Exception e) {
	    						Logger.e("Inject", field.getName() +","+nid+","+targetView); 
	    					}
	    					
						}
    				}
    		}
    	}
  	}
	public static View inflateViewMaps(Context context, ViewGroup parent,int layoutID) {

		// Inflated without a parent, so default layout parameters apply when it is added. Mapping
		// then covers the parent's class, not the inflated view's.
		View v = LayoutInflater.from(context).inflate(layoutID, null);
		parent.addView(v);
		mappingViews(context, parent);
	
		return v;
	}

	
	public static View inflateViewMaps(Context context, Object container , int layoutID) {

		// The layout root must be a ViewGroup and the context an Activity, because of the casts.
		// The result is not attached, so the caller has to add it.
		ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(layoutID,
				null);
		mappingViews((Activity) context, container, v);
	
		return v;
	}

	/**
	 * Callbacks for creating a view from a context, with or without XML attributes.
	 */
	public interface ViewCtor {
		View onCreateView(Context context);

		View onCreateView(Context context, AttributeSet attrs);
	}
}
