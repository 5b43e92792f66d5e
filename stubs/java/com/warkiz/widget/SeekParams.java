// Stand-in for IndicatorSeekBar (com.warkiz.widget), not served by any registry:
// the value an IndicatorSeekBar reports to OnSeekChangeListener.onSeeking.
package com.warkiz.widget;

public class SeekParams {

    /** The value rounded to a whole number. */
    public int progress;
    /** The value, with one decimal place when the bar is in float mode. */
    public float progressFloat;
}
