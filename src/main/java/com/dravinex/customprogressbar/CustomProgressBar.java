/*
 * Builds a labelled horizontal progress bar by inflating a layout into this LinearLayout and
 * driving its child views from fields. setup reads styled attributes into the fields, inflates the
 * layout, finds the children, then calls updateView. updateView pushes the values, colors, sizes
 * and visibility into the children. Each setter stores its field and calls updateView, and setters
 * that change size or visibility also request a new layout. Progress values are floats, but the
 * ProgressBar receives them as whole tenths, and the bar's height is applied in onMeasure.
 */
package com.dravinex.customprogressbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class CustomProgressBar extends LinearLayout
{
	private int minTextColor;
	/**
	 * Also colors the two balance labels in updateView; progressTextColor likewise colors both
	 * achieved labels.
	 */
	private int maxTextColor;
	private int progressTextColor;
	private int progressColor;
	private int progressBackgroundColor;
	/**
	 * Pixel values: getDimension converts from the attribute's unit, and updateView applies them
	 * with COMPLEX_UNIT_PX so they are not scaled a second time.
	 */
	float minTextSize;
	float maxTextSize;
	float progressTextSize;
	/**
	 * Read only in onMeasure, so a change takes effect only after a new layout pass.
	 */
	float progressBarHeight;
	float cornerradius;
	/**
	 * Kept in the caller's units with fractions; the ProgressBar gets these as tenths through
	 * getIntFromFloat, so the ratio between the two is kept.
	 */
	float currentProgress;
	float maxProgress;
	boolean hideMinText;
	boolean hideMaxText;
	boolean hideProgressText;
	ProgressBar progressBar;
	TextView minTextView;
	TextView maxTextView;
	TextView progressTextView;
	TextView achivedTextView;
	TextView achivedDateTextView;
	TextView balanceTextView;
	TextView balanceTextTextView;
	ImageView cuppedIt;
	/**
	 * Empty means no date is shown. updateView calls equalsIgnoreCase on it, so it must not be
	 * null.
	 */
	String achivedDate = "";

	/**
	 * With no attributes, setup gives every attribute its default.
	 */
	public CustomProgressBar(Context context)
	{
		super(context);
		setup(context, null);
	}

	public CustomProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setup(context, attrs);
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setup(context, attrs);
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);
		setup(context, attrs);
	}

	/**
	 * Attributes must be read before updateView runs, and the child views must be found before it
	 * runs, because updateView dereferences every one of them.
	 */
	private void setup(Context context, AttributeSet attrs)
	{
		setAttributes(context, attrs);
		removeAllViews();
		// Passing this as the root attaches the inflated children directly to this layout, which
		// makes the findViewById calls below possible.
		LayoutInflater.from(context).inflate(R.layout.customprogressbar, this);
		minTextView = (TextView) findViewById(R.id.min_text_view);
		maxTextView = (TextView) findViewById(R.id.max_text_view);
		progressTextView = (TextView) findViewById(R.id.current_progress_text_view);
		achivedTextView = (TextView) findViewById(R.id.achived);
		achivedDateTextView = (TextView) findViewById(R.id.achivedDate);
		balanceTextView = (TextView) findViewById(R.id.balance_text_view);
		balanceTextTextView = (TextView) findViewById(R.id.bal_text_text_view);
		cuppedIt = (ImageView) findViewById(R.id.cupped_it);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		updateView();
		invalidate();
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		updateView();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The cast requires the progress bar's parent in the inflated layout to be a
		// RelativeLayout. Any other parent type fails here.
		RelativeLayout.LayoutParams params =
				(RelativeLayout.LayoutParams) progressBar.getLayoutParams();
		// The height is set before super.onMeasure so that this pass measures with it. The cast
		// truncates, so a height of 24.7 px becomes 24.
		params.height = (int) progressBarHeight;
		progressBar.setLayoutParams(params);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void setAttributes(Context context, AttributeSet attrs)
	{
		// With null attrs, as from the one-argument constructor, every getter below returns its
		// default.
		TypedArray typedArray =
				context.getTheme().obtainStyledAttributes(attrs,
						R.styleable.CustomProgressBar, 0, 0);
		try
		{
			minTextColor =
					typedArray.getColor(R.styleable.CustomProgressBar_cpb_minTextColor,
							Color.BLACK);
			maxTextColor =
					typedArray.getColor(R.styleable.CustomProgressBar_cpb_maxTextColor,
							Color.BLACK);
			progressTextColor =
					typedArray.getColor(R.styleable.CustomProgressBar_cpb_progressTextColor,
							Color.BLACK);
			progressColor =
					typedArray.getColor(R.styleable.CustomProgressBar_cpb_progressColor,
							Color.RED);
			progressBackgroundColor =
					typedArray.getColor(R.styleable.CustomProgressBar_cpb_progressBackgroundColor,
							Color.LTGRAY);
			minTextSize =
					typedArray.getDimension(R.styleable.CustomProgressBar_cpb_minTextSize,
							dpToPx(12));
			maxTextSize =
					typedArray.getDimension(R.styleable.CustomProgressBar_cpb_maxTextSize,
							dpToPx(12));
			progressTextSize =
					typedArray.getDimension(R.styleable.CustomProgressBar_cpb_progressTextSize,
							dpToPx(12));
			progressBarHeight =
					typedArray.getDimension(R.styleable.CustomProgressBar_cpb_progressHeight,
							dpToPx(24));
			cornerradius =
					typedArray.getDimension(R.styleable.CustomProgressBar_cpb_cornerRadius,
							dpToPx(0));
			// Both values default to 0. The balance is then 0, so updateView hides the balance
			// labels and shows cuppedIt until the values are set.
			currentProgress =
					typedArray.getFloat(R.styleable.CustomProgressBar_cpb_progress, 0);
			maxProgress =
					typedArray.getFloat(R.styleable.CustomProgressBar_cpb_maxProgress, 0);
			hideMinText =
					typedArray.getBoolean(R.styleable.CustomProgressBar_cpb_hideMinText, false);
			hideMaxText =
					typedArray.getBoolean(R.styleable.CustomProgressBar_cpb_hideMaxText, false);
			hideProgressText =
					typedArray.getBoolean(R.styleable.CustomProgressBar_cpb_hideProgressText,
							false);
		}
		finally
		{
			// Recycled in finally, so the TypedArray is released even if a getter throws.
			typedArray.recycle();
		}
	}

	private int dpToPx(int dp)
	{
		// Uses the screen's density bucket, e.g. 12 dp at a densityDpi of 320 gives 24 px.
		float dpi = getContext().getResources().getDisplayMetrics().densityDpi;
		return Math.round((float) dp * (dpi / 160f));
	}

	public int getMinTextColor()
	{
		return minTextColor;
	}

	/**
	 * Color setters only re-apply state. Unlike the size and visibility setters, they request no
	 * new layout.
	 */
	public void setMinTextColor(int minTextColor)
	{
		this.minTextColor = minTextColor;
		updateView();
	}

	public int getMaxTextColor()
	{
		return maxTextColor;
	}

	public void setMaxTextColor(int maxTextColor)
	{
		this.maxTextColor = maxTextColor;
		updateView();
	}

	public int getProgressTextColor()
	{
		return progressTextColor;
	}

	public void setProgressTextColor(int progressTextColor)
	{
		this.progressTextColor = progressTextColor;
		updateView();
	}

	public int getProgressColor()
	{
		return progressColor;
	}

	public void setProgressColor(int progressColor)
	{
		this.progressColor = progressColor;
		updateView();
	}

	public int getProgressBackgroundColor()
	{
		return progressBackgroundColor;
	}

	public void setProgressBackgroundColor(int progressBackgroundColor)
	{

		this.progressBackgroundColor = progressBackgroundColor;
		updateView();
	}

	public float getMinTextSize()
	{
		return minTextSize;
	}

	public void setMinTextSize(float minTextSize)
	{
		// A new text size can change the label's measured size, so a new layout is requested after
		// the views are updated.
		this.minTextSize = minTextSize;
		updateView();
		invalidate();
		requestLayout();
	}

	public float getMaxTextSize()
	{
		return maxTextSize;
	}

	public void setMaxTextSize(float maxTextSize)
	{
		this.maxTextSize = maxTextSize;
		updateView();
		invalidate();
		requestLayout();
	}

	public float getProgressTextSize()
	{
		return progressTextSize;
	}

	public void setProgressTextSize(float progressTextSize)
	{
		this.progressTextSize = progressTextSize;
		updateView();
		invalidate();
		requestLayout();
	}

	public float getProgressBarHeight()
	{
		return progressBarHeight;
	}

	public void setProgressBarHeight(float progressBarHeight)
	{
		// updateView does not apply the height. The requestLayout call makes onMeasure copy it
		// into the bar's layout params.
		this.progressBarHeight = progressBarHeight;
		updateView();
		invalidate();
		requestLayout();
	}

	public float getCurrentProgress()
	{
		return currentProgress;
	}

	public void setCurrentProgress(float currentProgress)
	{
		// A value at or above maxProgress counts as reached: the balance labels hide and cuppedIt
		// shows.
		this.currentProgress = currentProgress;
		updateView();
	}

	public float getMaxProgress()
	{
		return maxProgress;
	}

	public void setMaxProgress(float maxProgress)
	{
		this.maxProgress = maxProgress;
		updateView();
		Log.d("MAX", "p: " + maxProgress);
	}

	public boolean isHideMinText()
	{
		return hideMinText;
	}

	public void setHideMinText(boolean hideMinText)
	{
		this.hideMinText = hideMinText;
		updateView();
		invalidate();
		requestLayout();
	}

	public boolean isHideMaxText()
	{
		return hideMaxText;
	}

	public void setHideMaxText(boolean hideMaxText)
	{
		this.hideMaxText = hideMaxText;
		updateView();
		invalidate();
		requestLayout();
	}

	public boolean isHideProgressText()
	{
		return hideProgressText;
	}

	public void setHideProgressText(boolean hideProgressText)
	{
		this.hideProgressText = hideProgressText;
		updateView();
		invalidate();
		requestLayout();
	}

	public ProgressBar getProgressBar()
	{
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar)
	{
		// Only the reference is swapped. Later calls to updateView and onMeasure act on the given
		// bar, which then also needs RelativeLayout.LayoutParams.
		this.progressBar = progressBar;
		invalidate();
		requestLayout();
	}

	public TextView getMinTextView()
	{
		return minTextView;
	}

	public void setMinTextView(TextView minTextView)
	{
		this.minTextView = minTextView;
		invalidate();
		requestLayout();
	}

	public TextView getMaxTextView()
	{
		return maxTextView;
	}

	public void setMaxTextView(TextView maxTextView)
	{
		this.maxTextView = maxTextView;
		invalidate();
		requestLayout();
	}

	public TextView getProgressTextView()
	{
		return progressTextView;
	}

	public void setProgressTextView(TextView progressTextView)
	{
		this.progressTextView = progressTextView;
		invalidate();
		requestLayout();
	}

	public String getAchivedDate()
	{
		return achivedDate;
	}
	public void setAchivedDate(String achivedDate)
	{
		// An empty string switches the label back to plain "Achieved" on the next update.
		this.achivedDate=achivedDate;
		updateView();
	}

	private void setProgressColors()
	{
		// The background layer has no corner radius; only the progress fill is rounded.
		Drawable backgroundDrawable = new ColorDrawable(progressBackgroundColor);
		// A gradient of two equal colors draws a solid fill, and as a GradientDrawable it can take
		// a corner radius.
		Drawable progressDrawable =
				new GradientDrawable(Orientation.BOTTOM_TOP, new int[]
				{ progressColor, progressColor });

		((GradientDrawable) progressDrawable).setCornerRadius(cornerradius);

		// ProgressBar sets this layer's level from progress/max. The ScaleDrawable then clips the
		// width from the left, and the -1 leaves the height unscaled.
		Drawable progress = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1, -1);

		LayerDrawable drawable =
				new LayerDrawable(new Drawable[]
				{ backgroundDrawable, progress });

		// ProgressBar looks its layers up by these ids, so the order and ids must match the array
		// above.
		drawable.setId(0, android.R.id.background);
		drawable.setId(1, android.R.id.progress);

		// New drawables are built on every updateView call, so a color or radius change shows on
		// the next update.
		progressBar.setProgressDrawable(drawable);
	}

	private void updateView()
	{
		// US symbols force '.' as the separator. "#.#" gives at most one decimal, so 12.34 shows
		// as "12.3" and 5.0 shows as "5".
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		NumberFormat formatter = new DecimalFormat("#.#", otherSymbols);
		// Both values go through the same tenths conversion; max 50 and current 12.5 become 500
		// and 125, so the bar is one quarter full.
		progressBar.setMax(getIntFromFloat(maxProgress));
		progressBar.setProgress(getIntFromFloat(currentProgress));
		// With max 50 and current 12.5, the balance is 37.5 and is shown. With current 60, the
		// balance is -10, so the "0" branch hides it.
		float bal = maxProgress - currentProgress;
		if (bal <= 0)
		{
			balanceTextView.setText("0");
			balanceTextView.setVisibility(View.GONE);
			balanceTextTextView.setVisibility(View.GONE);
			cuppedIt.setVisibility(View.VISIBLE);
		}
		else
		{
			balanceTextView.setText("" + formatter.format(bal));
			balanceTextView.setVisibility(View.VISIBLE);
			balanceTextTextView.setVisibility(View.VISIBLE);
			cuppedIt.setVisibility(View.GONE);
		}
		// The date sits in its own view; only the lead-in text changes with whether a date is set.
		achivedDateTextView.setText(achivedDate);
		if(achivedDate.equalsIgnoreCase(""))
			achivedTextView.setText("Achieved");
		else
			achivedTextView.setText("Achieved till ");
		// updateView never sets minTextView's text, so that label keeps whatever text the layout
		// gives it.
		progressTextView.setText("" + formatter.format(currentProgress));
		maxTextView.setText("" + formatter.format(maxProgress));

		setProgressColors();

		// The balance labels follow the max label's color and size, and both achieved labels
		// follow the progress label's.
		minTextView.setTextColor(minTextColor);
		maxTextView.setTextColor(maxTextColor);
		balanceTextTextView.setTextColor(maxTextColor);
		balanceTextView.setTextColor(maxTextColor);
		progressTextView.setTextColor(progressTextColor);
		achivedTextView.setTextColor(progressTextColor);
		achivedDateTextView.setTextColor(progressTextColor);

		minTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
		maxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
		balanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
		balanceTextTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
		progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressTextSize);
		achivedDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressTextSize);
		achivedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressTextSize);

		// INVISIBLE keeps the text's space in the layout.
		minTextView.setVisibility(hideMinText ? View.INVISIBLE : View.VISIBLE);
		maxTextView.setVisibility(hideMaxText ? View.INVISIBLE : View.VISIBLE);
		progressTextView.setVisibility(hideProgressText ? View.INVISIBLE : View.VISIBLE);
	}

	// Converts a value to tenths (one decimal place) so the progress bar can show fractions
	private int getIntFromFloat(float variable)
	{
		// Locale.ENGLISH keeps '.' as the separator so that replace removes it. For example, 12.34
		// formats as "12.3" and becomes 123, and -1.5 becomes -15. A value whose tenths exceed the
		// int range makes parseInt throw NumberFormatException.
		return Integer.parseInt(String.format(Locale.ENGLISH, "%.1f", variable).replace(".", ""));
	}

}
