/*
 * Shows a compact drop-down under a tapped day that offers one-tap outcomes, each reported to
 * OnDateStatusChangeListener at once rather than collected for a Done step. Success, fail and skip
 * call their listener method and then record the choice in dateStatus, while empty and comments
 * only call the listener. For a date later than now the four outcome buttons are disabled and
 * comments stays usable. show places the popup below the tapped view and slides the arrow marker
 * across to it.
 */
package com.melvatia.showmygoal.custom.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.interfaces.OnDateStatusChangeListener;

import java.util.Date;

import mehdi.sakout.fancybuttons.FancyButton;

public class DateQuickOptionsPopupWindow extends PopupWindow {
    /**
     * Starts EMPTY and is updated only after the listener call returns, so a listener reading it
     * still sees the earlier value; the empty button never changes it.
     */
    Helper.DateStatus dateStatus = Helper.DateStatus.EMPTY;
    Context mContext;
    OnDateStatusChangeListener listener;
    Date date;
    View anchorView;

    public DateQuickOptionsPopupWindow(Context context, OnDateStatusChangeListener listener, Date date) {
        super(context);
        this.mContext = context;
        this.listener = listener;
        this.date = date;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_date_options_quick,
                null);
        setContentView(contentView);
        // Wraps its content in height, unlike the full-screen option windows, so it can sit under
        // the tapped view as a drop-down.
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        FancyButton successButton = contentView.findViewById(R.id.button_success), failButton =
                contentView.findViewById(R.id.button_fail), skipButton =
                contentView.findViewById(R.id.button_skip), emptyButton = contentView.findViewById(R.id.button_empty);

        if (date.after(new Date())) {
            successButton.setEnabled(false);
            failButton.setEnabled(false);
            skipButton.setEnabled(false);
            emptyButton.setEnabled(false);
        }

        FancyButton commentsButton = contentView.findViewById(R.id.comments_button);
        anchorView = contentView.findViewById(R.id.anchor_view);

        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        update();

        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSuccessSelected(date, DateQuickOptionsPopupWindow.this);
                dateStatus = Helper.DateStatus.SUCCESS;
            }
        });
        failButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFailSelected(date, DateQuickOptionsPopupWindow.this);
                dateStatus = Helper.DateStatus.FAIL;
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSkipSelected(date, DateQuickOptionsPopupWindow.this);
                dateStatus = Helper.DateStatus.SKIP;
            }
        });
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEmptySelected(date, DateQuickOptionsPopupWindow.this);
            }
        });
        commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCommentsClicked(date, DateQuickOptionsPopupWindow.this);
            }
        });
    }

    public void show(View rootView) {
        showAsDropDown(rootView);
        // Moves the pointer arrow under the centre of the anchor view
        anchorView.setX(rootView.getX() + rootView.getWidth() / 2 + Helper.dpToPx(mContext, 7));
    }
}
