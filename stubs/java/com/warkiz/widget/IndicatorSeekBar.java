// Stand-in for IndicatorSeekBar (com.warkiz.widget), not served by any registry:
// a seek bar between a min and a max with the current value shown above the thumb.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A framework SeekBar with a value label above its thumb. The range and the start value come from
 * app:isb_min, app:isb_max and app:isb_progress (defaults 0, 100, min); app:isb_progress_value_float
 * makes the steps a tenth instead of one. Every change of the value is reported to the
 * OnSeekChangeListener.
 */
public class IndicatorSeekBar extends LinearLayout {

    private final SeekBar seekBar;
    private final TextView indicator;
    private final boolean floatMode;
    private final int scale;
    private float min;
    private float max;
    private float value;
    private boolean quiet;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float start;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar, 0, 0);
        try {
            min = a.getFloat(R.styleable.IndicatorSeekBar_isb_min, 0f);
            max = Math.max(min, a.getFloat(R.styleable.IndicatorSeekBar_isb_max, 100f));
            start = a.getFloat(R.styleable.IndicatorSeekBar_isb_progress, min);
            floatMode = a.getBoolean(R.styleable.IndicatorSeekBar_isb_progress_value_float, false);
        } finally {
            a.recycle();
        }
        scale = floatMode ? 10 : 1;

        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        value = clamp(start);
        applyRange();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int steps, boolean fromUser) {
                if (quiet) {
                    return;
                }
                value = valueOfSteps(steps);
                showValue();
                report();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the top of the range (not below the min); the value is kept inside it, unreported. */
    public void setMax(float max) {
        this.max = Math.max(min, max);
        value = clamp(value);
        applyRange();
    }

    /** Moves the thumb; a change of value is reported. */
    public void setProgress(float progress) {
        seekBar.setProgress(stepsOf(clamp(progress)));
    }

    /** The value rounded to a whole number. */
    public int getProgress() {
        return Math.round(value);
    }

    /** The value, with one decimal place in float mode. */
    public float getProgressFloat() {
        return floatMode ? Math.round(value * 10f) / 10f : value;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        placeIndicator();
    }

    private void report() {
        if (listener == null) {
            return;
        }
        SeekParams params = new SeekParams();
        params.progress = getProgress();
        params.progressFloat = getProgressFloat();
        listener.onSeeking(params);
    }

    /** Puts the range and the value into the inner SeekBar without reporting. */
    private void applyRange() {
        quiet = true;
        try {
            seekBar.setMax(Math.round((max - min) * scale));
            seekBar.setProgress(stepsOf(value));
        } finally {
            quiet = false;
        }
        value = valueOfSteps(seekBar.getProgress());
        showValue();
    }

    private void showValue() {
        indicator.setText(floatMode ? String.valueOf(getProgressFloat()) : String.valueOf(getProgress()));
        placeIndicator();
    }

    /** Centres the label over the thumb, kept inside the view. */
    private void placeIndicator() {
        int width = seekBar.getWidth();
        if (width == 0) {
            return;
        }
        int track = width - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        float fraction = seekBar.getMax() == 0 ? 0f : seekBar.getProgress() / (float) seekBar.getMax();
        float centre = seekBar.getLeft() + seekBar.getPaddingLeft() + track * fraction;
        float left = centre - indicator.getWidth() / 2f;
        left = Math.max(0f, Math.min(left, getWidth() - indicator.getWidth()));
        indicator.setTranslationX(left - indicator.getLeft());
    }

    private float clamp(float v) {
        return Math.max(min, Math.min(max, v));
    }

    private int stepsOf(float v) {
        return Math.round((v - min) * scale);
    }

    private float valueOfSteps(int steps) {
        return steps >= seekBar.getMax() ? max : min + steps / (float) scale;
    }
}
