// Stand-in for StepperIndicator (com.rakshakhegde.stepperindicator), not served by any registry:
// a row of numbered step circles joined by lines, with the current step highlighted.
package com.rakshakhegde.stepperindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws app:stpi_stepCount circles (default 2) numbered from 1. Steps before the current one are
 * filled with app:stpi_indicatorColor, the current one is filled and ringed, later ones are outlined
 * in app:stpi_circleColor. The line between two steps takes the indicator colour once the first of
 * them is done.
 */
public class StepperIndicator extends View {

    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pendingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int stepCount;
    private int currentStep;

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        int indicatorColor = themeColor(androidx.appcompat.R.attr.colorAccent,
                themeColor(android.R.attr.colorAccent, 0xFF3F51B5));
        int circleColor = 0xFFB3B3B3;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StepperIndicator, 0, 0);
        try {
            stepCount = Math.max(1, a.getInt(R.styleable.StepperIndicator_stpi_stepCount, 2));
            indicatorColor = a.getColor(R.styleable.StepperIndicator_stpi_indicatorColor, indicatorColor);
            circleColor = a.getColor(R.styleable.StepperIndicator_stpi_circleColor, circleColor);
        } finally {
            a.recycle();
        }
        donePaint.setColor(indicatorColor);
        donePaint.setStrokeWidth(dp(2));
        pendingPaint.setColor(circleColor);
        pendingPaint.setStrokeWidth(dp(2));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** Marks the step (0-based) as current; stepCount means every step is done. */
    public void setCurrentStep(int step) {
        if (step < 0 || step > stepCount) {
            throw new IllegalArgumentException("Invalid step " + step + " for " + stepCount + " steps");
        }
        currentStep = step;
        invalidate();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = dp(40) + getPaddingTop() + getPaddingBottom();
        int width = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float width = getWidth() - left - getPaddingRight();
        float top = getPaddingTop();
        float height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float slot = width / stepCount;
        float radius = Math.min(height / 2f - dp(2), slot / 3f);
        float cy = top + height / 2f;
        textPaint.setTextSize(radius);
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2f;

        for (int i = 0; i < stepCount - 1; i++) {
            float from = left + slot * (i + 0.5f) + radius;
            float to = left + slot * (i + 1.5f) - radius;
            canvas.drawLine(from, cy, to, cy, i < currentStep ? donePaint : pendingPaint);
        }
        for (int i = 0; i < stepCount; i++) {
            float cx = left + slot * (i + 0.5f);
            String number = String.valueOf(i + 1);
            if (i <= currentStep) {
                donePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, i == currentStep ? radius * 0.8f : radius, donePaint);
                if (i == currentStep) {
                    donePaint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(cx, cy, radius, donePaint);
                }
                textPaint.setColor(0xFFFFFFFF);
            } else {
                pendingPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, radius, pendingPaint);
                textPaint.setColor(pendingPaint.getColor());
            }
            canvas.drawText(number, cx, cy - textOffset, textPaint);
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
