// Stand-in for MultiToggleButton (com.singhdd.multitogglebutton), not served by any registry:
// a row of exclusive text buttons, the first one chosen at start.
package com.singhdd.multitogglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One button per label of the string-array in app:mtb_options (two default labels without it).
 * Exactly one is chosen, drawn filled with the theme's colorAccent; the others are outlined. Tapping
 * a button chooses it and reports its position to the OnValueChangedListener.
 */
public class MultiStateToggleButton extends ToggleButton {

    private static final String[] DEFAULT_LABELS = {"Option 1", "Option 2"};

    private final List<TextView> buttons = new ArrayList<>();
    private int selectedColor;
    private int value;

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CharSequence[] labels = null;
        selectedColor = themeColor(androidx.appcompat.R.attr.colorAccent,
                themeColor(android.R.attr.colorAccent, 0xFF3F51B5));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateToggleButton, 0, 0);
        try {
            labels = a.getTextArray(R.styleable.MultiStateToggleButton_mtb_options);
        } finally {
            a.recycle();
        }
        if (labels == null || labels.length == 0) {
            labels = DEFAULT_LABELS;
        }
        for (int i = 0; i < labels.length; i++) {
            addButton(labels[i], i);
        }
        refresh();
    }

    /** The position of the chosen button (0 until another is chosen). */
    public int getValue() {
        return value;
    }

    /** Chooses the button at the position and reports it, as a tap would. */
    public void setValue(int position) {
        if (position < 0 || position >= buttons.size()) {
            throw new IndexOutOfBoundsException("No choice at position " + position);
        }
        value = position;
        refresh();
        notifyValueChanged(position);
    }

    private void addButton(CharSequence label, final int position) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setMaxLines(2);
        int padding = dp(8);
        button.setPadding(padding, padding, padding, padding);
        button.setMinHeight(dp(40));
        button.setClickable(true);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(position);
            }
        });
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        buttons.add(button);
    }

    /** Fills the chosen button and outlines the others. */
    private void refresh() {
        for (int i = 0; i < buttons.size(); i++) {
            TextView button = buttons.get(i);
            boolean chosen = i == value;
            GradientDrawable face = new GradientDrawable();
            face.setCornerRadius(dp(4));
            face.setStroke(dp(1), selectedColor);
            face.setColor(chosen ? selectedColor : 0x00000000);
            button.setBackground(face);
            button.setTextColor(chosen ? 0xFFFFFFFF : selectedColor);
            button.setSelected(chosen);
        }
    }

    private int themeColor(int attr, int fallback) {
        TypedValue typed = new TypedValue();
        if (getContext().getTheme().resolveAttribute(attr, typed, true)
                && typed.type >= TypedValue.TYPE_FIRST_COLOR_INT && typed.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return typed.data;
        }
        return fallback;
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
