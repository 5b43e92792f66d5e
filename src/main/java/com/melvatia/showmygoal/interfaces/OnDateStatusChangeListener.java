/*
 * Callbacks from a date-status popup; every method receives the Date it concerns and the
 * PopupWindow so the implementer can dismiss it. Four methods pick a status, one opens comments,
 * and onDoneSelected delivers the status and comments together.
 */
package com.melvatia.showmygoal.interfaces;

import android.widget.PopupWindow;

import com.melvatia.showmygoal.Helper;

import java.util.Date;

public interface OnDateStatusChangeListener {

    public void onSkipSelected(Date date, PopupWindow popupWindow);

    public void onSuccessSelected(Date date, PopupWindow popupWindow);

    public void onFailSelected(Date date, PopupWindow popupWindow);

    public void onEmptySelected(Date date, PopupWindow popupWindow);

    public void onCommentsClicked(Date date, PopupWindow popupWindow);

    public void onDoneSelected(Date date, Helper.DateStatus status, String comments, PopupWindow popupWindow);

}
