/*
 * Builds the final summary page of a financial calculator. It lists up to ten goal rows and one
 * always-shown final row, each with a monthly instalment and a one-time amount. Each figure covers
 * the gap between the goal's future value and the projected future value of what is already held.
 * Every input is a string in a static field of FCDataHolder, read once in onViewCreated after
 * onCreateView has bound the views, and nothing is written back. A seek bar under the final row
 * shortens that row's horizon and reruns both formulas on every move. Any negative figure is shown
 * as 0.
 */
package com.melvatia.showmygoal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvatia.showmygoal.FCDataHolder;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.activities.FinancialCalcActivity;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * The fragment keeps no state of its own beyond view references; every value shown comes from
 * FCDataHolder at the time onViewCreated or the slider listener runs.
 */
public class FCPageFourFragment extends Fragment {

    /**
     * Row containers: five groups of two rows each, which are hidden unless their goal has a
     * value, plus one final row that is always shown.
     */
    LinearLayout asset1_1,asset1_2,asset2_1,asset2_2,asset3_1,asset3_2,asset4_1,asset4_2,asset5_1,asset5_2,asset6_1;
    IndicatorSeekBar seekbar_retire;
    /**
     * Five cells per row (goal, years, rate, monthly figure, one-time figure) for all eleven rows,
     * plus the label that echoes the slider position.
     */
    TextView asset1_goal_1,asset1_year_1,asset1_roi_1,asset1_sip_1,asset1_lumpsum_1,
            asset1_goal_2,asset1_year_2,asset1_roi_2,asset1_sip_2,asset1_lumpsum_2,
            asset2_goal_1,asset2_year_1,asset2_roi_1,asset2_sip_1,asset2_lumpsum_1,
            asset2_goal_2,asset2_year_2,asset2_roi_2,asset2_sip_2,asset2_lumpsum_2,
            asset3_goal_1,asset3_year_1,asset3_roi_1,asset3_sip_1,asset3_lumpsum_1,
            asset3_goal_2,asset3_year_2,asset3_roi_2,asset3_sip_2,asset3_lumpsum_2,
            asset4_goal_1,asset4_year_1,asset4_roi_1,asset4_sip_1,asset4_lumpsum_1,
            asset4_goal_2,asset4_year_2,asset4_roi_2,asset4_sip_2,asset4_lumpsum_2,
            asset5_goal_1,asset5_year_1,asset5_roi_1,asset5_sip_1,asset5_lumpsum_1,
            asset5_goal_2,asset5_year_2,asset5_roi_2,asset5_sip_2,asset5_lumpsum_2,
            asset6_goal_1,asset6_year_1,asset6_roi_1,asset6_sip_1,asset6_lumpsum_1,years_retire;

    /**
     * Factory that stores the page number under the key "page" in the argument bundle, which the
     * framework keeps when it recreates the fragment.
     */
    public static FCPageFourFragment newInstance(int page, boolean mShowTimelineHead) {
        Bundle args = new Bundle();
        args.putInt("page", page);
        FCPageFourFragment fragment = new FCPageFourFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_fcpage4, container, false);

        // Every lookup must happen here, before onViewCreated runs; the later code dereferences
        // these fields without null checks, so an id missing from the layout fails there.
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
        asset6_1 = (LinearLayout) view.findViewById(R.id.asset6_1);

        // Cells are bound in the same goal, year, lump sum, monthly, rate order for every row.
        asset1_goal_1 = (TextView) view.findViewById(R.id.asset1_goal_1);
        asset1_year_1 = (TextView) view.findViewById(R.id.asset1_year_1);
        asset1_lumpsum_1 = (TextView) view.findViewById(R.id.asset1_lumpsum_1);
        asset1_sip_1 = (TextView) view.findViewById(R.id.asset1_sip_1);
        asset1_roi_1 = (TextView) view.findViewById(R.id.asset1_roi_1);

