package com.quatenix.office.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ListPopupWindow;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.quatenix.office.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a menu resource in a list popup at the anchor. On each show the listener prepares
 * the menu (onPreparePopupMenu), the visible items are listed, and a click hands the item's id
 * (and the MenuItem) to onItemClicked.
 */
public class CustomPopupMenu {
    private final Context context;
    private final View anchor;
    private final int styleAttr;
    private final int menuRes;
    private ActionItemListener listener;
    private int backgroundRes;
    private ListPopupWindow popup;

    public CustomPopupMenu(Context context, View anchor, int styleAttr, int menuRes) {
        this.context = context;
        this.anchor = anchor;
        this.styleAttr = styleAttr;
        this.menuRes = menuRes;
    }

    public void setListener(ActionItemListener listener) {
        this.listener = listener;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void show() {
        MenuBuilder menu = new MenuBuilder(context);
        new SupportMenuInflater(context).inflate(menuRes, menu);
        if (listener != null) {
            listener.onPreparePopupMenu(menu);
        }

        final List<MenuItem> items = new ArrayList<MenuItem>();
        List<CharSequence> titles = new ArrayList<CharSequence>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(item);
                titles.add(item.getTitle());
            }
        }
        ArrayAdapter<CharSequence> adapter =
                new ArrayAdapter<CharSequence>(context, R.layout.custom_popup_menu_item, titles);

        if (popup == null) {
            popup = new ListPopupWindow(context, null, styleAttr);
            popup.setModal(true);
        }
        popup.setAnchorView(anchor);
        if (backgroundRes != 0) {
            popup.setBackgroundDrawable(ContextCompat.getDrawable(context, backgroundRes));
        }
        popup.setAdapter(adapter);
        popup.setContentWidth(measureWidth(adapter));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                MenuItem item = items.get(position);
                if (listener != null) {
                    listener.onItemClicked(item.getItemId(), item);
                }
            }
        });
        popup.show();
    }

    public void hide() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private int measureWidth(ArrayAdapter<CharSequence> adapter) {
        ViewGroup parent = new FrameLayout(context);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = 0;
        View view = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            view = adapter.getView(i, view, parent);
            view.measure(spec, spec);
            width = Math.max(width, view.getMeasuredWidth());
        }
        return width;
    }
}
