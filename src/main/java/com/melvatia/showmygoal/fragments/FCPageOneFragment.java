/*
 * Collects the retirement-planning profile, shows the household expense projected to retirement
 * age, and passes every value on to the next page. onCreateView inflates the layout, binds the
 * views and sets the host activity's header, and onActivityCreated then fills in the name and
 * computes a first projection from the fields' current text. Each seek bar writes its progress
 * into its matching text field. One shared TextWatcher on the present-expense, age, retirement-age
 * and inflation fields recomputes the projection whenever one of them changes. The next button
 * copies all eight values as strings into static fields of FCDataHolder and swaps in
 * FCPageTwoFragment.
 */
package com.melvatia.showmygoal.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvatia.showmygoal.FCDataHolder;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.activities.FinancialCalcActivity;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * The view fields are assigned in onCreateView and used from onActivityCreated onward, so that
 * call order is required.
 */
public class FCPageOneFragment extends Fragment {

    EditText input_your_name , input_your_age , input_retirement_age , input_pv_household_expense , input_life_exp , input_inflation , input_roi ;
    TextView input_fv_household_expense ;
    FancyButton next_button ;

    IndicatorSeekBar seekbar_your_age , seekbar_retirement_age , seekbar_life_exp , seekbar_pv_household_expense , seekbar_inflation , seekbar_roi ;

    /**
     * Only "page" is put into the arguments bundle; justRefresh is never stored.
     */
    public static FCPageOneFragment newInstance(int page, boolean justRefresh) {
        Bundle args = new Bundle();
        args.putInt("page", page);
        FCPageOneFragment fcPageOneFragment = new FCPageOneFragment();
        fcPageOneFragment.setArguments(args);
        return fcPageOneFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fcpage1, container, false);

        input_your_name = root.findViewById(R.id.input_your_name) ;
        input_your_age = root.findViewById(R.id.input_your_age) ;
        input_retirement_age = root.findViewById(R.id.input_retirement_age) ;
        input_pv_household_expense = root.findViewById(R.id.input_pv_household_expense) ;
        input_life_exp = root.findViewById(R.id.input_life_exp) ;
        input_inflation = root.findViewById(R.id.input_inflation) ;
        input_roi = root.findViewById(R.id.input_roi) ;
        input_fv_household_expense = root.findViewById(R.id.input_fv_household_expense) ;

        next_button = root.findViewById(R.id.next_button) ;

        seekbar_your_age = root.findViewById(R.id.seekbar_your_age) ;
        seekbar_retirement_age = root.findViewById(R.id.seekbar_retirement_age) ;
        seekbar_life_exp = root.findViewById(R.id.seekbar_life_exp) ;
        seekbar_pv_household_expense = root.findViewById(R.id.seekbar_pv_household_expense) ;
        seekbar_inflation = root.findViewById(R.id.seekbar_inflation) ;
        seekbar_roi = root.findViewById(R.id.seekbar_roi) ;

        ((FinancialCalcActivity)getActivity()).setHeads(0,"Financial Planner - My Profile");

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Prefills the name from Helper.getUserFName before any listener is attached, so no
        // watcher runs for this setText.
        input_your_name.setText(Helper.getUserFName(getActivity()));

        // Future household expense at retirement, compounded by inflation
        Double pv_household_expense = Double.parseDouble(input_pv_household_expense.getText().toString());
        // The field holds a percentage, so 6 becomes 0.06.
        Double inflation = Double.parseDouble(input_inflation.getText().toString())/100 ;
        // Years left to save; if the retirement age is below the current age this is negative and
        // the growth factor below falls under 1.
        int net_savings_years = Integer.parseInt(input_retirement_age.getText().toString())- Integer.parseInt(input_your_age.getText().toString()) ;

        // Example: inflation 0.06 over 30 years gives 1.06^30 ≈ 5.7435, so a present expense of
        // 10000 projects to about 57435.
        Double growth_factor = Math.pow(inflation + 1, net_savings_years) ;
        // Math.round returns a long, which is widened back to double here.
        double fv_household_expense = Math.round( growth_factor * pv_household_expense ) ;

        // Rounding again yields a long, so the text shows a whole number such as "57435" rather
        // than "57435.0".
        input_fv_household_expense.setText(""+Math.round(fv_household_expense));