        asset1_goal_2 = (TextView) view.findViewById(R.id.asset1_goal_2);
        asset1_year_2 = (TextView) view.findViewById(R.id.asset1_year_2);
        asset1_lumpsum_2 = (TextView) view.findViewById(R.id.asset1_lumpsum_2);
        asset1_sip_2 = (TextView) view.findViewById(R.id.asset1_sip_2);
        asset1_roi_2 = (TextView) view.findViewById(R.id.asset1_roi_2);

        asset2_goal_1 = (TextView) view.findViewById(R.id.asset2_goal_1);
        asset2_year_1 = (TextView) view.findViewById(R.id.asset2_year_1);
        asset2_lumpsum_1 = (TextView) view.findViewById(R.id.asset2_lumpsum_1);
        asset2_sip_1 = (TextView) view.findViewById(R.id.asset2_sip_1);
        asset2_roi_1 = (TextView) view.findViewById(R.id.asset2_roi_1);

        asset2_goal_2 = (TextView) view.findViewById(R.id.asset2_goal_2);
        asset2_year_2 = (TextView) view.findViewById(R.id.asset2_year_2);
        asset2_lumpsum_2 = (TextView) view.findViewById(R.id.asset2_lumpsum_2);
        asset2_sip_2 = (TextView) view.findViewById(R.id.asset2_sip_2);
        asset2_roi_2 = (TextView) view.findViewById(R.id.asset2_roi_2);

        asset3_goal_1 = (TextView) view.findViewById(R.id.asset3_goal_1);
        asset3_year_1 = (TextView) view.findViewById(R.id.asset3_year_1);
        asset3_lumpsum_1 = (TextView) view.findViewById(R.id.asset3_lumpsum_1);
        asset3_sip_1 = (TextView) view.findViewById(R.id.asset3_sip_1);
        asset3_roi_1 = (TextView) view.findViewById(R.id.asset3_roi_1);

        asset3_goal_2 = (TextView) view.findViewById(R.id.asset3_goal_2);
        asset3_year_2 = (TextView) view.findViewById(R.id.asset3_year_2);
        asset3_lumpsum_2 = (TextView) view.findViewById(R.id.asset3_lumpsum_2);
        asset3_sip_2 = (TextView) view.findViewById(R.id.asset3_sip_2);
        asset3_roi_2 = (TextView) view.findViewById(R.id.asset3_roi_2);

        asset4_goal_1 = (TextView) view.findViewById(R.id.asset4_goal_1);
        asset4_year_1 = (TextView) view.findViewById(R.id.asset4_year_1);
        asset4_lumpsum_1 = (TextView) view.findViewById(R.id.asset4_lumpsum_1);
        asset4_sip_1 = (TextView) view.findViewById(R.id.asset4_sip_1);
        asset4_roi_1 = (TextView) view.findViewById(R.id.asset4_roi_1);

        asset4_goal_2 = (TextView) view.findViewById(R.id.asset4_goal_2);
        asset4_year_2 = (TextView) view.findViewById(R.id.asset4_year_2);
        asset4_lumpsum_2 = (TextView) view.findViewById(R.id.asset4_lumpsum_2);
        asset4_sip_2 = (TextView) view.findViewById(R.id.asset4_sip_2);
        asset4_roi_2 = (TextView) view.findViewById(R.id.asset4_roi_2);

        asset5_goal_1 = (TextView) view.findViewById(R.id.asset5_goal_1);
        asset5_year_1 = (TextView) view.findViewById(R.id.asset5_year_1);
        asset5_lumpsum_1 = (TextView) view.findViewById(R.id.asset5_lumpsum_1);
        asset5_sip_1 = (TextView) view.findViewById(R.id.asset5_sip_1);
        asset5_roi_1 = (TextView) view.findViewById(R.id.asset5_roi_1);

        asset5_goal_2 = (TextView) view.findViewById(R.id.asset5_goal_2);
        asset5_year_2 = (TextView) view.findViewById(R.id.asset5_year_2);
        asset5_lumpsum_2 = (TextView) view.findViewById(R.id.asset5_lumpsum_2);
        asset5_sip_2 = (TextView) view.findViewById(R.id.asset5_sip_2);
        asset5_roi_2 = (TextView) view.findViewById(R.id.asset5_roi_2);

