/*
 * Reports how many items are selected, together with their id list.
 */
package com.melvatia.showmygoal.interfaces;

import java.util.List;

public interface OnSelectedCountChangeListener {
    public void onSelected(int selectedCount, List<String> uniqueIdList);
}
