// Stand-in for IndicatorSeekBar (com.warkiz.widget), not served by any registry:
// the value an IndicatorSeekBar reports to OnSeekChangeListener.onSeeking.
package com.warkiz.widget;

public class SeekParams {

    /** The seek bar that moved. */
    public IndicatorSeekBar seekBar;
    /** The value rounded to a whole number. */
    public int progress;
    /** The value, with one decimal place when the bar is in float mode. */
    public float progressFloat;
    /** True when the user moved the thumb. */
    public boolean fromUser;

    public SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
