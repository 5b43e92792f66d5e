/*
 * Accept and reject callbacks for a request item, identified by its position.
 */
package com.melvatia.showmygoal.interfaces;

public interface OnRequestOptionsClickedListener {
    public void onAcceptClicked(int position);
    public void onRejectClicked(int position);
}
