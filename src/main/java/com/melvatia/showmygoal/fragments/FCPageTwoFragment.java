/*
 * Works out the retirement corpus from values that earlier pages left in FCDataHolder, and lets
 * the user open up to two goal rows in each of five bands, named vst, st, mt, lt and vlt. Each row
 * shows today's amount grown by inflation over the row's years. onCreateView binds every view and
 * sets the host's heading. onActivityCreated then hides all rows, fills the two retirement totals,
 * and attaches the add, hide, text and spinner listeners and the spinner adapters. onResume
 * reopens rows whose saved amounts are not "0", and the next button writes every field back to
 * FCDataHolder before replacing this page with FCPageThreeFragment on the back stack.
 */
package com.melvatia.showmygoal.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.melvatia.showmygoal.FCDataHolder;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.activities.FinancialCalcActivity;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Keeps every view in a field so that onResume and the listeners attached in onActivityCreated can
 * reach them. All of these fields stay null until onCreateView runs, so onActivityCreated and
 * onResume both depend on the fragment lifecycle calling onCreateView first. The band counters are
 * plain instance fields, so their values outlive a rebuilt view as long as this instance is kept.
 */
public class FCPageTwoFragment extends Fragment {

    /**
     * Typed inputs. The three input_finalgoal fields are disabled in onActivityCreated. vst and st
     * rows take both a year and an amount as text, while mt, lt and vlt rows only take an amount
     * here and get their year from a spinner.
     */
    EditText input_finalgoal,input_finalgoal_yr,input_finalgoal_val,
            input_vst_year_1,input_vst_currentvalue_1,
            input_vst_year_2,input_vst_currentvalue_2,
            input_st_year_1,input_st_currentvalue_1,
            input_st_year_2,input_st_currentvalue_2,
            input_mt_currentvalue_1,input_mt_currentvalue_2,
            input_lt_currentvalue_1,input_lt_currentvalue_2,
            input_vlt_currentvalue_1,input_vlt_currentvalue_2;
    
    /**
     * Outputs that the user does not type into. One holds the retirement future value, and each of
     * the others holds a row's inflated amount written by calculate_future_value or
     * calculate_future_value_onyearchange. The next button copies their text as shown, so an
     * unopened row gives an empty string.
     */
    TextView input_finalgoal_futurevalue , 
            input_vst_futurevalue_1,input_vst_futurevalue_2,
            input_st_futurevalue_1,input_st_futurevalue_2,
            input_mt_futurevalue_1,input_mt_futurevalue_2,
            input_lt_futurevalue_1,input_lt_futurevalue_2,
            input_vlt_futurevalue_1,input_vlt_futurevalue_2;
    
    /**
     * All ten goal spinners share one adapter of seven goal names. The year spinners limit mt to 3
     * to 5 years, lt to 6 to 10, and vlt to 11 up to the years left before retirement.
     */
    Spinner spinner_vst_goal_1,spinner_vst_goal_2,
            spinner_st_goal_1,spinner_st_goal_2,
            spinner_mt_goal_1,spinner_mt_goal_2,spinner_mt_year_1,spinner_mt_year_2,
            spinner_lt_goal_1,spinner_lt_goal_2,spinner_lt_year_1,spinner_lt_year_2,
            spinner_vlt_goal_1,spinner_vlt_goal_2,spinner_vlt_year_1,spinner_vlt_year_2;
    
    /**
     * Two row slots per band. Each slot is set GONE in onActivityCreated and shown again only by
     * its band's add button or by onResume.
     */
    RelativeLayout vst_1,vst_2,st_1,st_2,mt_1,mt_2,lt_1,lt_2,vlt_1,vlt_2;
    
    /**
     * Each _hide button clears and hides one slot, and each _add button opens its band's next slot
     * according to that band's counter.
     */
    AppCompatButton vst_1_hide,vst_2_hide,st_1_hide,st_2_hide,mt_1_hide,mt_2_hide,lt_1_hide,lt_2_hide,vlt_1_hide,vlt_2_hide,
        vst_add,st_add,mt_add,lt_add,vlt_add;
    
    
    FancyButton next_button;

    /**
     * One counter per band, read by the band's add button. 0 opens slot 1, 1 opens slot 2, and any
     * other value opens nothing. The hide handlers lower it and onResume sets it; nothing recounts
     * it from which slots are actually visible.
     */
    int vst_count = 0,st_count=0,mt_count=0,lt_count=0,vlt_count=0;

