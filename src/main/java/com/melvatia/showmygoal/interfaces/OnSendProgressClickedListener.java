/*
 * Callback when progress is sent for an item, with its status, percentage, description and the
 * popup to dismiss.
 */
package com.melvatia.showmygoal.interfaces;

import android.widget.PopupWindow;

public interface OnSendProgressClickedListener {
    public void sendClicked(int position, String status, float percentage, String description, PopupWindow popupWindow);

}
