/*
 * Runs the assets step of a multi-page financial calculator. It shows one input row for each
 * earlier goal whose current value is not "0", plus a sixth row that this code never hides. In
 * each row the user types an amount, a year count and an annual rate, and text watchers on the
 * amount and year fields recompute a compounded future value on every keystroke through two helper
 * methods. Rows start hidden in onCreateView and are revealed in onActivityCreated from static
 * values in FCDataHolder, so those values must be set before this page is shown. Pressing next
 * copies every field's text back into FCDataHolder and swaps in FCPageFourFragment on the back
 * stack.
 */
package com.melvatia.showmygoal.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvatia.showmygoal.FCDataHolder;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.activities.FinancialCalcActivity;

import mehdi.sakout.fancybuttons.FancyButton;

public class FCPageThreeFragment extends Fragment {

    /**
     * Button that saves every row into FCDataHolder and opens page four; its click listener is
     * attached at the very end of onActivityCreated.
     */
    FancyButton next_button;

    /**
     * Ten input rows, two per asset group (suffix _1 and _2). Each is hidden in onCreateView and
     * shown again in onActivityCreated only when its matching FCDataHolder current value is not
     * the text "0".
     */
    LinearLayout asset1_1,asset1_2,asset2_1,asset2_2,asset3_1,asset3_2,asset4_1,
    asset4_2,asset5_1, asset5_2;
    /**
     * Header layouts paired one to one with the rows above; each is hidden and shown together with
     * its own row, so a header never appears without its row.
     */
    LinearLayout asset1_1head,asset1_2head,asset2_1head,asset2_2head,asset3_1head,asset3_2head,asset4_1head,
            asset4_2head,asset5_1head, asset5_2head;

    /**
     * Row captions: text_N labels the _1 row of group N and text_NN the _2 row, filled from
     * FCDataHolder goal names and year counts only for rows that become visible.
     */
    TextView text_1,text_11,text_2,text_22,text_3,text_33,text_4,text_44,text_5,text_55;
    /**
     * Amount fields. Each has a watcher that calls calculate_future_value with the year, rate and
     * result fields of the same group and slot.
     */
    EditText input_asset1_goal_1,input_asset1_goal_2,input_asset2_goal_1,input_asset2_goal_2,
            input_asset3_goal_1,input_asset3_goal_2,input_asset4_goal_1,input_asset4_goal_2,
            input_asset5_goal_1,input_asset5_goal_2;
    /**
     * Year count fields. Each has a watcher that calls calculate_future_value_yearchange, which
     * reads the amount from the matching goal field instead of receiving it.
     */
    EditText input_asset1_year_1,input_asset1_year_2,input_asset2_year_1,input_asset2_year_2,
            input_asset3_year_1,input_asset3_year_2, input_asset4_year_1,input_asset4_year_2,
            input_asset5_year_1,input_asset5_year_2;
    /**
     * Annual rate fields in percent, parsed as doubles so "7.5" is accepted. No watcher is
     * registered on any of them, so editing a rate alone does not refresh the result.
     */
    EditText input_asset1_roi_1,input_asset1_roi_2,input_asset2_roi_1,input_asset2_roi_2,
            input_asset3_roi_1,input_asset3_roi_2,input_asset4_roi_1,input_asset4_roi_2,
            input_asset5_roi_1,input_asset5_roi_2;
    /**
     * Computed results for the _1 rows, written only by the two calculate methods and read back as
     * text when next is pressed.
     */
    TextView input_asset1_futurevalue_1,input_asset2_futurevalue_1,input_asset3_futurevalue_1,
            input_asset4_futurevalue_1,input_asset5_futurevalue_1;
    /**
     * Results for the _2 rows; a row that is never computed keeps the text it was inflated with,
     * and that text is what gets saved.
     */
    TextView  input_asset1_futurevalue_2,input_asset2_futurevalue_2,input_asset3_futurevalue_2,
            input_asset4_futurevalue_2,input_asset5_futurevalue_2;