    /**
     * Puts the page number into the arguments under the key "page" on a newly built instance,
     * before any fragment manager holds it.
     */
    public static FCPageTwoFragment newInstance(int page, boolean utility_active)
    {
        Bundle args = new Bundle();
        args.putInt("page", page);
        FCPageTwoFragment fragment = new FCPageTwoFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Runs after onActivityCreated has set every slot to GONE, so this pass alone decides which
     * rows show, based on what the next button last saved. A saved amount of null means next was
     * never pressed, and "0" means the field was left empty; either one keeps the slot hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d("DEVFRAG","onresume");


        // A count is set from the slots found, not added to. With only slot 2 filled the count
        // stays 0, as after slot 1's hide button, so the next add reopens slot 1.
        if(FCDataHolder.vst_currentvalue_1 != null && !FCDataHolder.vst_currentvalue_1.equals("0")){
            vst_1.setVisibility(View.VISIBLE);
            vst_count =1;
        }

        if(FCDataHolder.vst_currentvalue_2 != null && !FCDataHolder.vst_currentvalue_2.equals("0")) {
            vst_2.setVisibility(View.VISIBLE);
            // Example: both amounts saved. Slot 1 was shown just above, so the count becomes 2 and
            // the add button opens nothing more until a slot is hidden.
            vst_count = vst_1.getVisibility() == View.VISIBLE ? 2 : 0;
        }

        // The same two checks follow for st, mt, lt and vlt, each on its own slots and counter.
        if(FCDataHolder.st_currentvalue_1 != null && !FCDataHolder.st_currentvalue_1.equals("0")){
            st_1.setVisibility(View.VISIBLE);
            st_count =1;
        }

        if(FCDataHolder.st_currentvalue_2 != null && !FCDataHolder.st_currentvalue_2.equals("0")) {
            st_2.setVisibility(View.VISIBLE);
            st_count = st_1.getVisibility() == View.VISIBLE ? 2 : 0;
        }

        if(FCDataHolder.mt_currentvalue_1 != null && !FCDataHolder.mt_currentvalue_1.equals("0")){
            mt_1.setVisibility(View.VISIBLE);
            mt_count =1;
        }

        if(FCDataHolder.mt_currentvalue_2 != null && !FCDataHolder.mt_currentvalue_2.equals("0")) {
            mt_2.setVisibility(View.VISIBLE);
            mt_count = mt_1.getVisibility() == View.VISIBLE ? 2 : 0;
        }

        if(FCDataHolder.lt_currentvalue_1 != null && !FCDataHolder.lt_currentvalue_1.equals("0")){
            lt_1.setVisibility(View.VISIBLE);
            lt_count =1;
        }

        if(FCDataHolder.lt_currentvalue_2 != null && !FCDataHolder.lt_currentvalue_2.equals("0")) {
            lt_2.setVisibility(View.VISIBLE);
            lt_count = lt_1.getVisibility() == View.VISIBLE ? 2 : 0;
        }

        if(FCDataHolder.vlt_currentvalue_1 != null && !FCDataHolder.vlt_currentvalue_1.equals("0")){
            vlt_1.setVisibility(View.VISIBLE);
            vlt_count =1;
        }

        if(FCDataHolder.vlt_currentvalue_2 != null && !FCDataHolder.vlt_currentvalue_2.equals("0")) {
            vlt_2.setVisibility(View.VISIBLE);
            vlt_count = vlt_1.getVisibility() == View.VISIBLE ? 2 : 0;
        }
        
    } 