        asset6_goal_1 = (TextView) view.findViewById(R.id.asset6_goal_1);
        asset6_year_1 = (TextView) view.findViewById(R.id.asset6_year_1);
        asset6_lumpsum_1 = (TextView) view.findViewById(R.id.asset6_lumpsum_1);
        asset6_sip_1 = (TextView) view.findViewById(R.id.asset6_sip_1);
        asset6_roi_1 = (TextView) view.findViewById(R.id.asset6_roi_1);

        // The slider and its label drive only the final row; the other ten rows never change after
        // the page is built.
        seekbar_retire = (IndicatorSeekBar) view.findViewById(R.id.seekbar_retire);
        years_retire = (TextView) view.findViewById(R.id.years_retire);

        ((FinancialCalcActivity) getActivity()).setHeads(3, FCDataHolder.your_name + " - My Financial Plan");
        // The cast just above assumes the host is FinancialCalcActivity; any other host throws
        // ClassCastException before the view is returned.
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // By now onCreateView has filled every view field, so the population below can run safely
        // in this callback.
        super.onViewCreated(view, savedInstanceState);

        // Every optional row is hidden first, and each one reappears only if its current value is
        // not the exact string "0". Because this is a text comparison, "0.0" or "00" still shows
        // the row. asset6_1 is never hidden.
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

        //asset 1
        if(!FCDataHolder.vst_currentvalue_1.equals("0")) {
            // First group: goal, years and future value come from the vst_ fields, while rate and
            // projected asset value come from the asset1_ fields.
            asset1_1.setVisibility(View.VISIBLE);
            asset1_goal_1.setText(FCDataHolder.vst_goal_1);
            asset1_year_1.setText(FCDataHolder.vst_year_1);
            asset1_roi_1.setText(FCDataHolder.asset1_roi_1);
            //sip&lumpsum
            int fv = Integer.parseInt(FCDataHolder.vst_futurevalue_1)-Integer.parseInt(FCDataHolder.asset1_futurevalue_1);
            // Rates are stored as percentages, so "12" becomes 0.12 here. Double.parseDouble
            // accepts decimals, but the Integer.parseInt calls around it need whole-number text,
            // or they throw NumberFormatException.
            double roi = Double.parseDouble(FCDataHolder.asset1_roi_1)/100;
            int Y = Integer.parseInt(FCDataHolder.vst_year_1);
            // Both helpers already round, so the value passed on is a whole number. A negative fv
            // means the asset is projected to exceed the goal, and both results then come back
            // negative.
            double sipV = calculateSIP(fv,roi,Y);
            double lumsumV = calculateLumpsum(fv,roi,Y);
            // A negative shortfall is shown as 0 rather than as a negative instalment.
            if(sipV<0){
                asset1_sip_1.setText("0");
            }else{
                // Math.round of a double returns a long, so the text has no decimal point; for
                // example 3607.5 shows as "3608".
                asset1_sip_1.setText(""+Math.round(sipV));
            }
            if(lumsumV<0){
                asset1_lumpsum_1.setText("0");
            }else{
                asset1_lumpsum_1.setText(""+Math.round(lumsumV));
            }
        }

        if(!FCDataHolder.vst_currentvalue_2.equals("0")) {
            // Second row of the first group, using the _2 variants of the same vst_ and asset1_
            // fields with identical clamping.
            asset1_2.setVisibility(View.VISIBLE);
            asset1_goal_2.setText(FCDataHolder.vst_goal_2);
            asset1_year_2.setText(FCDataHolder.vst_year_2);
            asset1_roi_2.setText(FCDataHolder.asset1_roi_2);
            //sip&lumpsum
            int fv = Integer.parseInt(FCDataHolder.vst_futurevalue_2)-Integer.parseInt(FCDataHolder.asset1_futurevalue_2);
            double roi = Double.parseDouble(FCDataHolder.asset1_roi_2)/100;
            int Y = Integer.parseInt(FCDataHolder.vst_year_2);
            double sipV = calculateSIP(fv,roi,Y);
            double lumsumV = calculateLumpsum(fv,roi,Y);
            if(sipV<0){
                asset1_sip_2.setText("0");
            }else{
                asset1_sip_2.setText(""+Math.round(sipV));
            }
            if(lumsumV<0){
                asset1_lumpsum_2.setText("0");
            }else{
                asset1_lumpsum_2.setText(""+Math.round(lumsumV));
            }
        }

