// Stand-in for FancyButtons (mehdi.sakout.fancybuttons), not served by any registry:
// a button with a rounded, coloured face whose colour setBackgroundColor changes.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * A Button without the platform button style. Unless the layout gives android:background, its face
 * is drawn from app:fb_defaultColor (pressed: app:fb_focusColor, disabled: app:fb_disabledColor),
 * app:fb_radius, app:fb_borderColor and app:fb_borderWidth. A disabled FancyButton ignores clicks,
 * including performClick().
 */
public class FancyButton extends Button {

    private static final int DEFAULT_COLOR = 0xFF5577BD;

    private GradientDrawable normalFace;
    private GradientDrawable pressedFace;
    private boolean focusColorGiven;

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            setPadding(dp(16), dp(10), dp(16), dp(10));
        }
        boolean layoutBackground = getBackground() != null;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyButton, 0, 0);
        try {
            if (!layoutBackground) {
                int color = a.getColor(R.styleable.FancyButton_fb_defaultColor, DEFAULT_COLOR);
                focusColorGiven = a.hasValue(R.styleable.FancyButton_fb_focusColor);
                int focusColor = a.getColor(R.styleable.FancyButton_fb_focusColor, pressedColorOf(color));
                int disabledColor = a.getColor(R.styleable.FancyButton_fb_disabledColor, 0x1F000000);
                float radius = a.getDimension(R.styleable.FancyButton_fb_radius, 0f);
                int borderColor = a.getColor(R.styleable.FancyButton_fb_borderColor, Color.TRANSPARENT);
                int borderWidth = a.getDimensionPixelSize(R.styleable.FancyButton_fb_borderWidth, 0);
                normalFace = face(color, radius, borderWidth, borderColor);
                pressedFace = face(focusColor, radius, borderWidth, borderColor);
                GradientDrawable disabledFace = face(disabledColor, radius, borderWidth, borderColor);
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[] {-android.R.attr.state_enabled}, disabledFace);
                states.addState(new int[] {android.R.attr.state_pressed}, pressedFace);
                states.addState(new int[] {android.R.attr.state_focused}, pressedFace);
                states.addState(new int[0], normalFace);
                setBackground(states);
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Recolours the face, keeping its corners and border; the pressed face follows unless
     * app:fb_focusColor was given.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (normalFace == null) {
            super.setBackgroundColor(color);
            return;
        }
        normalFace.setColor(color);
        if (!focusColorGiven) {
            pressedFace.setColor(pressedColorOf(color));
        }
        invalidate();
    }

    @Override
    public boolean performClick() {
        return isEnabled() && super.performClick();
    }

    private static GradientDrawable face(int color, float radius, int borderWidth, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        if (borderWidth > 0) {
            drawable.setStroke(borderWidth, borderColor);
        }
        return drawable;
    }

    /** A darker shade for the pressed face; a light grey for a transparent face. */
    private static int pressedColorOf(int color) {
        if (Color.alpha(color) == 0) {
            return 0x22000000;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
