/*
 * Callbacks for the edit and clear options of a check-in item, identified by position.
 */
package com.melvatia.showmygoal.interfaces;

public interface GoalCheckinOptionsListener {
    public void onEditClicked(int position);

    public void onClearClicked(int position);
}
