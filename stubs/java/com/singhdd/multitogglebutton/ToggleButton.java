// Stand-in for MultiToggleButton (com.singhdd.multitogglebutton), not served by any registry:
// the base of the toggle groups, holding the value listener.
package com.singhdd.multitogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A horizontal group of choices that reports the chosen position. */
public abstract class ToggleButton extends LinearLayout {

    /** Told the position of the choice the user picked (also when it was already picked). */
    public interface OnValueChangedListener {
        void onValueChanged(int position);
    }

    private OnValueChangedListener listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    protected void notifyValueChanged(int position) {
        if (listener != null) {
            listener.onValueChanged(position);
        }
    }
}
