/*
 * A Button whose height follows its measured width times a ratio. The ratio comes from the
 * RatioButton_ratio XML attribute, defaults to 1 (square), and can be changed at runtime through
 * setRatio.
 */
package com.melvatia.showmygoal.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.melvatia.showmygoal.R;

public class RatioButton extends Button {

    /**
     * Height-to-width factor. The single-argument constructor never reads attributes, so it keeps
     * this value of 1.
     */
    private float ratio = 1f;

    public RatioButton(Context context) {
        super(context);
    }

    public RatioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(context, attrs);
    }

    public RatioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttributes(context, attrs);
    }

    public RatioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Width from the normal measure pass is kept, and the height is forced from it. For
        // example, width 200 with ratio 0.5 gives height Math.round(100.0) = 100.
        setMeasuredDimension(width, Math.round(width * this.ratio));
    }

    /**
     * Reads the ratio from the styled attributes with no default style, and recycles the
     * TypedArray in finally even if reading fails.
     */
    private void setAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RatioButton, 0, 0);
        try {
            this.ratio = a.getFloat(R.styleable.RatioButton_ratio, 1.0f);
        } finally {
            a.recycle();
        }

        this.invalidate();
        this.requestLayout();
    }

    public float getRatio() {
        return this.ratio;
    }

    /**
     * Requests a new layout so that onMeasure recomputes the height from the new ratio.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        this.invalidate();
        this.requestLayout();
    }
}
