/*
 * Callbacks for an item's add-progress button and for taps on its card, both keyed by position.
 */
package com.melvatia.showmygoal.interfaces;

public interface OnAddProgressClickedListener {
    public void addClicked(int position);

    public void cardClicked(int position);
}
