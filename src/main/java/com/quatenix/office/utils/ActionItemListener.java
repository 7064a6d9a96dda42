package com.quatenix.office.utils;

import android.view.Menu;

/**
 * Receives the items of a CustomPopupMenu: the menu before it is shown, then the clicked item's
 * id.
 */
public interface ActionItemListener {
    void onItemClicked(int itemId, Object data);

    void onPreparePopupMenu(Menu menu);
}