        //asset 2
        if(!FCDataHolder.st_currentvalue_1.equals("0")) {
            // Second group reads the st_ fields for the goal and the asset2_ fields for rate and
            // projected value.
            asset2_1.setVisibility(View.VISIBLE);
            asset2_goal_1.setText(FCDataHolder.st_goal_1);
            asset2_year_1.setText(FCDataHolder.st_year_1);
            asset2_roi_1.setText(FCDataHolder.asset2_roi_1);
            //sip&lumpsum
            int fv = Integer.parseInt(FCDataHolder.st_futurevalue_1)-Integer.parseInt(FCDataHolder.asset2_futurevalue_1);
            double roi = Double.parseDouble(FCDataHolder.asset2_roi_1)/100;
            int Y = Integer.parseInt(FCDataHolder.st_year_1);
            double sipV = calculateSIP(fv,roi,Y);
            double lumsumV = calculateLumpsum(fv,roi,Y);
            if(sipV<0){
                asset2_sip_1.setText("0");
            }else{
                asset2_sip_1.setText(""+Math.round(sipV));
            }
            if(lumsumV<0){
                asset2_lumpsum_1.setText("0");
            }else{
                asset2_lumpsum_1.setText(""+Math.round(lumsumV));
            }
        }

        if(!FCDataHolder.st_currentvalue_2.equals("0")) {
            // Second row of the second group; the same computation with the _2 fields.
            asset2_2.setVisibility(View.VISIBLE);
            asset2_goal_2.setText(FCDataHolder.st_goal_2);
            asset2_year_2.setText(FCDataHolder.st_year_2);
            asset2_roi_2.setText(FCDataHolder.asset2_roi_2);
            //sip&lumpsum
            int fv = Integer.parseInt(FCDataHolder.st_futurevalue_2)-Integer.parseInt(FCDataHolder.asset2_futurevalue_2);
            double roi = Double.parseDouble(FCDataHolder.asset2_roi_2)/100;
            int Y = Integer.parseInt(FCDataHolder.st_year_2);
            double sipV = calculateSIP(fv,roi,Y);
            double lumsumV = calculateLumpsum(fv,roi,Y);
            if(sipV<0){
                asset2_sip_2.setText("0");
            }else{
                asset2_sip_2.setText(""+Math.round(sipV));
            }
            if(lumsumV<0){
                asset2_lumpsum_2.setText("0");
            }else{
                asset2_lumpsum_2.setText(""+Math.round(lumsumV));
            }
        }

        //asset 3
        if(!FCDataHolder.mt_currentvalue_1.equals("0")) {
            // Third group reads the mt_ fields and the asset3_ fields.
            asset3_1.setVisibility(View.VISIBLE);
            asset3_goal_1.setText(FCDataHolder.mt_goal_1);
            asset3_year_1.setText(FCDataHolder.mt_year_1);
            asset3_roi_1.setText(FCDataHolder.asset3_roi_1);
            //sip&lumpsum
            int fv = Integer.parseInt(FCDataHolder.mt_futurevalue_1)-Integer.parseInt(FCDataHolder.asset3_futurevalue_1);
            double roi = Double.parseDouble(FCDataHolder.asset3_roi_1)/100;
            int Y = Integer.parseInt(FCDataHolder.mt_year_1);
            double sipV = calculateSIP(fv,roi,Y);
            double lumsumV = calculateLumpsum(fv,roi,Y);
            if(sipV<0){
                asset3_sip_1.setText("0");
            }else{
                asset3_sip_1.setText(""+Math.round(sipV));
            }
            if(lumsumV<0){
                asset3_lumpsum_1.setText("0");
            }else{
                asset3_lumpsum_1.setText(""+Math.round(lumsumV));
            }
        }

