/*
 * Callbacks for a friend-request item at a given position: opening its card, accepting, rejecting
 * or deleting it.
 */
package com.melvatia.showmygoal.interfaces;

public interface OnFriendRequestChangeListener {
    public void onCardClicked(int position);

    public void onAcceptClicked(int position);

    public void onRejectClicked(int position);

    public void onDelete(int position);
}