    /**
     * Extra row outside the ten-row scheme: its year field is filled from retirement age minus
     * current age and then disabled, so only the amount and rate are typed.
     */
    EditText input_asset6_goal_1,input_asset6_year_1,input_asset6_roi_1;
    /**
     * Result field of the extra row, disabled as output and updated by the same two calculate
     * methods.
     */
    TextView input_asset6_futurevalue_1;

    /**
     * Factory that stores the page number under the key "page" in the argument bundle, which the
     * framework keeps with the fragment when it is recreated.
     */
    public static FCPageThreeFragment newInstance(int page, boolean isnew) {

        Bundle args = new Bundle();
        args.putInt("page", page);


        FCPageThreeFragment fragment = new FCPageThreeFragment();
        fragment.setArguments(args);

        return fragment;
    }
     /**
      * Builds the view and binds every field, leaving all ten rows and their headers hidden;
      * showing rows and attaching listeners is left to onActivityCreated, which runs after this
      * returns.
      */
     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_fcpage3, container, false);

         // Captions are only looked up here; their text is set in onActivityCreated for the rows
         // that are shown.
         text_1 = (TextView) view.findViewById(R.id.text_1);
         text_11 = (TextView) view.findViewById(R.id.text_11);
         text_2 = (TextView) view.findViewById(R.id.text_2);
         text_22 = (TextView) view.findViewById(R.id.text_22);
         text_3 = (TextView) view.findViewById(R.id.text_3);
         text_33 = (TextView) view.findViewById(R.id.text_33);
         text_4 = (TextView) view.findViewById(R.id.text_4);
         text_44 = (TextView) view.findViewById(R.id.text_44);
         text_5 = (TextView) view.findViewById(R.id.text_5);
         text_55 = (TextView) view.findViewById(R.id.text_55);

         asset1_1head = (LinearLayout) view.findViewById(R.id.asset1_1head);
         asset1_2head = (LinearLayout) view.findViewById(R.id.asset1_2head);
         asset2_1head = (LinearLayout) view.findViewById(R.id.asset2_1head);
         asset2_2head = (LinearLayout) view.findViewById(R.id.asset2_2head);
         asset3_1head = (LinearLayout) view.findViewById(R.id.asset3_1head);
         asset3_2head = (LinearLayout) view.findViewById(R.id.asset3_2head);
         asset4_1head = (LinearLayout) view.findViewById(R.id.asset4_1head);
         asset4_2head = (LinearLayout) view.findViewById(R.id.asset4_2head);
         asset5_1head = (LinearLayout) view.findViewById(R.id.asset5_1head);
         asset5_2head = (LinearLayout) view.findViewById(R.id.asset5_2head);

         // Every header starts GONE, which takes no space, so a group with no current value leaves
         // no gap in the list.
         asset1_1head.setVisibility(View.GONE);
         asset1_2head.setVisibility(View.GONE);
         asset2_1head.setVisibility(View.GONE);
         asset2_2head.setVisibility(View.GONE);
         asset3_1head.setVisibility(View.GONE);
         asset3_2head.setVisibility(View.GONE);
         asset4_1head.setVisibility(View.GONE);
         asset4_2head.setVisibility(View.GONE);
         asset5_1head.setVisibility(View.GONE);
         asset5_2head.setVisibility(View.GONE);

         asset1_1 = (LinearLayout) view.findViewById(R.id.asset1_1);
         asset1_2 = (LinearLayout) view.findViewById(R.id.asset1_2);
         asset2_1 = (LinearLayout) view.findViewById(R.id.asset2_1);
         asset2_2 = (LinearLayout) view.findViewById(R.id.asset2_2);
         asset3_1 = (LinearLayout) view.findViewById(R.id.asset3_1);
         asset3_2 = (LinearLayout) view.findViewById(R.id.asset3_2);
         asset4_1 = (LinearLayout) view.findViewById(R.id.asset4_1);
         asset4_2 = (LinearLayout) view.findViewById(R.id.asset4_2);
         asset5_1 = (LinearLayout) view.findViewById(R.id.asset5_1);
         asset5_2 = (LinearLayout) view.findViewById(R.id.asset5_2);

         // Rows are hidden the same way, but their views still exist, so the next button can still
         // read the fields of hidden rows and saves their untouched text.
         asset1_1.setVisibility(View.GONE);
         asset1_2.setVisibility(View.GONE);
         asset2_1.setVisibility(View.GONE);
         asset2_2.setVisibility(View.GONE);
         asset3_1.setVisibility(View.GONE);
         asset3_2.setVisibility(View.GONE);
         asset4_1.setVisibility(View.GONE);
         asset4_2.setVisibility(View.GONE);
         asset5_1.setVisibility(View.GONE);
         asset5_2.setVisibility(View.GONE);

        // The extra row is looked up but, unlike the ten rows above, not hidden.
        input_asset6_goal_1 = (EditText) view.findViewById(R.id.input_asset6_goal_1);
        input_asset6_year_1 = (EditText) view.findViewById(R.id.input_asset6_year_1);
        input_asset6_futurevalue_1 = (TextView) view.findViewById(R.id.input_asset6_futurevalue_1);
        input_asset6_roi_1 = (EditText) view.findViewById(R.id.input_asset6_roi_1);

        // The lookups below follow one pattern per row: goal, year, result and rate for slot 1,
        // then slot 2, for groups 1 to 5. Each id must exist in fragment_fcpage3, since
        // findViewById returns null for an unknown id and later calls on that field would then
        // throw.
        input_asset1_goal_1 = (EditText) view.findViewById(R.id.input_asset1_goal_1);
        input_asset1_year_1 = (EditText) view.findViewById(R.id.input_asset1_year_1);
        input_asset1_futurevalue_1 = (TextView) view.findViewById(R.id.input_asset1_futurevalue_1);
        input_asset1_roi_1 = (EditText) view.findViewById(R.id.input_asset1_roi_1);

        input_asset1_goal_2 = (EditText) view.findViewById(R.id.input_asset1_goal_2);
        input_asset1_year_2 = (EditText) view.findViewById(R.id.input_asset1_year_2);
        input_asset1_futurevalue_2 = (TextView) view.findViewById(R.id.input_asset1_futurevalue_2);
        input_asset1_roi_2 = (EditText) view.findViewById(R.id.input_asset1_roi_2);

        input_asset2_goal_1 = (EditText) view.findViewById(R.id.input_asset2_goal_1);
        input_asset2_year_1 = (EditText) view.findViewById(R.id.input_asset2_year_1);
        input_asset2_futurevalue_1 = (TextView) view.findViewById(R.id.input_asset2_futurevalue_1);
        input_asset2_roi_1 = (EditText) view.findViewById(R.id.input_asset2_roi_1);

        input_asset2_goal_2 = (EditText) view.findViewById(R.id.input_asset2_goal_2);
        input_asset2_year_2 = (EditText) view.findViewById(R.id.input_asset2_year_2);
        input_asset2_futurevalue_2 = (TextView) view.findViewById(R.id.input_asset2_futurevalue_2);
        input_asset2_roi_2 = (EditText) view.findViewById(R.id.input_asset2_roi_2);

        input_asset3_goal_1 = (EditText) view.findViewById(R.id.input_asset3_goal_1);
        input_asset3_year_1 = (EditText) view.findViewById(R.id.input_asset3_year_1);
        input_asset3_futurevalue_1 = (TextView) view.findViewById(R.id.input_asset3_futurevalue_1);
        input_asset3_roi_1 = (EditText) view.findViewById(R.id.input_asset3_roi_1);

        input_asset3_goal_2 = (EditText) view.findViewById(R.id.input_asset3_goal_2);
        input_asset3_year_2 = (EditText) view.findViewById(R.id.input_asset3_year_2);
        input_asset3_futurevalue_2 = (TextView) view.findViewById(R.id.input_asset3_futurevalue_2);
        input_asset3_roi_2 = (EditText) view.findViewById(R.id.input_asset3_roi_2);

        input_asset4_goal_1 = (EditText) view.findViewById(R.id.input_asset4_goal_1);
        input_asset4_year_1 = (EditText) view.findViewById(R.id.input_asset4_year_1);
        input_asset4_futurevalue_1 = (TextView) view.findViewById(R.id.input_asset4_futurevalue_1);
        input_asset4_roi_1 = (EditText) view.findViewById(R.id.input_asset4_roi_1);

        input_asset4_goal_2 = (EditText) view.findViewById(R.id.input_asset4_goal_2);
        input_asset4_year_2 = (EditText) view.findViewById(R.id.input_asset4_year_2);
        input_asset4_futurevalue_2 = (TextView) view.findViewById(R.id.input_asset4_futurevalue_2);
        input_asset4_roi_2 = (EditText) view.findViewById(R.id.input_asset4_roi_2);

        input_asset5_goal_1 = (EditText) view.findViewById(R.id.input_asset5_goal_1);
        input_asset5_year_1 = (EditText) view.findViewById(R.id.input_asset5_year_1);
        input_asset5_futurevalue_1 = (TextView) view.findViewById(R.id.input_asset5_futurevalue_1);
        input_asset5_roi_1 = (EditText) view.findViewById(R.id.input_asset5_roi_1);

        input_asset5_goal_2 = (EditText) view.findViewById(R.id.input_asset5_goal_2);
        input_asset5_year_2 = (EditText) view.findViewById(R.id.input_asset5_year_2);
        input_asset5_futurevalue_2 = (TextView) view.findViewById(R.id.input_asset5_futurevalue_2);
        input_asset5_roi_2 = (EditText) view.findViewById(R.id.input_asset5_roi_2);

        // The cast requires the view with this id to be a FancyButton in the layout.
        next_button = (FancyButton) view.findViewById(R.id.next_button);

        ((FinancialCalcActivity) getActivity()).setHeads(2,FCDataHolder.your_name+ " - My Assets");

        // The host must be a FinancialCalcActivity for the setHeads cast above; any other activity
        // throws ClassCastException before this return.
        return view;
    }

    /**
     * Future value when the amount changes: amount * (1 + roi/100) ^ years, rounded to the nearest
     * whole number. For example, amount "100000", 10 years and 8 percent give 100000 * 1.08^10 =
     * 215892.49..., which is shown as "215892". While the year or rate field holds no parsable
     * number, the row is left as it is.
     */
    public void calculate_future_value(String goal,EditText year,EditText roi,
                                       TextView futurevalue)
    {
        // All three parses share one try, so a failure in any of them skips the setText and keeps
        // the previous result on screen.
        try {
            // goal comes straight from the watcher and is never empty there. It must fit in an int
            // (at most 2147483647), or parseInt throws and the row is left as it is.
            int total = Integer.parseInt(goal);
            // Year must be whole-number text: "2.5" fails parseInt and counts as unfilled, while
            // "-3" parses and makes the power below shrink the amount instead of growing it.
            int table_year = Integer.parseInt(year.getText().toString());
            // Decimals are allowed here; "7.5" becomes 0.075 on the next line.
            double table_roi = Double.parseDouble(roi.getText().toString());
            double actualroi= table_roi/100;

            // Math.pow returns a double, so the int amount is widened and the product cannot
            // overflow an int; Math.round then gives a long. Example: amount 2000, 3 years, 10
            // percent gives 2000 * 1.1^3 = 2662.0000000000009, shown as "2662". Year 0 makes the
            // power 1, so the amount is shown unchanged.
            long future_value = Math.round((total* Math.pow(1+actualroi,table_year)));

            // Concatenating with "" turns the long into plain digits with no grouping separators,
            // the form the next button later stores in FCDataHolder.
            futurevalue.setText("" + future_value);
        } catch (NumberFormatException e) {
            // the year or rate is empty or unfinished: worked out once the amount or year is
            // edited with both filled in
        }
    }
    /**
     * Same formula as calculate_future_value, but driven by a change to the year count. Here the
     * amount is read from its field, and an empty amount counts as 0, so the result shows "0"
     * until an amount is typed. While the rate field holds no number, the row is left as it is.
     */
    public void calculate_future_value_yearchange(String year,EditText goal,EditText roi,
                                                  TextView futurevalue)
    {
        // The amount is settled before the try, so an empty amount gives 0 and still produces a
        // result instead of skipping the row.
        int total;
                // Only the exact empty string counts as zero; any other text goes to parseInt and
                // must be whole-number text of at most 2147483647.
                if(goal.getText().toString().equals(""))
                {
                    total=0;
                }
        else
                {
                    total = Integer.parseInt(goal.getText().toString());
                }
        // The watchers call this only when the year text is non-empty, so the string passed in
        // here is never "".
        int table_year = Integer.parseInt(year);
        // Only the rate parse is inside the try, so a missing or partial rate such as "." leaves
        // the previous result in place.
        try {
            double table_roi = Double.parseDouble(roi.getText().toString());
            double actualroi= table_roi/100;

            // Runs on every keystroke in the year field. With amount 10000 and rate 12, typing "1"
            // shows 10000 * 1.12 = "11200", and typing the next "0" gives 10000 * 1.12^10 =
            // 31058.48..., shown as "31058".
            long future_value = Math.round((total* Math.pow(1+actualroi,table_year)));

            futurevalue.setText("" + future_value);
        } catch (NumberFormatException e) {
            // the rate is empty or unfinished: worked out once the amount or year is edited with
            // the rate filled in
        }
    }
    /**
     * Runs after onCreateView, so every field used below is already bound. Reveals the rows,
     * registers all watchers, presets the extra row's year and attaches the next button listener,
     * in that order.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each check compares text, so only the exact string "0" keeps the row hidden; "" or "0.0"
        // would show it. The ten checks are independent, so any mix of rows can appear.
        if(!FCDataHolder.vst_currentvalue_1.equals("0"))
        {
            asset1_1.setVisibility(View.VISIBLE);
            asset1_1head.setVisibility(View.VISIBLE);

            // No space precedes the bracket: goal "Car" and year "3" give "Current Investments for
            // Car(3 yrs)".
            text_1.setText("Current Investments for " + FCDataHolder.vst_goal_1+ "(" +
                    FCDataHolder.vst_year_1 + " yrs)");
        }
        // Slot 2 of the same group reads the vst_ values with suffix _2 and writes the text_11
        // caption.
        if(!FCDataHolder.vst_currentvalue_2.equals("0"))
        {
            asset1_2.setVisibility(View.VISIBLE);
            asset1_2head.setVisibility(View.VISIBLE);

            text_11.setText("Current Investments for " + FCDataHolder.vst_goal_2+ "(" +
                    FCDataHolder.vst_year_2+ " yrs)");
        }
        // Group 2 rows follow the st_ values, in the same pattern as group 1.
        if(!FCDataHolder.st_currentvalue_1.equals("0"))
        {
            asset2_1.setVisibility(View.VISIBLE);
            asset2_1head.setVisibility(View.VISIBLE);

            text_2.setText("Current Investments for " + FCDataHolder.st_goal_1+ "(" +
                    FCDataHolder.st_year_1+ " yrs)");
        }
        if(!FCDataHolder.st_currentvalue_2.equals("0"))
        {
            asset2_2.setVisibility(View.VISIBLE);
            asset2_2head.setVisibility(View.VISIBLE);

            text_22.setText("Current Investments for " + FCDataHolder.st_goal_2+ "(" +
                    FCDataHolder.st_year_2+ " yrs)");
        }
        // Group 3 rows follow the mt_ values.
        if(!FCDataHolder.mt_currentvalue_1.equals("0"))
        {
            asset3_1.setVisibility(View.VISIBLE);
            asset3_1head.setVisibility(View.VISIBLE);

            text_3.setText("Current Investments for " + FCDataHolder.mt_goal_1+ "(" +
                    FCDataHolder.mt_year_1+ " yrs)");
        }
        if(!FCDataHolder.mt_currentvalue_2.equals("0"))
        {
            asset3_2.setVisibility(View.VISIBLE);
            asset3_2head.setVisibility(View.VISIBLE);

            text_33.setText("Current Investments for " + FCDataHolder.mt_goal_2+ "(" +
                    FCDataHolder.mt_year_2+ " yrs)");
        }

        // Group 4 rows follow the lt_ values.
        if(!FCDataHolder.lt_currentvalue_1.equals("0"))
        {
            asset4_1.setVisibility(View.VISIBLE);
            asset4_1head.setVisibility(View.VISIBLE);

            text_4.setText("Current Investments for " + FCDataHolder.lt_goal_1+ "(" +
                    FCDataHolder.lt_year_1+ " yrs)");
        }
        if(!FCDataHolder.lt_currentvalue_2.equals("0"))
        {
            asset4_2.setVisibility(View.VISIBLE);
            asset4_2head.setVisibility(View.VISIBLE);

            text_44.setText("Current Investments for " + FCDataHolder.lt_goal_2+ "(" +
                    FCDataHolder.lt_year_2+ " yrs)");
        }
        // Group 5 rows follow the vlt_ values.
        if(!FCDataHolder.vlt_currentvalue_1.equals("0"))
        {
            asset5_1.setVisibility(View.VISIBLE);
            asset5_1head.setVisibility(View.VISIBLE);
            text_5.setText("Current Investments for " + FCDataHolder.vlt_goal_1+ "(" +
                    FCDataHolder.vlt_year_1+ " yrs)");
        }
        if(!FCDataHolder.vlt_currentvalue_2.equals("0"))
        {
            asset5_2.setVisibility(View.VISIBLE);
            asset5_2head.setVisibility(View.VISIBLE);
            text_55.setText("Current Investments for " + FCDataHolder.vlt_goal_2+ "(" +
                    FCDataHolder.vlt_year_2+ " yrs)");
        }

        // The year of the extra row is set by code further down, so it is disabled against edits;
        // its watcher still fires on that programmatic setText.
        input_asset6_year_1.setEnabled(false);
        // Disabled as output only; setText from the calculate methods still changes a disabled
        // view.
        input_asset6_futurevalue_1.setEnabled(false);
        // Watcher on the extra row's amount: each non-empty change recomputes through
        // calculate_future_value, which also needs the year and rate already filled in.
        input_asset6_goal_1.addTextChangedListener(new TextWatcher() {
            // The before and after hooks are required by the TextWatcher interface and do nothing
            // in any of the watchers here.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In onTextChanged, s already holds the full new text. An empty field skips the
                // call, so clearing the amount leaves the last computed value on screen instead of
                // resetting it.
                if(s.length()>0)
                {
                    calculate_future_value(s.toString(),input_asset6_year_1,input_asset6_roi_1,
                            input_asset6_futurevalue_1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Fires on the programmatic setText at the end of this method; since the field is
        // disabled, user typing does not reach it.
        input_asset6_year_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The empty check is needed because calculate_future_value_yearchange parses the
                // year without a guard.
                if(s.length()>0)
                {
                    calculate_future_value_yearchange(s.toString(),input_asset6_goal_1,
                            input_asset6_roi_1,
                            input_asset6_futurevalue_1);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Amount changes go through calculate_future_value, which parses the year and rate fields
        // of the same row. While either is empty the row is left as it is.
        input_asset1_goal_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    calculate_future_value(s.toString(),input_asset1_year_1,input_asset1_roi_1,
                            input_asset1_futurevalue_1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Group 1, slot 1 year watcher: an empty amount counts as 0, so a result appears as soon
        // as a year and a rate are present.
        input_asset1_year_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same guard as for the extra row: the year method needs non-empty year text.
                if(s.length()>0)
                {
                    calculate_future_value_yearchange(s.toString(),input_asset1_goal_1,
                            input_asset1_roi_1,
                            input_asset1_futurevalue_1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Slot 2 of group 1 uses its own year, rate and result fields; no field is shared between
        // slots or across groups.
        input_asset1_goal_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    calculate_future_value(s.toString(),input_asset1_year_2,input_asset1_roi_2,
                            input_asset1_futurevalue_2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input_asset1_year_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    calculate_future_value_yearchange(s.toString(),input_asset1_goal_2,input_asset1_roi_2,
                            input_asset1_futurevalue_2);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Group 2 watchers follow, wired to the asset2 fields in the same amount-then-year
        // pattern.
        input_asset2_goal_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    calculate_future_value(s.toString(),input_asset2_year_1,input_asset2_roi_1,
                            input_asset2_futurevalue_1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input_asset2_year_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s.length()>0)
                {
                    calculate_future_value_yearchange(s.toString(),input_asset2_goal_1,
                            input_asset2_roi_1,
                            input_asset2_futurevalue_1);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input_asset2_goal_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    calculate_future_value(s.toString(),input_asset2_year_2,input_asset2_roi_2,
                            input_asset2_futurevalue_2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input_asset2_year_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    calculate_future_value_yearchange(s.toString(),input_asset2_goal_2,input_asset2_roi_2,
                            input_asset2_futurevalue_2);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Group 3 watchers, wired to the asset3 fields.
        input_asset3_goal_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    calculate_future_value(s.toString(),input_asset3_year_1,input_asset3_roi_1,
                            input_asset3_futurevalue_1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input_asset3_year_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s.length()>0)
                {
                    calculate_future_value_yearchange(s.toString(),input_asset3_goal_1,
                            input_asset3_roi_1,
                            input_asset3_futurevalue_1);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input_asset3_goal_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    calculate_future_value(s.toString(),input_asset3_year_2,input_asset3_roi_2,
                            input_asset3_futurevalue_2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input_asset3_year_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    calculate_future_value_yearchange(s.toString(),input_asset3_goal_2,input_asset3_roi_2,
                            input_asset3_futurevalue_2);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Group 4 watchers, wired to the asset4 fields.
        input_asset4_goal_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    calculate_future_value(s.toString(),input_asset4_year_1,input_asset4_roi_1,
                            input_asset4_futurevalue_1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input_asset4_year_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s.length()>0)
                {
                    calculate_future_value_yearchange(s.toString(),input_asset4_goal_1,input_asset4_roi_1,
                            input_asset4_futurevalue_1);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input_asset4_goal_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    calculate_future_value(s.toString(),input_asset4_year_2,input_asset4_roi_2,
                            input_asset4_futurevalue_2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input_asset4_year_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    calculate_future_value_yearchange(s.toString(),input_asset4_goal_2,input_asset4_roi_2,
                            input_asset4_futurevalue_2);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Group 5 watchers, wired to the asset5 fields; this is the last group.
        input_asset5_goal_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    calculate_future_value(s.toString(),input_asset5_year_1,input_asset5_roi_1,
                            input_asset5_futurevalue_1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input_asset5_year_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s.length()>0)
                {
                    calculate_future_value_yearchange(s.toString(),input_asset5_goal_1,input_asset5_roi_1,
                            input_asset5_futurevalue_1);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input_asset5_goal_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    calculate_future_value(s.toString(),input_asset5_year_2,input_asset5_roi_2,
                            input_asset5_futurevalue_2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input_asset5_year_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    calculate_future_value_yearchange(s.toString(),input_asset5_goal_2,input_asset5_roi_2,
                            input_asset5_futurevalue_2);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Both FCDataHolder strings must hold integer text, since parseInt throws on anything else
        // and the rest of this method, including the next button listener, would not run. Example:
        // retirement age "60" and age "35" give 25.
        int retirement_years = Integer.parseInt( FCDataHolder.retirement_age)- Integer.parseInt( FCDataHolder.your_age);
        // Setting this text fires the year watcher registered above. The asset6 future value is
        // computed right away, with the amount taken as 0 if it is still empty, as long as the rate
        // field holds a number at that moment.
        input_asset6_year_1.setText(""+ retirement_years);

        // Fields are read only at click time, so whatever each one shows then is saved, including
        // a stale result when its last recomputation failed to parse.
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are stored as raw text, so empty fields are saved as "" and results as
                // plain digits.
                FCDataHolder.asset6_goal_1 = input_asset6_goal_1.getText().toString();
                        FCDataHolder.asset6_year_1 = input_asset6_year_1.getText().toString();
                        FCDataHolder.asset6_futurevalue_1 = input_asset6_futurevalue_1.getText().toString();
                        FCDataHolder.asset6_roi_1 = input_asset6_roi_1.getText().toString();

                        // Hidden rows are copied too, usually as empty strings, since their fields
                        // still exist in the view.
                        FCDataHolder.asset1_goal_1 = input_asset1_goal_1.getText().toString();
                        FCDataHolder.asset1_year_1 = input_asset1_year_1.getText().toString();
                        FCDataHolder.asset1_futurevalue_1 = input_asset1_futurevalue_1.getText().toString();
                        FCDataHolder.asset1_roi_1 = input_asset1_roi_1.getText().toString();

                        FCDataHolder.asset1_goal_2 = input_asset1_goal_2.getText().toString();
                        FCDataHolder.asset1_year_2 = input_asset1_year_2.getText().toString();
                        FCDataHolder.asset1_futurevalue_2 = input_asset1_futurevalue_2.getText().toString();
                        FCDataHolder.asset1_roi_2 = input_asset1_roi_2.getText().toString();

                        FCDataHolder.asset2_goal_1 = input_asset2_goal_1.getText().toString();
                        FCDataHolder.asset2_year_1 = input_asset2_year_1.getText().toString();
                        FCDataHolder.asset2_futurevalue_1 = input_asset2_futurevalue_1.getText().toString();
                        FCDataHolder.asset2_roi_1 = input_asset2_roi_1.getText().toString();

                        FCDataHolder.asset2_goal_2 = input_asset2_goal_2.getText().toString();
                        FCDataHolder.asset2_year_2 = input_asset2_year_2.getText().toString();
                        FCDataHolder.asset2_futurevalue_2 = input_asset2_futurevalue_2.getText().toString();
                        FCDataHolder.asset2_roi_2 = input_asset2_roi_2.getText().toString();

                        FCDataHolder.asset3_goal_1 = input_asset3_goal_1.getText().toString();
                        FCDataHolder.asset3_year_1 = input_asset3_year_1.getText().toString();
                        FCDataHolder.asset3_futurevalue_1 = input_asset3_futurevalue_1.getText().toString();
                        FCDataHolder.asset3_roi_1 = input_asset3_roi_1.getText().toString();

                        FCDataHolder.asset3_goal_2 = input_asset3_goal_2.getText().toString();
                        FCDataHolder.asset3_year_2 = input_asset3_year_2.getText().toString();
                        FCDataHolder.asset3_futurevalue_2 = input_asset3_futurevalue_2.getText().toString();
                        FCDataHolder.asset3_roi_2 = input_asset3_roi_2.getText().toString();

                        FCDataHolder.asset4_goal_1 = input_asset4_goal_1.getText().toString();
                        FCDataHolder.asset4_year_1 = input_asset4_year_1.getText().toString();
                        FCDataHolder.asset4_futurevalue_1 = input_asset4_futurevalue_1.getText().toString();
                        FCDataHolder.asset4_roi_1 = input_asset4_roi_1.getText().toString();

                        FCDataHolder.asset4_goal_2 = input_asset4_goal_2.getText().toString();
                        FCDataHolder.asset4_year_2 = input_asset4_year_2.getText().toString();
                        FCDataHolder.asset4_futurevalue_2 = input_asset4_futurevalue_2.getText().toString();
                        FCDataHolder.asset4_roi_2 = input_asset4_roi_2.getText().toString();

                        FCDataHolder.asset5_goal_1 = input_asset5_goal_1.getText().toString();
                        FCDataHolder.asset5_year_1 = input_asset5_year_1.getText().toString();
                        FCDataHolder.asset5_futurevalue_1 = input_asset5_futurevalue_1.getText().toString();
                        FCDataHolder.asset5_roi_1 = input_asset5_roi_1.getText().toString();

                        FCDataHolder.asset5_goal_2 = input_asset5_goal_2.getText().toString();
                        FCDataHolder.asset5_year_2 = input_asset5_year_2.getText().toString();
                        FCDataHolder.asset5_futurevalue_2 = input_asset5_futurevalue_2.getText().toString();
                        FCDataHolder.asset5_roi_2 = input_asset5_roi_2.getText().toString();

                        // The page-four fragment is created with no arguments, so it has to read
                        // what it needs from FCDataHolder.
                        FCPageFourFragment fragment =  new FCPageFourFragment();

                        // replace takes this page out of cal_frame, and addToBackStack("page4")
                        // lets the Back button undo that replace and bring this page back.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .addToBackStack("page4")
                                .replace(R.id.cal_frame, fragment)
                                .commit();
            }
        });
    }
}