        if(!FCDataHolder.mt_currentvalue_2.equals("0")) {
            // Second row of the third group, using the mt_ and asset3_ _2 fields.
            asset3_2.setVisibility(View.VISIBLE);
            asset3_goal_2.setText(FCDataHolder.mt_goal_2);
            asset3_year_2.setText(FCDataHolder.mt_year_2);
            asset3_roi_2.setText(FCDataHolder.asset3_roi_2);
            //sip&lumpsum
            int fv = Integer.parseInt(FCDataHolder.mt_futurevalue_2)-Integer.parseInt(FCDataHolder.asset3_futurevalue_2);
            double roi = Double.parseDouble(FCDataHolder.asset3_roi_2)/100;
            int Y = Integer.parseInt(FCDataHolder.mt_year_2);
            double sipV = calculateSIP(fv,roi,Y);
            double lumsumV = calculateLumpsum(fv,roi,Y);
            if(sipV<0){
                asset3_sip_2.setText("0");
            }else{
                asset3_sip_2.setText(""+Math.round(sipV));
            }
            if(lumsumV<0){
                asset3_lumpsum_2.setText("0");
            }else{
                asset3_lumpsum_2.setText(""+Math.round(lumsumV));
            }
        }

        //asset 4
        if(!FCDataHolder.lt_currentvalue_1.equals("0")) {
            // Fourth group reads the lt_ fields and the asset4_ fields.
            asset4_1.setVisibility(View.VISIBLE);
            asset4_goal_1.setText(FCDataHolder.lt_goal_1);
            asset4_year_1.setText(FCDataHolder.lt_year_1);
            asset4_roi_1.setText(FCDataHolder.asset4_roi_1);
            //sip&lumpsum
            int fv = Integer.parseInt(FCDataHolder.lt_futurevalue_1)-Integer.parseInt(FCDataHolder.asset4_futurevalue_1);
            double roi = Double.parseDouble(FCDataHolder.asset4_roi_1)/100;
            int Y = Integer.parseInt(FCDataHolder.lt_year_1);
            double sipV = calculateSIP(fv,roi,Y);
            double lumsumV = calculateLumpsum(fv,roi,Y);
            if(sipV<0){
                asset4_sip_1.setText("0");
            }else{
                asset4_sip_1.setText(""+Math.round(sipV));
            }
            if(lumsumV<0){
                asset4_lumpsum_1.setText("0");
            }else{
                asset4_lumpsum_1.setText(""+Math.round(lumsumV));
            }
        }

        if(!FCDataHolder.lt_currentvalue_2.equals("0")) {
            // Second row of the fourth group, using the lt_ and asset4_ _2 fields.
            asset4_2.setVisibility(View.VISIBLE);
            asset4_goal_2.setText(FCDataHolder.lt_goal_2);
            asset4_year_2.setText(FCDataHolder.lt_year_2);
            asset4_roi_2.setText(FCDataHolder.asset4_roi_2);
            //sip&lumpsum
            int fv = Integer.parseInt(FCDataHolder.lt_futurevalue_2)-Integer.parseInt(FCDataHolder.asset4_futurevalue_2);
            double roi = Double.parseDouble(FCDataHolder.asset4_roi_2)/100;
            int Y = Integer.parseInt(FCDataHolder.lt_year_2);
            double sipV = calculateSIP(fv,roi,Y);
            double lumsumV = calculateLumpsum(fv,roi,Y);
            if(sipV<0){
                asset4_sip_2.setText("0");
            }else{
                asset4_sip_2.setText(""+Math.round(sipV));
            }
            if(lumsumV<0){
                asset4_lumpsum_2.setText("0");
            }else{
                asset4_lumpsum_2.setText(""+Math.round(lumsumV));
            }
        }

