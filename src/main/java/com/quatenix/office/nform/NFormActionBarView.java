/*
 * Action bar that, on attach, gives every ImageButton and TextView descendant one click handler.
 * The overflow and dev buttons open popup menus, and any other click is forwarded to the hosting
 * Activity cast to ActionItemListener. setMode shows either the normal bar or the save-as bar and
 * picks the visible image buttons from the mode and readOnly. setReadOnly reapplies the stored
 * mode so visibility follows the new flag.
 */
package com.quatenix.office.nform;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quatenix.office.R;
import com.quatenix.office.utils.ActionItemListener;
import com.quatenix.office.utils.CustomPopupMenu;
import com.quatenix.office.utils.Util;

public class NFormActionBarView extends FrameLayout implements View.OnClickListener
{
	public static final int MODE_UNKNOWN = 0;
	public static final int MODE_SUMMARY = 1;
	public static final int MODE_EDIT = 2;
	public static final int MODE_PREVIEW = 3;
	public static final int MODE_SAVE_AS = 4;
	
	/**
	 * The last mode applied; setReadOnly reuses it to refresh the buttons.
	 */
	private int mode = MODE_UNKNOWN;
	private boolean readOnly = false;
	
	private CustomPopupMenu menu;

	public NFormActionBarView(Context context)
	{
		super(context);
	}

	public NFormActionBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NFormActionBarView(Context context, AttributeSet attrs,
			int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// Registration happens once per attach, so children added after this are not wired.
		registerClickListener(this);
	}

	private void registerClickListener(View v)
	{
		// Recursion goes only into ViewGroups; the doc_title TextView is wired too, so its clicks
		// reach the default branch.
		if (v instanceof ImageButton || v instanceof TextView)
		{
			v.setOnClickListener(this);
		} 
		else if (v instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) v;
			int size = vg.getChildCount();
			for (int i = 0; i < size; ++i)
			{
				View child = vg.getChildAt(i);
				registerClickListener(child);
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// Dropping the popup makes the next overflow click build a fresh one for the new window.
		menu = null;
		
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.menu_overflow:
		{
			// The overflow menu is cached and reused across clicks, while the dev menu is rebuilt
			// on every click.
			if (menu == null)
			{
				menu = new CustomPopupMenu(getContext(), v, R.attr.listPopupWindowStyle, R.menu.nform_viewer_popup_menu);
				menu.setListener(getListener());
				menu.setBackgroundRes(R.drawable.bg_overflow_menu);
			}
			
			menu.show();
			break;
		}
		
		case R.id.menu_dev:
		{
			CustomPopupMenu m = new CustomPopupMenu(getContext(), v, R.attr.listPopupWindowStyle, R.menu.nform_viewer_dev_menu);
			m.setListener(getListener());
			m.setBackgroundRes(R.drawable.bg_overflow_menu);
			m.show();
			break;
		}
		
		default:
			getListener().onItemClicked(v.getId(), v);
			break;
		}
	}
	
	public void configurationChanged(Configuration newConfig)
	{
		if (menu != null)
			menu.hide();
	}
	
	private ActionItemListener getListener()
	{
		// The cast throws ClassCastException if the host activity does not implement
		// ActionItemListener.
		Activity activity = Util.getActivity(getContext());
		return (ActionItemListener) activity;
	}
	
	public void setTitle(String newTitle)
	{
		// 문서 제목
		TextView docTitle = findViewById(R.id.doc_title);
		docTitle.setText(newTitle);
	}
	
	public void setMode(int newMode)
	{
		// The default {0} matches no button, so in read-only mode or any mode other than SUMMARY
		// or EDIT every image button after the first child is hidden.
		int[] itemIds = new int[] { 0 };
		if (readOnly == false)
		{
			switch (newMode)
			{
			case MODE_SUMMARY:
				itemIds = new int[] { 
					R.id.action_edit_item,
					0 
				};
				break;
				
			case MODE_EDIT:
				itemIds = new int[] {
					R.id.action_resultview,
					R.id.menu_overflow,
					0 
				};
				break;
			}
		}
		
		ViewGroup root = findViewById(R.id.actionbar_nform_normal);
		int size = root.getChildCount();
		// The loop starts at 1, so the first child is never toggled; for example, in editable
		// MODE_EDIT only the resultview and overflow buttons stay visible.
		for (int i = 1; i < size; ++i)
		{
			View v = root.getChildAt(i);
			if (v instanceof ImageButton)
			{
				boolean contains = containsId(itemIds, v);
				v.setVisibility(contains ? View.VISIBLE : View.GONE);
			}
		}
		
		// Save-as swaps the two bars instead of changing individual buttons.
		if (newMode == MODE_SAVE_AS)
		{
			findViewById(R.id.actionbar_nform_normal).setVisibility(View.GONE);
			findViewById(R.id.actionbar_nform_saveas).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.actionbar_nform_normal).setVisibility(View.VISIBLE);
			findViewById(R.id.actionbar_nform_saveas).setVisibility(View.GONE);
		}
		
		mode = newMode;
	}
	
	private boolean containsId(int[] itemIds, View v)
	{
		// A null array or view counts as not contained.
		if (itemIds == null || v == null)
			return false;
		
		for (int i = 0, length = itemIds.length; i < length; ++i)
		{
			if (itemIds[i] == v.getId())
				return true;
		}
		
		return false;
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public boolean isReadOnly()
	{
		return readOnly;
	}
	
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
		setMode(this.mode);
	}
}