    /**
     * Inflates fragment_fcpage2 and binds each view to its field. Just before returning it casts
     * the host to FinancialCalcActivity and sets heading 1 to FCDataHolder.your_name followed by "
     * - My Goals". The cast throws ClassCastException under any other host activity, and a null
     * name shows as the text "null" through string concatenation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last argument is false because the fragment manager adds the returned view to
        // container itself, so it must not be attached here as well.
        View view = inflater.inflate(R.layout.fragment_fcpage2, container, false);

        // The DEVFRAG log tag traces the lifecycle order: oncreateview, then onactivitycreated,
        // then onresume.
        Log.d("DEVFRAG","oncreateview");

        //BUTTONS
        vst_add = (AppCompatButton)view.findViewById(R.id.vst_add);
        st_add = (AppCompatButton)view.findViewById(R.id.st_add);
        mt_add = (AppCompatButton)view.findViewById(R.id.mt_add);
        lt_add = (AppCompatButton)view.findViewById(R.id.lt_add);
        vlt_add = (AppCompatButton)view.findViewById(R.id.vlt_add);
        
        vst_1_hide = (AppCompatButton)view.findViewById(R.id.vst_1_hide);
        vst_2_hide = (AppCompatButton)view.findViewById(R.id.vst_2_hide);
        st_1_hide = (AppCompatButton)view.findViewById(R.id.st_1_hide);
        st_2_hide = (AppCompatButton)view.findViewById(R.id.st_2_hide);
        mt_1_hide = (AppCompatButton)view.findViewById(R.id.mt_1_hide);
        mt_2_hide = (AppCompatButton)view.findViewById(R.id.mt_2_hide);
        lt_1_hide = (AppCompatButton)view.findViewById(R.id.lt_1_hide);
        lt_2_hide = (AppCompatButton)view.findViewById(R.id.lt_2_hide);
        vlt_1_hide= (AppCompatButton)view.findViewById(R.id.vlt_1_hide);
        vlt_2_hide= (AppCompatButton)view.findViewById(R.id.vlt_2_hide);
        
        
        //RELATIVE LAYOUTS
        vst_1 = (RelativeLayout)view.findViewById(R.id.vst_1);
        vst_2 = (RelativeLayout)view.findViewById(R.id.vst_2);
        st_1 = (RelativeLayout)view.findViewById(R.id.st_1);
        st_2 = (RelativeLayout)view.findViewById(R.id.st_2);
        mt_1 = (RelativeLayout)view.findViewById(R.id.mt_1);
        mt_2 = (RelativeLayout)view.findViewById(R.id.mt_2);
        lt_1 = (RelativeLayout)view.findViewById(R.id.lt_1);
        lt_2 = (RelativeLayout)view.findViewById(R.id.lt_2);
        vlt_1 = (RelativeLayout)view.findViewById(R.id.vlt_1);
        vlt_2 = (RelativeLayout)view.findViewById(R.id.vlt_2);
        
        //EDITTEXTS
        
        input_finalgoal = (EditText) view.findViewById(R.id.input_finalgoal);
        input_finalgoal_yr = (EditText) view.findViewById(R.id.input_finalgoal_yr);
        input_finalgoal_val = (EditText) view.findViewById(R.id.input_finalgoal_val);
        input_finalgoal_futurevalue = (TextView) view.findViewById(R.id.input_finalgoal_futurevalue);
        // Only this field gets the accent hint colour. No code in this class sets its text, and
        // onActivityCreated disables it, so its content comes from the layout alone.
        input_finalgoal.setHintTextColor(getResources().getColor(R.color.accent));
        
        //VST EditTexts
        
        input_vst_futurevalue_1 = (TextView) view.findViewById(R.id.input_vst_futurevalue_1);
        input_vst_futurevalue_2 = (TextView) view.findViewById(R.id.input_vst_futurevalue_2);
        spinner_vst_goal_1 = (Spinner) view.findViewById(R.id.spinner_vst_goal_1);
        // vst and st rows take the year as free text, so any text that Integer.parseInt accepts
        // becomes the growth period.
        input_vst_year_1 = (EditText) view.findViewById(R.id.input_vst_year_1);
        input_vst_currentvalue_1 = (EditText) view.findViewById(R.id.input_vst_currentvalue_1);
        spinner_vst_goal_2 = (Spinner) view.findViewById(R.id.spinner_vst_goal_2);
        input_vst_year_2 = (EditText) view.findViewById(R.id.input_vst_year_2);
        input_vst_currentvalue_2 = (EditText) view.findViewById(R.id.input_vst_currentvalue_2);

        //ST EditTexts

        input_st_futurevalue_1 = (TextView) view.findViewById(R.id.input_st_futurevalue_1);
        input_st_futurevalue_2 = (TextView) view.findViewById(R.id.input_st_futurevalue_2);
        spinner_st_goal_1 = (Spinner) view.findViewById(R.id.spinner_st_goal_1);
        input_st_year_1 = (EditText) view.findViewById(R.id.input_st_year_1);
        input_st_currentvalue_1 = (EditText) view.findViewById(R.id.input_st_currentvalue_1);
        spinner_st_goal_2 = (Spinner) view.findViewById(R.id.spinner_st_goal_2);
        input_st_year_2 = (EditText) view.findViewById(R.id.input_st_year_2);
        input_st_currentvalue_2 = (EditText) view.findViewById(R.id.input_st_currentvalue_2);

        //MT EditTexts
        
        input_mt_futurevalue_1 = (TextView) view.findViewById(R.id.input_mt_futurevalue_1);
        input_mt_futurevalue_2 = (TextView) view.findViewById(R.id.input_mt_futurevalue_2);
        spinner_mt_goal_1 = (Spinner) view.findViewById(R.id.spinner_mt_goal_1);
        // From mt on, the year comes from a spinner instead of a typed field, so the amount
        // watchers read the spinner's selected item.
        spinner_mt_year_1 = (Spinner) view.findViewById(R.id.spinner_mt_year_1);
        input_mt_currentvalue_1 = (EditText) view.findViewById(R.id.input_mt_currentvalue_1);
        spinner_mt_goal_2 = (Spinner) view.findViewById(R.id.spinner_mt_goal_2);
        spinner_mt_year_2 = (Spinner) view.findViewById(R.id.spinner_mt_year_2);
        input_mt_currentvalue_2 = (EditText) view.findViewById(R.id.input_mt_currentvalue_2);

        //LT EditTexts
        
        input_lt_futurevalue_1 = (TextView) view.findViewById(R.id.input_lt_futurevalue_1);
        input_lt_futurevalue_2 = (TextView) view.findViewById(R.id.input_lt_futurevalue_2);
        spinner_lt_goal_1 = (Spinner) view.findViewById(R.id.spinner_lt_goal_1);
        spinner_lt_year_1 = (Spinner) view.findViewById(R.id.spinner_lt_year_1);
        input_lt_currentvalue_1 = (EditText) view.findViewById(R.id.input_lt_currentvalue_1);
        spinner_lt_goal_2 = (Spinner) view.findViewById(R.id.spinner_lt_goal_2);
        spinner_lt_year_2 = (Spinner) view.findViewById(R.id.spinner_lt_year_2);
        input_lt_currentvalue_2 = (EditText) view.findViewById(R.id.input_lt_currentvalue_2);

        //VLT EditTexts
        
        input_vlt_futurevalue_1 = (TextView) view.findViewById(R.id.input_vlt_futurevalue_1);
        input_vlt_futurevalue_2 = (TextView) view.findViewById(R.id.input_vlt_futurevalue_2);
        spinner_vlt_goal_1 = (Spinner) view.findViewById(R.id.spinner_vlt_goal_1);
        spinner_vlt_year_1 = (Spinner) view.findViewById(R.id.spinner_vlt_year_1);
        input_vlt_currentvalue_1 = (EditText) view.findViewById(R.id.input_vlt_currentvalue_1);
        spinner_vlt_goal_2 = (Spinner) view.findViewById(R.id.spinner_vlt_goal_2);
        spinner_vlt_year_2 = (Spinner) view.findViewById(R.id.spinner_vlt_year_2);
        input_vlt_currentvalue_2 = (EditText) view.findViewById(R.id.input_vlt_currentvalue_2);

        //NEXT BUTTON

        next_button = (FancyButton)view.findViewById(R.id.next_button);
        
        ((FinancialCalcActivity) getActivity()).setHeads(1,FCDataHolder.your_name+" - My Goals");

        return view;
    }
    
    

    /**
     * Runs once the view fields are bound. Each time the view is built it hides every slot,
     * computes and shows the retirement totals, attaches all listeners, and fills the spinners.
     * The onResume call that follows then reopens the saved rows.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("DEVFRAG","onactivitycreated");

        // Every slot starts hidden on each build of the view. Without this pass, slots that
        // onResume does not reopen would show whatever visibility the layout gives them.
        vst_1.setVisibility(View.GONE);
        vst_2.setVisibility(View.GONE);
        st_1.setVisibility(View.GONE);
        st_2.setVisibility(View.GONE);
        mt_1.setVisibility(View.GONE);
        mt_2.setVisibility(View.GONE);
        lt_1.setVisibility(View.GONE);
        lt_2.setVisibility(View.GONE);
        vlt_1.setVisibility(View.GONE);
        vlt_2.setVisibility(View.GONE);

        //CALCULATION

        input_finalgoal.setEnabled(false);
        // These fields show computed results only, so the user cannot edit them. Their text still
        // reaches FCDataHolder through the next button.
        input_finalgoal_yr.setEnabled(false);
        input_finalgoal_val.setEnabled(false);
        // Whole years until retirement; for example, retirement_age 60 and your_age 30 give 30.
        // Both saved texts must be plain int strings, because Integer.parseInt throws
        // NumberFormatException for anything else.
        int retirement_years = Integer.parseInt(FCDataHolder.retirement_age)-Integer.parseInt(FCDataHolder.your_age);
        // This value also sets the inflation period for today's value below and the upper end of
        // the vlt year list.
        input_finalgoal_yr.setText(""+retirement_years);
        // Years of payouts after retiring; for example, life_exp 80 and retirement_age 60 give 20.
        // This is the n used by the factors below.
        int retirement_post_years = Integer.parseInt(FCDataHolder.life_exp)-Integer.parseInt(FCDataHolder.retirement_age);
        
        // Parsed as a double, so a decimal expense is accepted here, unlike the int-only row
        // amounts.
        double annual_expense = Double.parseDouble(FCDataHolder.fv_household_expense);
        // Page one already compounded the expense to the year of retirement, so it is the yearly
        // amount the corpus must pay out, for example 300000.
        double annual_expense_future = annual_expense;
        double roi = Double.parseDouble(FCDataHolder.roi);
        // The stored return is a percentage, so 8 becomes 0.08.
        roi = roi/100;
        
        // Z is one year's growth factor, 1.08 for 8 percent.
        double Z = roi+1;
        // Z raised to -n discounts across the payout years. If life_exp is below retirement_age, n
        // is negative, the power exceeds 1, and R2, A and the goal all turn negative.
        double R1 = Math.pow(Z,-retirement_post_years);
        double R2 = 1-R1;
        // A = (1 - Z^-n) / roi is the present-value factor of n yearly payments. For roi 0.08 and
        // n 20, Z^-20 is about 0.2145, R2 about 0.7855, and A about 9.818. A roi of 0 would make
        // this 0/0, so n payments are then simply added up.
        double A = roi == 0 ? retirement_post_years : R2/roi;
        
        // Multiplying by Z once more treats payments as made at the start of each year. With the
        // numbers above, A*Z is about 10.604, so 300000 becomes about 3181080.
        double final_future_goal = annual_expense_future*A*Z;
        // The DEV RETIREMENT log prints each step of the corpus calculation in order, so a wrong
        // total can be traced back to its input.
        Log.d("DEV RETIREMENT",annual_expense_future+" "+retirement_post_years+" "+Z+" "+R2+" "+A+" "+final_future_goal);
        
        // Math.round returns a long, so the shown text has no decimal point; for example,
        // 3181080.4 shows as 3181080.
        input_finalgoal_futurevalue.setText(""+Math.round(final_future_goal));
        //Present Value = Final goal/(pow((1+inflation),years))
        double final_goal_curr_val = Math.round(final_future_goal);
        // The inflation percentage becomes a growth factor, so 6 becomes 1.06. Both future value
        // methods repeat the same conversion.
        double inflation = Double.parseDouble(FCDataHolder.inflation);
        inflation = inflation/100;
        inflation = inflation+1;
        // The growth factor raised to the years left before retirement; 1.06 over 30 years is
        // about 5.743, the divisor used in the example below.
        double discount_factor = Math.pow(inflation,retirement_years);
        // Keeps the rounded goal only for the log line, because final_goal_curr_val is overwritten
        // by the division next.
        double rounded_future_goal = final_goal_curr_val;
        // Deflates the rounded future goal to today's money. 3181080 / 5.743 is about 553858.
        final_goal_curr_val = final_goal_curr_val/discount_factor;
        
        Log.d("DEV RETIRE CURRENT",""+rounded_future_goal+" "+discount_factor+" "+final_goal_curr_val);

        // Today's value is rounded again before it is shown. The next button copies this exact
        // text into FCDataHolder.finalgoal_val.
        input_finalgoal_val.setText(""+Math.round(final_goal_curr_val));

        //Onclick Listeners**********************************************************************************************************************
        
        vst_add.setOnClickListener(new View.OnClickListener() {
            // Opens the band's next slot. With the count at 2, a further click changes nothing, so
            // a band never shows more than its two slots.
            @Override
            public void onClick(View v) {
                Log.d("VSTCOUNT",""+vst_count);
                if(vst_count == 0){
                    vst_1.setVisibility(View.VISIBLE);
                    vst_count ++;
                }else if(vst_count == 1){
                    vst_2.setVisibility(View.VISIBLE);
                    vst_count ++;
                }
                Log.d("VSTCOUNT",""+vst_count);
            }
        });

        // Empties slot 1's amount and result before hiding it. The next button then saves "0" for
        // that amount, and onResume keeps the slot hidden. The year field keeps its text.
        vst_1_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the amount fires its TextWatcher with empty text, which skips
                // recalculation, so the result has to be cleared by the next line.
                input_vst_currentvalue_1.setText("");
                input_vst_futurevalue_1.setText("");
                vst_1.setVisibility(View.GONE);
                vst_count--;
                // With slot 2 also open, the count drops by two in total, from 2 to 0. The next
                // add then reopens slot 1, and the one after that sets slot 2 visible again, which
                // it already is, bringing the count back to 2.
                if(vst_2.getVisibility() == View.VISIBLE){
                    vst_count--;
                }
                Log.d("VSTCOUNT",""+vst_count);
            }
        });

        // Hiding slot 2 lowers the count by one but not below 0. For example, 2 becomes 1, so the
        // next add reopens slot 2.
        vst_2_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_vst_currentvalue_2.setText("");
                input_vst_futurevalue_2.setText("");
                vst_2.setVisibility(View.GONE);
                if(vst_count!=0){
                    vst_count--;
                }
                Log.d("VSTCOUNT",""+vst_count);
            }
        });

        // st, mt, lt and vlt repeat the vst add and hide logic below, each on its own counter and
        // slots and without the log lines.
        st_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(st_count == 0){
                    st_1.setVisibility(View.VISIBLE);
                    st_count ++;
                }else if(st_count == 1){
                    st_2.setVisibility(View.VISIBLE);
                    st_count ++;
                }
            }
        });

        st_1_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_st_currentvalue_1.setText("");
                input_st_futurevalue_1.setText("");
                st_1.setVisibility(View.GONE);
                // With only slot 1 open, st_count goes from 1 to 0, so the next add reopens slot
                // 1.
                st_count--;
                if(st_2.getVisibility() == View.VISIBLE){
                    st_count--;
                }
            }
        });

        st_2_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_st_currentvalue_2.setText("");
                input_st_futurevalue_2.setText("");
                st_2.setVisibility(View.GONE);
                if(st_count!=0){
                    st_count--;
                }
            }
        });

        // Hiding an mt slot clears only its amount and result, so the year spinner keeps its last
        // choice when the slot is opened again.
        mt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mt_count == 0){
                    mt_1.setVisibility(View.VISIBLE);
                    mt_count ++;
                }else if(mt_count == 1){
                    mt_2.setVisibility(View.VISIBLE);
                    mt_count ++;
                }
            }
        });

        mt_1_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_mt_currentvalue_1.setText("");
                input_mt_futurevalue_1.setText("");
                mt_1.setVisibility(View.GONE);
                mt_count--;
                if(mt_2.getVisibility() == View.VISIBLE){
                    mt_count--;
                }
            }
        });

        mt_2_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_mt_currentvalue_2.setText("");
                input_mt_futurevalue_2.setText("");
                mt_2.setVisibility(View.GONE);
                // The guard keeps mt_count at 0 when slot 2 was reopened by onResume alone,
                // because onResume leaves the count at 0 in that case.
                if(mt_count!=0){
                    mt_count--;
                }
            }
        });

        lt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lt_count == 0){
                    lt_1.setVisibility(View.VISIBLE);
                    lt_count ++;
                }else if(lt_count == 1){
                    lt_2.setVisibility(View.VISIBLE);
                    lt_count ++;
                }
            }
        });

        lt_1_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_lt_currentvalue_1.setText("");
                input_lt_futurevalue_1.setText("");
                lt_1.setVisibility(View.GONE);
                lt_count--;
                if(lt_2.getVisibility() == View.VISIBLE){
                    lt_count--;
                }
            }
        });

        lt_2_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_lt_currentvalue_2.setText("");
                input_lt_futurevalue_2.setText("");
                lt_2.setVisibility(View.GONE);
                if(lt_count!=0){
                    lt_count--;
                }
            }
        });

        // A vlt slot can be opened even when its year list is empty. Its amount watcher then
        // computes nothing, and the result stays blank.
        vlt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vlt_count == 0){
                    vlt_1.setVisibility(View.VISIBLE);
                    vlt_count ++;
                }else if(vlt_count == 1){
                    vlt_2.setVisibility(View.VISIBLE);
                    vlt_count ++;
                }
            }
        });

        vlt_1_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_vlt_currentvalue_1.setText("");
                input_vlt_futurevalue_1.setText("");
                vlt_1.setVisibility(View.GONE);
                vlt_count--;
                if(vlt_2.getVisibility() == View.VISIBLE){
                    vlt_count--;
                }
            }
        });

        vlt_2_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_vlt_currentvalue_2.setText("");
                input_vlt_futurevalue_2.setText("");
                vlt_2.setVisibility(View.GONE);
                if(vlt_count!=0){
                    vlt_count--;
                }
            }
        });

        input_vst_currentvalue_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only non-empty text is recalculated, so deleting the value leaves the last
                // future value in place. While the year field is empty, calculate_future_value
                // leaves the row as it is.
                if(charSequence.length()>0){
                    calculate_future_value(charSequence.toString(),input_vst_year_1.getText().toString(),input_vst_futurevalue_1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Each keystroke in the year recomputes the row: typing 10 first computes for 1 year, then
        // for 10. An empty amount counts as 0, so the row shows 0. A non-empty amount must parse
        // as int, because calculate_future_value_onyearchange passes it straight to
        // Integer.parseInt.
        input_vst_year_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0){
                    calculate_future_value_onyearchange(charSequence.toString(),input_vst_currentvalue_1,input_vst_futurevalue_1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Slot 2 mirrors slot 1 using its own year, amount and result fields.
        input_vst_currentvalue_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0){
                    calculate_future_value(charSequence.toString(),input_vst_year_2.getText().toString(),input_vst_futurevalue_2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        input_vst_year_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(charSequence.length()>0){
                    calculate_future_value_onyearchange(charSequence.toString(),input_vst_currentvalue_2,input_vst_futurevalue_2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                
            }
        });
        
        //ST Text listeners

        input_st_currentvalue_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0){
                    calculate_future_value(charSequence.toString(),input_st_year_1.getText().toString(),input_st_futurevalue_1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // For st as for vst, the amount watcher reads the year field and the year watcher reads
        // the amount field, so whichever of the two is typed last completes the result.
        input_st_year_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0){
                    calculate_future_value_onyearchange(charSequence.toString(),input_st_currentvalue_1,input_st_futurevalue_1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        input_st_currentvalue_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0){
                    calculate_future_value(charSequence.toString(),input_st_year_2.getText().toString(),input_st_futurevalue_2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        input_st_year_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(charSequence.length()>0){
                    calculate_future_value_onyearchange(charSequence.toString(),input_st_currentvalue_2,input_st_futurevalue_2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        
        //MT Text listeners

        input_mt_currentvalue_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0){
                    // The mt year spinner has a selection once its three-item adapter is attached
                    // at the end of onActivityCreated, so unlike vlt, no null check guards this
                    // call.
                    calculate_future_value(charSequence.toString(),spinner_mt_year_1.getSelectedItem().toString(),input_mt_futurevalue_1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Choosing a year recomputes slot 1 from its current amount. An empty amount counts as 0,
        // so the row then shows 0.
        spinner_mt_year_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                calculate_future_value_onyearchange(spinner_mt_year_1.getSelectedItem().toString(),input_mt_currentvalue_1,input_mt_futurevalue_1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        input_mt_currentvalue_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0){
                    calculate_future_value(charSequence.toString(),spinner_mt_year_2.getSelectedItem().toString(),input_mt_futurevalue_2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        spinner_mt_year_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // A new choice on slot 2's year spinner recomputes only slot 2.
                calculate_future_value_onyearchange(spinner_mt_year_2.getSelectedItem().toString(),input_mt_currentvalue_2,input_mt_futurevalue_2);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        
        //LT Text listeners

        input_lt_currentvalue_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0){
                    // lt amounts grow over the lt spinner's year, which is 6 to 10.
                    calculate_future_value(charSequence.toString(),spinner_lt_year_1.getSelectedItem().toString(),input_lt_futurevalue_1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        spinner_lt_year_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                calculate_future_value_onyearchange(spinner_lt_year_1.getSelectedItem().toString(),input_lt_currentvalue_1,input_lt_futurevalue_1);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        input_lt_currentvalue_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0){
                    calculate_future_value(charSequence.toString(),spinner_lt_year_2.getSelectedItem().toString(),input_lt_futurevalue_2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        spinner_lt_year_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                calculate_future_value_onyearchange(spinner_lt_year_2.getSelectedItem().toString(),input_lt_currentvalue_2,input_lt_futurevalue_2);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        
        //VLT Text listeners

        input_vlt_currentvalue_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The null check is needed because the vlt year list is empty when
                // retirement_years is 10 or less, and getSelectedItem then returns null.
                if(charSequence.length()>0 && spinner_vlt_year_1.getSelectedItem() != null){
                    calculate_future_value(charSequence.toString(),spinner_vlt_year_1.getSelectedItem().toString(),input_vlt_futurevalue_1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        
        // This can only fire when the vlt list has items, since an empty spinner has nothing to
        // select.
        spinner_vlt_year_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                calculate_future_value_onyearchange(spinner_vlt_year_1.getSelectedItem().toString(),input_vlt_currentvalue_1,input_vlt_futurevalue_1);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        
        input_vlt_currentvalue_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0 && spinner_vlt_year_2.getSelectedItem() != null){
                    calculate_future_value(charSequence.toString(),spinner_vlt_year_2.getSelectedItem().toString(),input_vlt_futurevalue_2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        spinner_vlt_year_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                calculate_future_value_onyearchange(spinner_vlt_year_2.getSelectedItem().toString(),input_vlt_currentvalue_2,input_vlt_futurevalue_2);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        
        //SPINNER INITIALISATIONS
        
        List<String> list_goal = new ArrayList<String>();
        // Seven goal names, shared by all ten goal spinners through one adapter. The next button
        // saves the selected text, which is the first name unless the user changes it.
        list_goal.add("Car");
        list_goal.add("Vacation");
        list_goal.add("Office");
        list_goal.add("House Down Payment");
        list_goal.add("Kid's Education");
        list_goal.add("Kid's Marriage");
        list_goal.add("My Personal Goal");
        
        ArrayAdapter<String> dataAdapter_goal = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list_goal);
        dataAdapter_goal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_vst_goal_1.setAdapter(dataAdapter_goal);
        spinner_vst_goal_2.setAdapter(dataAdapter_goal);
        spinner_st_goal_1.setAdapter(dataAdapter_goal);
        spinner_st_goal_2.setAdapter(dataAdapter_goal);
        spinner_mt_goal_1.setAdapter(dataAdapter_goal);
        spinner_mt_goal_2.setAdapter(dataAdapter_goal);
        spinner_lt_goal_1.setAdapter(dataAdapter_goal);
        spinner_lt_goal_2.setAdapter(dataAdapter_goal);
        spinner_vlt_goal_1.setAdapter(dataAdapter_goal);
        spinner_vlt_goal_2.setAdapter(dataAdapter_goal);

        //YEARS GOAL INITILISATION

        List<String> list_goal_mt = new ArrayList<String>();
        // mt horizons of 3, 4 or 5 years, read back through getSelectedItem().toString() and
        // parsed as int.
        list_goal_mt.add("3");
        list_goal_mt.add("4");
        list_goal_mt.add("5");

        ArrayAdapter<String> dataAdapter_goal_mt = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list_goal_mt);
        dataAdapter_goal_mt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_mt_year_1.setAdapter(dataAdapter_goal_mt);
        spinner_mt_year_2.setAdapter(dataAdapter_goal_mt);

        List<String> list_goal_lt = new ArrayList<String>();
        // lt horizons of 6 to 10 years, which continue directly from the mt range.
        list_goal_lt.add("6");
        list_goal_lt.add("7");
        list_goal_lt.add("8");
        list_goal_lt.add("9");
        list_goal_lt.add("10");

        ArrayAdapter<String> dataAdapter_goal_lt = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list_goal_lt);
        dataAdapter_goal_lt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_lt_year_1.setAdapter(dataAdapter_goal_lt);
        spinner_lt_year_2.setAdapter(dataAdapter_goal_lt);

        List<String> list_goal_vlt = new ArrayList<String>();
        
        

        // vlt years run from 11 up to retirement_years inclusive. For example, 15 years to
        // retirement gives 11 to 15, which is five choices, and 10 or fewer gives an empty list.
        for(int c=11;c<=retirement_years;c++){
            list_goal_vlt.add(""+c);
        }

        ArrayAdapter<String> dataAdapter_goal_vlt = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list_goal_vlt);
        dataAdapter_goal_vlt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_vlt_year_1.setAdapter(dataAdapter_goal_vlt);
        spinner_vlt_year_2.setAdapter(dataAdapter_goal_vlt);
        
        // Copies every field into FCDataHolder before moving to page three. Spinners are read with
        // getSelectedItem().toString(), which needs each spinner to have a selection; only the vlt
        // year spinners can be empty. Future value texts are stored as shown, including an empty
        // string for rows never filled.
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                // The retirement fields are saved as displayed, so both totals are already rounded
                // whole numbers.
                FCDataHolder.finalgoal = input_finalgoal.getText().toString();
                FCDataHolder.finalgoal_yr = input_finalgoal_yr.getText().toString();
                FCDataHolder.finalgoal_val = input_finalgoal_val.getText().toString();
                FCDataHolder.finalgoal_futurevalue = input_finalgoal_futurevalue.getText().toString();

                //VST
                FCDataHolder.vst_futurevalue_1 = input_vst_futurevalue_1.getText().toString();
                FCDataHolder.vst_futurevalue_2 = input_vst_futurevalue_2.getText().toString();
                // Goal names are saved for every row, including rows that were never opened.
                FCDataHolder.vst_goal_1 = spinner_vst_goal_1.getSelectedItem().toString();
                FCDataHolder.vst_goal_2 = spinner_vst_goal_2.getSelectedItem().toString();
                // vst and st years are saved exactly as typed, which may be an empty string.
                FCDataHolder.vst_year_1 = input_vst_year_1.getText().toString();
                FCDataHolder.vst_year_2 = input_vst_year_2.getText().toString();
                // An empty amount is saved as "0", the value onResume checks to keep that slot
                // hidden when this page shows again.
                if(input_vst_currentvalue_1.getText().toString().equals("")){
                    FCDataHolder.vst_currentvalue_1 = "0";
                }else{
                    FCDataHolder.vst_currentvalue_1 = input_vst_currentvalue_1.getText().toString();
                }
                if(input_vst_currentvalue_2.getText().toString().equals("")){
                    FCDataHolder.vst_currentvalue_2 = "0";
                }else{
                    FCDataHolder.vst_currentvalue_2 = input_vst_currentvalue_2.getText().toString();
                }
                
                //ST
                FCDataHolder.st_futurevalue_1 = input_st_futurevalue_1.getText().toString();
                FCDataHolder.st_futurevalue_2 = input_st_futurevalue_2.getText().toString();
                FCDataHolder.st_goal_1 = spinner_st_goal_1.getSelectedItem().toString();
                FCDataHolder.st_goal_2 = spinner_st_goal_2.getSelectedItem().toString();
                FCDataHolder.st_year_1 = input_st_year_1.getText().toString();
                FCDataHolder.st_year_2 = input_st_year_2.getText().toString();
                if(input_st_currentvalue_1.getText().toString().equals("")){
                    FCDataHolder.st_currentvalue_1 = "0";
                }else{
                    FCDataHolder.st_currentvalue_1 = input_st_currentvalue_1.getText().toString();
                }
                if(input_st_currentvalue_2.getText().toString().equals("")){
                    FCDataHolder.st_currentvalue_2 = "0";
                }else{
                    FCDataHolder.st_currentvalue_2 = input_st_currentvalue_2.getText().toString();
                }
                
                //MT
                FCDataHolder.mt_futurevalue_1 = input_mt_futurevalue_1.getText().toString();
                FCDataHolder.mt_futurevalue_2 = input_mt_futurevalue_2.getText().toString();
                FCDataHolder.mt_goal_1 = spinner_mt_goal_1.getSelectedItem().toString();
                FCDataHolder.mt_goal_2 = spinner_mt_goal_2.getSelectedItem().toString();
                // mt and lt years are always a spinner value, even for rows that were never
                // opened.
                FCDataHolder.mt_year_1 = spinner_mt_year_1.getSelectedItem().toString();
                FCDataHolder.mt_year_2 = spinner_mt_year_2.getSelectedItem().toString();
                if(input_mt_currentvalue_1.getText().toString().equals("")){
                    FCDataHolder.mt_currentvalue_1 = "0";
                }else{
                    FCDataHolder.mt_currentvalue_1 = input_mt_currentvalue_1.getText().toString();
                }
                if(input_mt_currentvalue_2.getText().toString().equals("")){
                    FCDataHolder.mt_currentvalue_2 = "0";
                }else{
                    FCDataHolder.mt_currentvalue_2 = input_mt_currentvalue_2.getText().toString();
                }
                
                //LT
                FCDataHolder.lt_futurevalue_1 = input_lt_futurevalue_1.getText().toString();
                FCDataHolder.lt_futurevalue_2 = input_lt_futurevalue_2.getText().toString();
                FCDataHolder.lt_goal_1 = spinner_lt_goal_1.getSelectedItem().toString();
                FCDataHolder.lt_goal_2 = spinner_lt_goal_2.getSelectedItem().toString();
                FCDataHolder.lt_year_1 = spinner_lt_year_1.getSelectedItem().toString();
                FCDataHolder.lt_year_2 = spinner_lt_year_2.getSelectedItem().toString();
                if(input_lt_currentvalue_1.getText().toString().equals("")){
                    FCDataHolder.lt_currentvalue_1 = "0";
                }else{
                    FCDataHolder.lt_currentvalue_1 = input_lt_currentvalue_1.getText().toString();
                }
                if(input_lt_currentvalue_2.getText().toString().equals("")){
                    FCDataHolder.lt_currentvalue_2 = "0";
                }else{
                    FCDataHolder.lt_currentvalue_2 = input_lt_currentvalue_2.getText().toString();
                }
                
                //VLT
                FCDataHolder.vlt_futurevalue_1 = input_vlt_futurevalue_1.getText().toString();
                FCDataHolder.vlt_futurevalue_2 = input_vlt_futurevalue_2.getText().toString();
                FCDataHolder.vlt_goal_1 = spinner_vlt_goal_1.getSelectedItem().toString();
                FCDataHolder.vlt_goal_2 = spinner_vlt_goal_2.getSelectedItem().toString();
                // With 10 or fewer years to retirement the vlt year spinners have nothing selected.
                FCDataHolder.vlt_year_1 = spinner_vlt_year_1.getSelectedItem() == null ? "" : spinner_vlt_year_1.getSelectedItem().toString();
                FCDataHolder.vlt_year_2 = spinner_vlt_year_2.getSelectedItem() == null ? "" : spinner_vlt_year_2.getSelectedItem().toString();
                if(input_vlt_currentvalue_1.getText().toString().equals("")){
                    FCDataHolder.vlt_currentvalue_1 = "0";
                }else{
                    FCDataHolder.vlt_currentvalue_1 = input_vlt_currentvalue_1.getText().toString();
                }
                if(input_vlt_currentvalue_2.getText().toString().equals("")){
                    FCDataHolder.vlt_currentvalue_2 = "0";
                }else{
                    FCDataHolder.vlt_currentvalue_2 = input_vlt_currentvalue_2.getText().toString();
                }
                
                // The replace is added to the back stack as "page3". Pressing back then brings
                // this page back, its view is rebuilt through onCreateView, onActivityCreated and
                // onResume, and the saved slots reopen.
                FCPageThreeFragment fragment = new FCPageThreeFragment();
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("page3").replace(R.id.cal_frame, fragment).commit();
                
                
                
            }
        });
        
    }

    /**
     * Future value of today's amount after goal_yr years of inflation: curr_val * (1 +
     * inflation/100)^years, rounded to a whole number. Example: 100000 at 6 percent for 3 years is
     * 100000 * 1.191016, shown as 119102.
     */
    public  void calculate_future_value(String curr_val,String goal_yr,TextView futurevalue){
        // Integer.parseInt throws NumberFormatException for an empty year, decimals, values beyond
        // int range, or other non-digit text; the row is then left as it is. Values are therefore
        // limited to int even though they are stored in a long.
        try {
            long current_value = Integer.parseInt(curr_val);
            int years = Integer.parseInt(goal_yr);
            // FCDataHolder.inflation must parse as a double, because Double.parseDouble throws
            // NumberFormatException otherwise, and the catch below then leaves the row as it is.
            double inflation = Double.parseDouble(FCDataHolder.inflation);
            inflation = inflation/100;
            inflation = inflation+1;
            // The growth factor raised to the years. A year of 0 gives 1, so the result equals the
            // amount itself.
            double futureval = Math.pow(inflation,years);
            futureval = current_value*futureval;
            futurevalue.setText(""+Math.round(futureval));
        } catch (NumberFormatException e) {
            // the year is not filled in yet: worked out by the year watcher once it is
        }
    }

    /**
     * Counterpart of calculate_future_value used when the year changes: it reads the amount from
     * the row's own field, treats an empty field as 0, and shows amount * (1 +
     * inflation/100)^years, rounded. For 50000 at 6 percent over 4 years, 50000 * 1.262477 is
     * 63123.85, shown as 63124. It has no try/catch, so goal_yr, any non-empty amount and
     * FCDataHolder.inflation must all parse.
     */
    public  void calculate_future_value_onyearchange(String goal_yr,EditText currentval,TextView futurevalue){
        // Starting from 0 means a blank amount still writes a result of 0 instead of leaving the
        // earlier figure in place.
        int current_value = 0;
        if(currentval.getText().toString().equals("")){
            current_value = 0;
        }else{
            current_value = Integer.parseInt(currentval.getText().toString());
        }
        int years = Integer.parseInt(goal_yr);
        double inflation = Double.parseDouble(FCDataHolder.inflation);
        inflation = inflation/100;
        inflation = inflation+1;
        
        double futureval = Math.pow(inflation,years);
        // An int times a double is computed in double, so an amount near the int limit does not
        // overflow in this product.
        futureval = current_value*futureval;
        futurevalue.setText(""+Math.round(futureval));
    }

}