        //asset 5
        if(!FCDataHolder.vlt_currentvalue_1.equals("0")) {
            // Fifth group reads the vlt_ fields and the asset5_ fields.
            asset5_1.setVisibility(View.VISIBLE);
            asset5_goal_1.setText(FCDataHolder.vlt_goal_1);
            asset5_year_1.setText(FCDataHolder.vlt_year_1);
            asset5_roi_1.setText(FCDataHolder.asset5_roi_1);
            //sip&lumpsum
            int fv = Integer.parseInt(FCDataHolder.vlt_futurevalue_1)-Integer.parseInt(FCDataHolder.asset5_futurevalue_1);
            double roi = Double.parseDouble(FCDataHolder.asset5_roi_1)/100;
            int Y = Integer.parseInt(FCDataHolder.vlt_year_1);
            double sipV = calculateSIP(fv,roi,Y);
            double lumsumV = calculateLumpsum(fv,roi,Y);
            if(sipV<0){
                asset5_sip_1.setText("0");
            }else{
                asset5_sip_1.setText(""+Math.round(sipV));
            }
            if(lumsumV<0){
                asset5_lumpsum_1.setText("0");
            }else{
                asset5_lumpsum_1.setText(""+Math.round(lumsumV));
            }
        }

        if(!FCDataHolder.vlt_currentvalue_2.equals("0")) {
            // Second row of the fifth group, using the vlt_ and asset5_ _2 fields.
            asset5_2.setVisibility(View.VISIBLE);
            asset5_goal_2.setText(FCDataHolder.vlt_goal_2);
            asset5_year_2.setText(FCDataHolder.vlt_year_2);
            asset5_roi_2.setText(FCDataHolder.asset5_roi_2);
            //sip&lumpsum
            int fv = Integer.parseInt(FCDataHolder.vlt_futurevalue_2)-Integer.parseInt(FCDataHolder.asset5_futurevalue_2);
            double roi = Double.parseDouble(FCDataHolder.asset5_roi_2)/100;
            int Y = Integer.parseInt(FCDataHolder.vlt_year_2);
            double sipV = calculateSIP(fv,roi,Y);
            double lumsumV = calculateLumpsum(fv,roi,Y);
            if(sipV<0){
                asset5_sip_2.setText("0");
            }else{
                asset5_sip_2.setText(""+Math.round(sipV));
            }
            if(lumsumV<0){
                asset5_lumpsum_2.setText("0");
            }else{
                asset5_lumpsum_2.setText(""+Math.round(lumsumV));
            }
        }

        //asset 6
        asset6_goal_1.setText(FCDataHolder.finalgoal);
        // The final row has no visibility check: its goal comes from finalgoal, and its years and
        // rate come from the asset6_ fields.
        asset6_year_1.setText(FCDataHolder.asset6_year_1);
        asset6_roi_1.setText(FCDataHolder.asset6_roi_1);
        //sip&lumpsum
        int fv = Integer.parseInt(FCDataHolder.finalgoal_futurevalue)-Integer.parseInt(FCDataHolder.asset6_futurevalue_1);
        double roi = Double.parseDouble(FCDataHolder.asset6_roi_1)/100;
        // This is the starting horizon; the slider listener below replaces it with a reduced count
        // but leaves the stored value unchanged.
        int Y = Integer.parseInt(FCDataHolder.asset6_year_1);
        double sipV = calculateSIP(fv,roi,Y);
        double lumsumV = calculateLumpsum(fv,roi,Y);
        if(sipV<0){
            asset6_sip_1.setText("0");
        }else{
            asset6_sip_1.setText(""+Math.round(sipV));
        }
        if(lumsumV<0){
            asset6_lumpsum_1.setText("0");
        }else{
            asset6_lumpsum_1.setText(""+Math.round(lumsumV));
        }
        // The maximum is the stored years minus one, so the years left never drop below 1 and the
        // formulas never run with a zero horizon. For example, 25 stored years give a maximum of
        // 24, which leaves 1 year at the far end.
        seekbar_retire.setMax(Float.parseFloat(FCDataHolder.asset6_year_1) - 1);
        // Every slider move recomputes the final row from scratch; no earlier result is reused.
        seekbar_retire.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                int progress = seekParams.progress;
                // The years left are the stored horizon minus the slider position. For example, 25
                // years at position 5 leaves 20 years, and at position 0 the row matches its
                // initial values.
                int yearsLeft = Integer.parseInt(FCDataHolder.asset6_year_1)-progress;

