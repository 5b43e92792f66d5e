// Stand-in for BottomBar (com.roughike.bottombar), not served by any registry:
// told when a tab other than the current one becomes selected.
package com.roughike.bottombar;

import androidx.annotation.IdRes;

public interface OnTabSelectListener {

    /** tabId is the id resource of the tab element in the tab XML. */
    void onTabSelected(@IdRes int tabId);
}
