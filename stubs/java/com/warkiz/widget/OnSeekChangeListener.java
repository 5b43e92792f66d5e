// Stand-in for IndicatorSeekBar (com.warkiz.widget), not served by any registry:
// the listener of an IndicatorSeekBar, called on the main thread.
package com.warkiz.widget;

public interface OnSeekChangeListener {

    /** Called each time the value changes, by a drag or by setProgress. */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
