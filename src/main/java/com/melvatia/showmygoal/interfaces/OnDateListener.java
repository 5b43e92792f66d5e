/*
 * Callbacks from a goal card identified by its position: card taps and expansion, opening
 * comments, and choosing skip, success, fail or empty status for a date given as a string.
 */
package com.melvatia.showmygoal.interfaces;

public interface OnDateListener {

    public void onCardClicked(int goalPosition);

    public void onCommentsClicked(String comments, int goalPosition);

    public void onSkipSelected(String date, int goalPosition);

    public void onSuccessSelected(String date, int goalPosition);

    public void onFailSelected(String date, int goalPosition);

    public void onEmptySelected(String date, int goalPosition);

    public void onCardExpanded(int goalPosition);
}
