/*
 * Shows a full-screen popup for logging a progress amount and a comment against one goal on one
 * date, which defaults to today. The constructor inflates the shared goal-options layout, wires
 * the buttons, then calls getDetails. getDetails posts the goal id and the current date string and
 * fills both fields from any check-in the server returns. Picking another date rewrites the date
 * field and calls getDetails again, so the fields follow the server's entry for the shown date.
 * Done hands position, date, amount, comment and the window itself to the listener, which is left
 * to send and dismiss.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.textfield.TextInputEditText;
import com.melvatia.showmygoal.DecimalDigitsInputFilter;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.interfaces.OnSendProgressClickedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import hirondelle.date4j.DateTime;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProgressPopupWindow extends PopupWindow {
    Context mContext;
    TextInputEditText progressEditText, commentEditText;
    int goalId;
    /**
     * Held as date4j "YYYY-MM-DD" text; it is both the goal_date sent by getDetails and the date
     * passed to sendClicked, so it must be set before either runs.
     */
    String date = "";
    OnSendProgressClickedListener mListener;

    public AddProgressPopupWindow(int goalId, Context context, OnSendProgressClickedListener listener, int pos) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        this.goalId = goalId;
        // Today is taken in the device's default time zone, and the same value later seeds the
        // date picker's initial selection.
        DateTime today = DateTime.today(TimeZone.getDefault());
        date = today.format("YYYY-MM-DD");
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_goal_options, null);
        setContentView(contentView);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

        TextView dateTextView = contentView.findViewById(R.id.goal_date_text_view);
        dateTextView.setText(today.format("DD-MMM-YYYY", Locale.getDefault()));

        AppCompatButton doneButton = contentView.findViewById(R.id.goal_button_done),
                cancelButton = contentView.findViewById(R.id.goal_button_cancel), selectDateButton = contentView.findViewById(R.id.goal_date_select_button);
        progressEditText = contentView.findViewById(R.id.goal_progress_edit_text);
        progressEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(1)});
        commentEditText = contentView.findViewById(R.id.goal_comments_edit_text);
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
                // The window itself is passed so the listener can dismiss it after sending;
                // nothing in this handler dismisses it.
                mListener.sendClicked(pos, date, progress, commentEditText.getText().toString(), AddProgressPopupWindow.this);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        selectDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based and date4j's is one-based, so choosing
                        // March arrives as 2 and becomes month 3; this local shadows the field,
                        // hence the qualified assignment below.
                        DateTime date = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0, 0, 0);
                        AddProgressPopupWindow.this.date = date.format("YYYY-MM-DD");
                        dateTextView.setText(date.format("DD-MMM-YYYY", Locale.getDefault()));
                        getDetails();
                    }
                }, today.getYear(), today.getMonth() - 1, today.getDay());
                // The context must be an AppCompatActivity, otherwise this cast throws when the
                // date button is pressed.
                dialog.show(((AppCompatActivity) mContext).getFragmentManager(), "DATE_DIALOG");
            }
        });

        // Runs only after both edit texts are assigned and the date is set, because the response
        // callback writes into those fields.
        getDetails();

        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        update();
    }

    private void getDetails() {
        if (Helper.isConnected(mContext)) {
            Helper.showProgressDialog(mContext);
            // Without a connection no request is made and the fields keep what they held, such as
            // the previous date's values after a date change.
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/check_goal_checkin")
                    .addBodyParameter("goal_id", goalId + "")
                    .addBodyParameter("goal_date", date)
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.hideProgressDialog();
                            try {
                                // A success of 1 means a check-in exists for this goal and date,
                                // and its amount and comment are shown; any other value clears
                                // both fields so values from an earlier date do not remain. The
                                // progress dialog is hidden before parsing, so a missing key only
                                // stops the filling at that point, with the error printed.
                                if (response.getInt("success") == 1) {
                                    JSONObject goalJson = response.getJSONObject("checkin");
                                    progressEditText.setText(goalJson.getString("goal_amount"));
                                    commentEditText.setText(goalJson.getString("goal_comment"));
                                } else {
                                    progressEditText.setText("");
                                    commentEditText.setText("");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(), mContext);
                        }
                    });
        } else Helper.showInternetError(mContext);
    }

    public void show(View rootView) {
        // Anchored at the top of rootView; with the full-size width and height set above, the
        // popup covers the window.
        showAtLocation(rootView, Gravity.TOP, 0, 0);
    }
}