        seekbar_your_age.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Writing the text fires the shared watcher attached to this field below, so
                // dragging this bar also updates the projected expense.
                input_your_age.setText(""+seekParams.progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        seekbar_retirement_age.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                input_retirement_age.setText(""+seekParams.progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        seekbar_life_exp.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Life expectancy has no watcher, so moving this bar changes only its own field.
                input_life_exp.setText(""+seekParams.progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        seekbar_pv_household_expense.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                input_pv_household_expense.setText(""+seekParams.progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        seekbar_inflation.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Uses progressFloat, so fractional rates such as "6.5" reach the field; the field
                // is watched, so the projection is recomputed.
                input_inflation.setText(""+seekParams.progressFloat);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        seekbar_roi.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Rate of return also uses progressFloat but has no watcher, so nothing is
                // recomputed.
                input_roi.setText(""+seekParams.progressFloat);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });


        // Recomputes the future expense with the same formula whenever the present-expense, age,
        // retirement-age or inflation text changes, including changes made by their seek bars.
        TextWatcher fv_household_expense_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text is skipped because parseDouble would throw. All four fields are read
                // from their current text.
                if (charSequence.length() > 0) {
                    // Only the field that just changed is tested for emptiness; the other three
                    // can still be empty or unfinished, which the catch below absorbs.
                    try {
                        Double pv_household_expense = Double.parseDouble(input_pv_household_expense.getText().toString());
                        Double inflation = Double.parseDouble(input_inflation.getText().toString()) / 100;
                        int net_savings_years = Integer.parseInt(input_retirement_age.getText().toString()) - Integer.parseInt(input_your_age.getText().toString());
                        Double growth_factor = Math.pow(inflation + 1, net_savings_years);
                        // Same formula as the first projection in onActivityCreated; a change to
                        // one must be made in both places to keep them in step.
                        double fv_household_expense = Math.round(growth_factor * pv_household_expense);

                        input_fv_household_expense.setText("" + Math.round(fv_household_expense));

                        Log.d("FCPAGE", pv_household_expense + " " + inflation + " " + net_savings_years + " " + growth_factor);
                    } catch (NumberFormatException e) {
                        // another field is empty or unfinished (such as a lone "."): worked out
                        // once it holds a number
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        // One watcher instance is shared by all four fields, because it reads every input fresh
        // rather than relying on which field fired.
        input_pv_household_expense.addTextChangedListener(fv_household_expense_watcher);
        input_your_age.addTextChangedListener(fv_household_expense_watcher);
        input_retirement_age.addTextChangedListener(fv_household_expense_watcher);
        input_inflation.addTextChangedListener(fv_household_expense_watcher);

        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String your_name = input_your_name.getText().toString() ;
                String your_age = input_your_age.getText().toString() ;
                String retirement_age = input_retirement_age.getText().toString() ;
                String pv_household_expense = input_pv_household_expense.getText().toString() ;
                String life_exp = input_life_exp.getText().toString() ;
                String inflation = input_inflation.getText().toString() ;
                String fv_household_expense = input_fv_household_expense.getText().toString() ;
                String roi = input_roi.getText().toString() ;


                // Each of the eight values only has to be non-empty; their numeric form is not
                // checked here.
                if(your_name.length() > 0 && your_age.length() > 0 && retirement_age.length() > 0 && pv_household_expense.length() > 0 && life_exp.length() > 0 && inflation.length() > 0 && fv_household_expense.length() > 0 && roi.length() > 0){

                    // The values are kept as raw strings in static fields, so they outlive this
                    // fragment and are overwritten on each successful press.
                    FCDataHolder.your_name = your_name ;
                    FCDataHolder.your_age = your_age ;
                    FCDataHolder.retirement_age = retirement_age ;
                    FCDataHolder.pv_household_expense = pv_household_expense ;
                    FCDataHolder.life_exp = life_exp ;
                    FCDataHolder.inflation = inflation ;
                    FCDataHolder.fv_household_expense = fv_household_expense ;
                    FCDataHolder.roi = roi ;

                    FCPageTwoFragment nextFrag = new FCPageTwoFragment();
                    // Adding to the back stack lets Back return to this page with its fields still
                    // in place.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .addToBackStack("page2")
                            .replace(R.id.cal_frame, nextFrag)
                            .commit();

                }
                else{

                    // Nothing is stored when any value is empty.
                    Helper.showErrorAlertWithMessage("Please Enter all the required values",getActivity());

                }
            }
        });
    }
}
