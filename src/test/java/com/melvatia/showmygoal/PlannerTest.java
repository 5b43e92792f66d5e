package com.melvatia.showmygoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvatia.showmygoal.activities.FinancialCalcActivity;
import com.melvatia.showmygoal.activities.FinancialCalcDisclaimerActivity;
import com.melvatia.showmygoal.activities.MainActivity;
import com.melvatia.showmygoal.activities.SplashActivity;
import com.rakshakhegde.stepperindicator.StepperIndicator;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The financial planner, walked page by page from the Planner tab. */
@RunWith(RobolectricTestRunner.class)
public class PlannerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** From the launcher with a saved user: Planner tab, disclaimer, then the calculator on its first page. */
    static FinancialCalcActivity openPlanner() {
        Helper.saveUserDetails(RuntimeEnvironment.getApplication(), 35, "Ann", "Lee", "ann35@example.com", "5550035", "");
        MainActivity main = TestSupport.follow(Robolectric.setupActivity(SplashActivity.class), MainActivity.class);
        click(main, R.id.tab_planner);
        FinancialCalcDisclaimerActivity disclaimer = TestSupport.follow(main, FinancialCalcDisclaimerActivity.class);
        click(disclaimer, R.id.nextbtn);
        assertTrue(disclaimer.isFinishing());
        FinancialCalcActivity calc = TestSupport.follow(disclaimer, FinancialCalcActivity.class);
        idle();
        return calc;
    }

    /*
     * Figures worked out by hand (r = return, i = inflation):
     * Profile: age 30, retire 50 (20 years), expense 100000, life 70 (20 years after), i 5%, r 10%.
     *   future expense = 100000 × 1.05^20 = 100000 × 2.6532977 = 265329.77 → 265330
     *   corpus (annuity due) = 265330 × (1 − 1.1^−20)/0.1 × 1.1 = 265330 × 8.5135637 × 1.1
     *                        = 265330 × 9.3649201 = 2484794.2 → 2484794
     *   today's value = 2484794 / 2.6532977 = 936493.1 → 936493
     * Goals: Car in 1 year, 50000 today → 50000 × 1.05 = 52500;
     *        House Down Payment in 4 years, 200000 today → 200000 × 1.21550625 = 243101.25 → 243101
     * Assets: Car 10000 for 1 year at 10% → 11000; at 8%: House 50000 for 4 years → 50000 × 1.36048896 = 68024.45 → 68024;
     *         retirement 100000 for 20 years → 100000 × 4.6609571 = 466095.71 → 466096
     * Plan at the asset's return r: SIP = gap / (((1+r)^n − 1)/r × (1+r)) / 12, lump sum = gap / (1+r)^n
     *   Car at 10%: gap 52500 − 11000 = 41500, n 1: SIP 41500 / 1.1 / 12 = 3143.94 → 3144; lump 41500 / 1.1 = 37727.27 → 37727
     *   the others at 8%:
     *   House: gap 243101 − 68024 = 175077, n 4: SIP 175077 / 4.8666010 / 12 = 2997.93 → 2998;
     *          lump 175077 / 1.36048896 = 128686.82 → 128687
     *   Retirement: gap 2484794 − 466096 = 2018698, n 20: SIP 2018698 / 49.4229214 / 12 = 3403.78 → 3404;
     *          lump 2018698 / 4.6609571 = 433108.04 → 433108
     *   Retire 5 years earlier, n 15: SIP 2018698 / 29.3242830 / 12 = 5736.71 → 5737;
     *          lump 2018698 / 3.1721691 = 636377.80 → 636378
     */
    @Test
    public void plannerTabWalksTheFourPagesToThePlan() {
        FinancialCalcActivity calc = openPlanner();
        StepperIndicator stepper = calc.findViewById(R.id.stepper_indicator);
        assertEquals(0, stepper.getCurrentStep());
        assertEquals("Financial Planner - My Profile", calc.getSupportActionBar().getTitle().toString());
        assertEquals("Ann", text(calc, R.id.input_your_name));

        // My Profile: ages and life expectancy typed, inflation and return by their seek bars, the expense last
        type(calc, R.id.input_your_age, "30");
        type(calc, R.id.input_retirement_age, "50");
        type(calc, R.id.input_life_exp, "70");
        ((IndicatorSeekBar) calc.findViewById(R.id.seekbar_inflation)).setProgress(5f);
        ((IndicatorSeekBar) calc.findViewById(R.id.seekbar_roi)).setProgress(10f);
        idle();
        assertEquals("5.0", text(calc, R.id.input_inflation));
        type(calc, R.id.input_pv_household_expense, "100000");
        assertEquals("265330", text(calc, R.id.input_fv_household_expense));
        click(calc, R.id.next_button);

        // My Goals
        assertEquals(1, stepper.getCurrentStep());
        assertEquals("Ann - My Goals", calc.getSupportActionBar().getTitle().toString());
        assertEquals("20", text(calc, R.id.input_finalgoal_yr));
        assertEquals("2484794", text(calc, R.id.input_finalgoal_futurevalue));
        assertEquals("936493", text(calc, R.id.input_finalgoal_val));
        click(calc, R.id.vst_add);
        type(calc, R.id.input_vst_currentvalue_1, "50000");
        assertEquals("52500", text(calc, R.id.input_vst_futurevalue_1));
        click(calc, R.id.mt_add);
        ((Spinner) calc.findViewById(R.id.spinner_mt_goal_1)).setSelection(3);
        ((Spinner) calc.findViewById(R.id.spinner_mt_year_1)).setSelection(1);
        idle();
        type(calc, R.id.input_mt_currentvalue_1, "200000");
        assertEquals("243101", text(calc, R.id.input_mt_futurevalue_1));
        click(calc, R.id.next_button);

        // My Assets
        assertEquals(2, stepper.getCurrentStep());
        assertEquals("Current Investments for Car(1 yrs)", text(calc, R.id.text_1));
        assertEquals("Current Investments for House Down Payment(4 yrs)", text(calc, R.id.text_3));
        assertEquals("20", text(calc, R.id.input_asset6_year_1));
        type(calc, R.id.input_asset1_roi_1, "10");
        type(calc, R.id.input_asset1_goal_1, "10000");
        assertEquals("11000", text(calc, R.id.input_asset1_futurevalue_1));
        type(calc, R.id.input_asset3_year_1, "4");
        type(calc, R.id.input_asset3_goal_1, "50000");
        assertEquals("68024", text(calc, R.id.input_asset3_futurevalue_1));
        type(calc, R.id.input_asset6_goal_1, "100000");
        assertEquals("466096", text(calc, R.id.input_asset6_futurevalue_1));
        click(calc, R.id.next_button);

        // My Financial Plan
        assertEquals(3, stepper.getCurrentStep());
        assertEquals("Ann - My Financial Plan", calc.getSupportActionBar().getTitle().toString());
        assertEquals("Car", text(calc, R.id.asset1_goal_1));
        assertEquals("3144", text(calc, R.id.asset1_sip_1));
        assertEquals("37727", text(calc, R.id.asset1_lumpsum_1));
        assertEquals("House Down Payment", text(calc, R.id.asset3_goal_1));
        assertEquals("2998", text(calc, R.id.asset3_sip_1));
        assertEquals("128687", text(calc, R.id.asset3_lumpsum_1));
        assertEquals("Retirement", text(calc, R.id.asset6_goal_1));
        assertEquals("3404", text(calc, R.id.asset6_sip_1));
        assertEquals("433108", text(calc, R.id.asset6_lumpsum_1));
        ((IndicatorSeekBar) calc.findViewById(R.id.seekbar_retire)).setProgress(5f);
        idle();
        assertEquals("5 yrs", text(calc, R.id.years_retire));
        assertEquals("15", text(calc, R.id.asset6_year_1));
        assertEquals("5737", text(calc, R.id.asset6_sip_1));
        assertEquals("636378", text(calc, R.id.asset6_lumpsum_1));

        // Back steps to My Assets and the stepper follows
        calc.onBackPressed();
        idle();
        assertEquals(2, stepper.getCurrentStep());
        assertEquals("Ann - My Assets", calc.getSupportActionBar().getTitle().toString());
        assertEquals("11000", text(calc, R.id.input_asset1_futurevalue_1));
    }
}
