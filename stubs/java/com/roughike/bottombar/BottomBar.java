// Stand-in for BottomBar (com.roughike.bottombar), not served by any registry:
// a row of tabs read from an XML resource; the current tab is reported to the listeners.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal bar of tabs. The tabs come from the xml resource named by app:bb_tabXmlResource:
 * {@code <tabs><tab id="@+id/tab_x" icon="@drawable/..." title="..."/>...</tabs>}. Each tab is a
 * clickable TextView (icon above the title) whose view id is the tab id. Tab 0 is current at start.
 * The current tab is white (the others translucent white) on a dark background colour, else
 * colorPrimary (the others grey).
 */
public class BottomBar extends LinearLayout {

    private static final String STATE_SUPER = "superState";
    private static final String STATE_POSITION = "currentPosition";

    private final List<Integer> tabIds = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    private int currentPosition;
    private int activeColor;
    private int inactiveColor;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundColor(0xFFFFFFFF);
        }
        // tab colours: white on a dark bar, the theme's colorPrimary and grey on a light one
        if (getBackground() instanceof ColorDrawable
                && ColorUtils.calculateLuminance(((ColorDrawable) getBackground()).getColor()) < 0.5) {
            activeColor = 0xFFFFFFFF;
            inactiveColor = 0x99FFFFFF;
        } else {
            activeColor = themeColor(androidx.appcompat.R.attr.colorPrimary,
                    themeColor(android.R.attr.colorPrimary, 0xFF3F51B5));
            inactiveColor = 0x8A000000;
        }
        int tabXml;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBar, 0, 0);
        try {
            tabXml = a.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        } finally {
            a.recycle();
        }
        if (tabXml != 0) {
            readTabs(tabXml);
        }
        updateTabs();
    }

    /**
     * Sets the listener and at once reports the current tab to it (tab 0 unless another was
     * selected before).
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && !tabIds.isEmpty()) {
            listener.onTabSelected(tabIds.get(currentPosition));
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    /**
     * Makes the tab at the position current. The select listener hears of it when it was not
     * current; the reselect listener when it already was.
     */
    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= tabIds.size()) {
            throw new IndexOutOfBoundsException("Can't select tab at position " + position
                    + ": the bar has " + tabIds.size() + " tabs");
        }
        boolean reselected = position == currentPosition;
        currentPosition = position;
        updateTabs();
        int tabId = tabIds.get(position);
        if (reselected) {
            if (onTabReselectListener != null) {
                onTabReselectListener.onTabReSelected(tabId);
            }
        } else if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabId);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        state.putInt(STATE_POSITION, currentPosition);
        return state;
    }

    /** Goes back to the saved tab; only the select listener hears of it, and only if it changed. */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
        int position = bundle.getInt(STATE_POSITION, 0);
        if (position >= 0 && position < tabIds.size() && position != currentPosition) {
            selectTabAtPosition(position);
        }
    }

    private void readTabs(int xmlRes) {
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    int id = parser.getAttributeResourceValue(null, "id", View.NO_ID);
                    if (id == View.NO_ID) {
                        id = View.generateViewId();
                    }
                    int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                    String title = titleRes != 0 ? getResources().getString(titleRes)
                            : parser.getAttributeValue(null, "title");
                    int iconRes = parser.getAttributeResourceValue(null, "icon", 0);
                    addTab(id, title, iconRes);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Can't read the tab XML of the BottomBar", e);
        } finally {
            parser.close();
        }
    }

    private void addTab(int id, String title, int iconRes) {
        final int position = tabIds.size();
        TextView tab = new TextView(getContext());
        tab.setId(id);
        tab.setText(title == null ? "" : title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.setMaxLines(1);
        int padding = dp(6);
        tab.setPadding(padding, padding, padding, padding);
        tab.setMinHeight(dp(56));
        if (iconRes != 0) {
            Drawable icon = ContextCompat.getDrawable(getContext(), iconRes);
            if (icon != null) {
                tab.setCompoundDrawablesWithIntrinsicBounds(null, icon.mutate(), null, null);
                tab.setCompoundDrawablePadding(dp(2));
            }
        }
        TypedValue ripple = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true)
                && ripple.resourceId != 0) {
            tab.setBackgroundResource(ripple.resourceId);
        }
        tab.setClickable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabAtPosition(position);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        tabIds.add(id);
        tabViews.add(tab);
    }

    /** Colours the current tab with the active colour and the others with the inactive one. */
    private void updateTabs() {
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tab = tabViews.get(i);
            int color = i == currentPosition ? activeColor : inactiveColor;
            tab.setTextColor(color);
            tab.setSelected(i == currentPosition);
            Drawable icon = tab.getCompoundDrawables()[1];
            if (icon != null) {
                icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    private int themeColor(int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return fallback;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
