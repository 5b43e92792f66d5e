// Stand-in for BottomBar (com.roughike.bottombar), not served by any registry:
// told when the current tab is selected again.
package com.roughike.bottombar;

import androidx.annotation.IdRes;

public interface OnTabReselectListener {

    /** tabId is the id resource of the tab element in the tab XML. */
    void onTabReSelected(@IdRes int tabId);
}
