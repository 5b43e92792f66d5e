/*
 * Shows the add window's goal-options layout under a new title, for changing the amount and
 * comment of an existing entry on a fixed date. The constructor prefills both fields from the
 * given strings and hides the date picker button, and unlike the add window it makes no network
 * request. Done checks the amount and hands position, date, amount, comment and the window to the
 * same OnSendProgressClickedListener, which is left to send and dismiss.
 */
package com.melvatia.showmygoal.custom.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.melvatia.showmygoal.DecimalDigitsInputFilter;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.interfaces.OnSendProgressClickedListener;

import hirondelle.date4j.DateTime;

import java.util.Locale;

public class EditProgressPopupWindow extends PopupWindow {
    Context mContext;
    TextInputEditText progressEditText, commentEditText;
    String date = "";
    OnSendProgressClickedListener mListener;

    public EditProgressPopupWindow(Context context, OnSendProgressClickedListener listener, int pos, String dateString, String comment, String progress) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        // dateString is parsed by date4j when formatted, so it must be text date4j accepts; it is
        // normalized to "YYYY-MM-DD" for the listener and shown as "DD-MMM-YYYY" in the default
        // locale.
        DateTime d = new DateTime(dateString);
        date = d.format("YYYY-MM-DD");
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_goal_options, null);
        setContentView(contentView);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

        TextView dateTextView = contentView.findViewById(R.id.goal_date_text_view), title = contentView
                .findViewById(R.id.title_text_view);
        title.setText("Edit Progress");
        dateTextView.setText(d.format("DD-MMM-YYYY", Locale.getDefault()));

        AppCompatButton doneButton = contentView.findViewById(R.id.goal_button_done),
                cancelButton = contentView.findViewById(R.id.goal_button_cancel), selectDateButton = contentView.findViewById(R.id.goal_date_select_button);
        progressEditText = contentView.findViewById(R.id.goal_progress_edit_text);
        progressEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(1)});
        commentEditText = contentView.findViewById(R.id.goal_comments_edit_text);
        // The prefilled text is parsed only when Done is pressed, so an unparsable value triggers
        // the field error at that point.
        progressEditText.setText(progress);
        commentEditText.setText(comment);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float progress;
                try {
                    progress = Float.parseFloat(progressEditText.getText().toString());
                } catch (NumberFormatException e) {
                    // an empty field or a lone "." is no amount: the window stays open
                    progressEditText.setError("Please check this field");
                    return;
                }
                // pos lets the listener match this edit to its list entry; the window stays open
                // until the listener dismisses it.
                mListener.sendClicked(pos, date, progress, commentEditText.getText().toString(),
                        EditProgressPopupWindow.this);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The date of an existing entry cannot be changed
        selectDateButton.setVisibility(View.GONE);

        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        update();
    }

    public void show(View rootView) {
        // Anchored at the top of rootView and sized to match its parent, so, like the add window,
        // it covers the window.
        showAtLocation(rootView, Gravity.TOP, 0, 0);
    }

}
