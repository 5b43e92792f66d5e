/*
 * Callback for the Done action of a friend picker popup, passing the popup, the chosen friends'
 * names and ids, and the SelectFriendsFor value.
 */
package com.melvatia.showmygoal.interfaces;

import android.widget.PopupWindow;

import com.melvatia.showmygoal.activities.AddHabitActivity;

import java.util.List;

public interface FriendsSelectListener {
    public void onDoneClicked(PopupWindow popupWindow, List<String> friendNames, List<String> friendIds, AddHabitActivity.SelectFriendsFor selectFriendsFor);
}