                // Only the displayed cell changes; FCDataHolder.asset6_year_1 keeps the full
                // horizon, so each event subtracts from the original value, not the last one
                // shown.
                asset6_year_1.setText("" + yearsLeft);
                // fv and roi are re-read from the holder on each event and come out the same every
                // time; only Y varies with the slider.
                int fv = Integer.parseInt(FCDataHolder.finalgoal_futurevalue)-Integer.parseInt(FCDataHolder.asset6_futurevalue_1);
                double roi = Double.parseDouble(FCDataHolder.asset6_roi_1)/100;
                int Y = yearsLeft;
                // Fewer years raise both figures. With fv 100000 and a rate of 0.1, going from 2
                // years to 1 moves the monthly figure from 3608 to 7576.
                double sipV = calculateSIP(fv,roi,Y);
                double lumsumV = calculateLumpsum(fv,roi,Y);
                // The same clamping as in the static rows applies: a negative shortfall shows as
                // 0.
                if(sipV<0){
                    asset6_sip_1.setText("0");
                }else{
                    asset6_sip_1.setText(""+Math.round(sipV));
                }
                if(lumsumV<0){
                    asset6_lumpsum_1.setText("0");
                }else{
                    asset6_lumpsum_1.setText(""+Math.round(lumsumV));
                }
                // The label shows the raw slider position followed by " yrs", not the years left.
                years_retire.setText(seekParams.progress + " yrs");
            }

            // Empty because the listener interface requires all three callbacks; only onSeeking
            // matters here.
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            // Releasing the slider triggers no extra work; the last onSeeking call has already
            // updated the row.
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }

    /**
     * Does nothing beyond the base call; all population happens in onViewCreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



    }

    // monthly instalment needed to reach the target at annual rate r over the given years
    public double calculateSIP(int traget, double r, int years){
        // Annuity-due formula: the target divided by the future value of 1 paid at the start of
        // each year for the given years, then split into 12 monthly parts. For example, target
        // 100000, r 0.1 and 2 years give a = 1.1, b = 0.21, c = 2.1, d = 2.31 and e ≈ 43290.04, so
        // f ≈ 3607.50, which rounds to 3608. With r 0, b/r would be 0/0, so c is then just the
        // number of yearly payments.
        double a = r+1;
        double b = (Math.pow((r+1), years))-1;
        double c = r == 0 ? years : b/r;
        double d = c*a;
        // traget is widened to double before the division, so a d of 0 (years 0) yields infinity
        // or NaN instead of an exception. The slider path keeps years at least 1.
        double e = traget/d;
        double f = e/12;
        // The result is rounded to a whole number here, so the caller's own Math.round only turns
        // it into a long for display. A negative target passes straight through, and the caller
        // clamps it.
        double sip = Math.round(f);
        return sip;
    }

    // one-time amount needed today to reach the target at annual rate r over the given years
    public double calculateLumpsum(int traget, double r, int years){
        // This is the present-value factor, the growth of 1 unit over the given years. Zero years
        // gives 1, so the lump sum equals the target.
        double a = Math.pow((1+r),years);
        // For example, target 100000 at r 0.1 over 2 years gives a = 1.21 and b ≈ 82644.63, which
        // rounds to 82645 on the next line.
        double b =traget/a;
        double lumpsum = Math.round(b);
        return lumpsum;
    }

}
