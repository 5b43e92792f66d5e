/*
 * Single callback for a date popup's Done action, carrying status text, the current DateStatus,
 * comments, the popup and the item position.
 */
package com.melvatia.showmygoal.interfaces;

import android.widget.PopupWindow;

import com.melvatia.showmygoal.Helper;

public interface OnDateClickedListener {
    public void onDoneSelected(String status, Helper.DateStatus currentStatus, String comments, PopupWindow popupWindow, int position);

}
