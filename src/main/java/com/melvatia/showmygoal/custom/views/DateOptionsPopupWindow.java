/*
 * Shows a full-screen popup for setting the outcome of one day (success, fail or skip) plus an
 * optional comment. Two constructors build the same layout for two callers. One reports back
 * through OnDateClickedListener with the date string and a list position. The other reports
 * through OnDateStatusChangeListener with a Date and disables the outcome buttons for future
 * dates. In both, the status buttons only change dateStatus and move the gray highlight; nothing
 * is reported until Done sends the current dateStatus and comment, while Empty reports at once.
 */
package com.melvatia.showmygoal.custom.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatButton;

import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.interfaces.OnDateClickedListener;
import com.melvatia.showmygoal.interfaces.OnDateStatusChangeListener;

import java.util.Date;

import mehdi.sakout.fancybuttons.FancyButton;

public class DateOptionsPopupWindow extends PopupWindow {
    /**
     * Stays ONLYCOMMENT when the incoming status is not "0", "1" or "2" and no status button is
     * pressed, so Done then reports a comment with no outcome.
     */
    Helper.DateStatus dateStatus = Helper.DateStatus.ONLYCOMMENT;
    Context mContext;
    /**
     * Set only by the Date-based constructor; the string-based one uses its OnDateClickedListener
     * as a captured parameter, leaving this field and date null.
     */
    OnDateStatusChangeListener listener;
    Date date;

    /**
     * Builds the popup for a date given as text and a list position; status uses "0" success, "1"
     * fail, "2" skip, and comment prefills the box. No future-date check is made here.
     */
    public DateOptionsPopupWindow(Context context, OnDateClickedListener listener, String dateString, int position, String status, String comment) {
        super(context);
        this.mContext = context;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_date_options, null);
        setContentView(contentView);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

        FancyButton successButton = contentView.findViewById(R.id.button_success), failButton =
                contentView.findViewById(R.id.button_fail), skipButton =
                contentView.findViewById(R.id.button_skip), emptyButton = contentView.findViewById(R.id.button_empty);
        AppCompatButton commentsButton = contentView.findViewById(R.id.comments_button), doneButton =
                contentView.findViewById(R.id.button_done);
        View commentsLayout = contentView.findViewById(R.id.comments_layout);
        EditText commentEditText = contentView.findViewById(R.id.comments_edit_text);

        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        update();

        // Status codes: "0" success, "1" fail, "2" skip
        if (status.equalsIgnoreCase("0")) {
            // Preselects the stored outcome: exactly one of the three buttons gets the gray
            // background and the other two are cleared. A status such as "" or "3" matches no
            // branch and keeps the layout's own backgrounds; a null status throws here.
            dateStatus = Helper.DateStatus.SUCCESS;
            successButton.setBackgroundColor(mContext.getResources().getColor(R.color.button_gray_bg));
            failButton.setBackgroundColor(Color.TRANSPARENT);
            skipButton.setBackgroundColor(Color.TRANSPARENT);
            Log.d("DateOptions", "SUCCESS");
        } else if (status.equalsIgnoreCase("1")) {
            Log.d("DateOptions", "FAIL");
            dateStatus = Helper.DateStatus.FAIL;
            failButton.setBackgroundColor(mContext.getResources().getColor(R.color.button_gray_bg));
            successButton.setBackgroundColor(Color.TRANSPARENT);
            skipButton.setBackgroundColor(Color.TRANSPARENT);
        } else if (status.equalsIgnoreCase("2")) {
            Log.d("DateOptions", "SKIP");
            dateStatus = Helper.DateStatus.SKIP;
            skipButton.setBackgroundColor(mContext.getResources().getColor(R.color.button_gray_bg));
            failButton.setBackgroundColor(Color.TRANSPARENT);
            successButton.setBackgroundColor(Color.TRANSPARENT);
        }
        commentEditText.setText(comment);

        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each status button keeps the same invariant, that dateStatus matches the one
                // gray button; the choice is held locally until Done.
                dateStatus = Helper.DateStatus.SUCCESS;
                successButton.setBackgroundColor(mContext.getResources().getColor(R.color.button_gray_bg));
                failButton.setBackgroundColor(Color.TRANSPARENT);
                skipButton.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        failButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateStatus = Helper.DateStatus.FAIL;
                failButton.setBackgroundColor(mContext.getResources().getColor(R.color.button_gray_bg));
                successButton.setBackgroundColor(Color.TRANSPARENT);
                skipButton.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateStatus = Helper.DateStatus.SKIP;
                skipButton.setBackgroundColor(mContext.getResources().getColor(R.color.button_gray_bg));
                failButton.setBackgroundColor(Color.TRANSPARENT);
                successButton.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports EMPTY with an empty comment straight away, so any typed comment and any
                // status selection are dropped.
                listener.onDoneSelected(dateString, Helper.DateStatus.EMPTY, "", DateOptionsPopupWindow.this,
                        position);
            }
        });
        commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text stays in commentEditText whatever happens to the box's visibility, so
                // Done always sends it.
                Helper.toogleVisibility(commentsLayout);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = commentEditText.getText().toString();
                // Passes the window and position so the caller can update its list entry and
                // dismiss the popup; no handler in this class calls dismiss.
                listener.onDoneSelected(dateString, dateStatus, comment, DateOptionsPopupWindow.this,
                        position);
            }
        });
    }

    /**
     * Builds the popup for a Date; unlike the string-based constructor, it keeps listener and date
     * in fields and disables the outcome buttons for future dates.
     */
    public DateOptionsPopupWindow(Context context, OnDateStatusChangeListener listener, Date date, String
            status, String comment) {
        super(context);
        Log.d("DateOptions", "HERE");
        this.mContext = context;
        this.listener = listener;
        this.date = date;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_date_options, null);
        setContentView(contentView);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

        FancyButton successButton = contentView.findViewById(R.id.button_success), failButton =
                contentView.findViewById(R.id.button_fail), skipButton =
                contentView.findViewById(R.id.button_skip), emptyButton = contentView.findViewById(R.id.button_empty);
        AppCompatButton commentsButton = contentView.findViewById(R.id.comments_button), doneButton =
                contentView.findViewById(R.id.button_done);
        View commentsLayout = contentView.findViewById(R.id.comments_layout);
        EditText commentEditText = contentView.findViewById(R.id.comments_edit_text);


        // Date.after compares full instants with the current moment, so today's midnight counts as
        // past and stays editable, while tomorrow's midnight disables the four outcome buttons.
        // Done and Comments stay enabled so a comment can still be saved, and disabled buttons
        // deliver no clicks, so their listeners below never fire.
        if (date.after(new Date())) {
            successButton.setEnabled(false);
            failButton.setEnabled(false);
            skipButton.setEnabled(false);
            emptyButton.setEnabled(false);
            Log.d("DateOptions", "Disablinjg");
        }

        if (status.equalsIgnoreCase("0")) {
            dateStatus = Helper.DateStatus.SUCCESS;
            successButton.setBackgroundColor(mContext.getResources().getColor(R.color.button_gray_bg));
            failButton.setBackgroundColor(Color.TRANSPARENT);
            skipButton.setBackgroundColor(Color.TRANSPARENT);
            // Done is enabled explicitly only when a stored outcome exists; for any other status
            // its enabled state comes from the layout.
            doneButton.setEnabled(true);
            Log.d("DateOptions", "SUCCESS");
        } else if (status.equalsIgnoreCase("1")) {
            dateStatus = Helper.DateStatus.FAIL;
            failButton.setBackgroundColor(mContext.getResources().getColor(R.color.button_gray_bg));
            successButton.setBackgroundColor(Color.TRANSPARENT);
            skipButton.setBackgroundColor(Color.TRANSPARENT);
            doneButton.setEnabled(true);
            Log.d("DateOptions", "FAIL");
        } else if (status.equalsIgnoreCase("2")) {
            dateStatus = Helper.DateStatus.SKIP;
            skipButton.setBackgroundColor(mContext.getResources().getColor(R.color.button_gray_bg));
            failButton.setBackgroundColor(Color.TRANSPARENT);
            successButton.setBackgroundColor(Color.TRANSPARENT);
            doneButton.setEnabled(true);
            Log.d("DateOptions", "SKIP");
        }
        commentEditText.setText(comment);


        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        update();

        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateStatus = Helper.DateStatus.SUCCESS;
                successButton.setBackgroundColor(mContext.getResources().getColor(R.color.button_gray_bg));
                failButton.setBackgroundColor(Color.TRANSPARENT);
                skipButton.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        failButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateStatus = Helper.DateStatus.FAIL;
                failButton.setBackgroundColor(mContext.getResources().getColor(R.color.button_gray_bg));
                successButton.setBackgroundColor(Color.TRANSPARENT);
                skipButton.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateStatus = Helper.DateStatus.SKIP;
                skipButton.setBackgroundColor(mContext.getResources().getColor(R.color.button_gray_bg));
                failButton.setBackgroundColor(Color.TRANSPARENT);
                successButton.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the day through onEmptySelected, rather than by sending EMPTY through
                // onDoneSelected as the string-based constructor does.
                listener.onEmptySelected(date, DateOptionsPopupWindow.this);
            }
        });
        commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.toogleVisibility(commentsLayout);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = commentEditText.getText().toString();
                // Sends the Date itself, with no position, together with the current dateStatus,
                // which is ONLYCOMMENT if nothing was selected or preset.
                listener.onDoneSelected(date, dateStatus, comment, DateOptionsPopupWindow.this);
            }
        });
    }

    /**
     * Anchored at the top of rootView and sized to match its parent in both directions, so the
     * popup covers the window.
     */
    public void show(View rootView) {
        showAtLocation(rootView, Gravity.TOP, 0, 0);
    }
}
