package com.melvatia.showmygoal;

import static com.melvatia.showmygoal.PlannerTest.click;
import static com.melvatia.showmygoal.PlannerTest.idle;
import static com.melvatia.showmygoal.PlannerTest.openPlanner;
import static com.melvatia.showmygoal.PlannerTest.text;
import static com.melvatia.showmygoal.PlannerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvatia.showmygoal.activities.FinancialCalcActivity;
import com.rakshakhegde.stepperindicator.StepperIndicator;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The planner's rules. The profile page opens on its own figures: age 30, retirement 60, life 80,
 * expense 300000, inflation 6, return 8; so 30 years to retirement and 20 after it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlannerRulesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
    }

    private static int step(FinancialCalcActivity calc) {
        return ((StepperIndicator) calc.findViewById(R.id.stepper_indicator)).getCurrentStep();
    }

    @Test
    public void futureExpenseIsWorkedOutOnOpeningAndFollowsTheExpenseSeekBar() {
        FinancialCalcActivity calc = openPlanner();
        // 300000 × 1.06^30 = 300000 × 5.7434912 = 1723047.4 → 1723047
        assertEquals("1723047", text(calc, R.id.input_fv_household_expense));

        ((IndicatorSeekBar) calc.findViewById(R.id.seekbar_pv_household_expense)).setProgress(200000f);
        idle();
        // 200000 × 5.7434912 = 1148698.2 → 1148698
        assertEquals("200000", text(calc, R.id.input_pv_household_expense));
        assertEquals("1148698", text(calc, R.id.input_fv_household_expense));
    }

    @Test
    public void corpusIsWorkedOutAgainAfterBackAndAChangedLifeExpectancy() {
        FinancialCalcActivity calc = openPlanner();
        ((IndicatorSeekBar) calc.findViewById(R.id.seekbar_inflation)).setProgress(5f);
        type(calc, R.id.input_pv_household_expense, "300000");
        // 300000 × 1.05^30 = 300000 × 4.3219424 = 1296582.7 → 1296583
        assertEquals("1296583", text(calc, R.id.input_fv_household_expense));
        click(calc, R.id.next_button);
        // 1296583 × 30 × (1 − 1.08^−20)/0.08 × 1.08 = 38897490 × 10.6035992 = 412453393.8 → 412453394
        assertEquals("412453394", text(calc, R.id.input_finalgoal_futurevalue));

        calc.onBackPressed();
        idle();
        assertEquals(0, step(calc));
        assertEquals("1296583", text(calc, R.id.input_fv_household_expense));
        type(calc, R.id.input_life_exp, "90");
        click(calc, R.id.next_button);
        // 30 years after retirement: 38897490 × (1 − 1.08^−30)/0.08 × 1.08 = 38897490 × 12.1584060 = 472931476.2 → 472931476
        assertEquals(1, step(calc));
        assertEquals("472931476", text(calc, R.id.input_finalgoal_futurevalue));
    }

    @Test
    public void goalFutureValueFollowsItsYearsAndARemovedGoalIsLeftOut() {
        FinancialCalcActivity calc = openPlanner();
        click(calc, R.id.next_button);
        click(calc, R.id.vst_add);
        type(calc, R.id.input_vst_currentvalue_1, "10000");
        type(calc, R.id.input_vst_year_1, "2");
        // 10000 × 1.06^2 = 11236
        assertEquals("11236", text(calc, R.id.input_vst_futurevalue_1));

        click(calc, R.id.mt_add);
        type(calc, R.id.input_mt_currentvalue_1, "100000");
        // 3 years: 100000 × 1.191016 = 119101.6 → 119102; then 5 years: 100000 × 1.3382256 = 133822.6 → 133823
        assertEquals("119102", text(calc, R.id.input_mt_futurevalue_1));
        ((Spinner) calc.findViewById(R.id.spinner_mt_year_1)).setSelection(2);
        idle();
        assertEquals("133823", text(calc, R.id.input_mt_futurevalue_1));

        click(calc, R.id.vst_1_hide);
        assertEquals(View.GONE, calc.findViewById(R.id.vst_1).getVisibility());
        assertEquals("", text(calc, R.id.input_vst_futurevalue_1));
        click(calc, R.id.next_button);
        assertEquals(View.GONE, calc.findViewById(R.id.asset1_1).getVisibility());
        assertEquals(View.VISIBLE, calc.findViewById(R.id.asset3_1).getVisibility());
        assertEquals("Current Investments for Car(5 yrs)", text(calc, R.id.text_3));
    }

    @Test
    public void shortfallIsNeverShownBelowZero() {
        FinancialCalcActivity calc = openPlanner();
        click(calc, R.id.next_button);
        click(calc, R.id.vst_add);
        type(calc, R.id.input_vst_currentvalue_1, "10000");   // 10600 in 1 year
        click(calc, R.id.next_button);
        type(calc, R.id.input_asset1_goal_1, "20000");       // 21600 in 1 year at 8%, more than the goal
        type(calc, R.id.input_asset6_goal_1, "100000000");   // 1e8 × 1.08^30 = 1006265689, above the corpus 548114994 (1723047 × 30 × 10.6035992)
        click(calc, R.id.next_button);

        assertEquals(3, step(calc));
        assertEquals("0", text(calc, R.id.asset1_sip_1));
        assertEquals("0", text(calc, R.id.asset1_lumpsum_1));
        assertEquals("0", text(calc, R.id.asset6_sip_1));
        assertEquals("0", text(calc, R.id.asset6_lumpsum_1));
    }

    @Test
    public void nextWithAnEmptyFieldStaysOnTheProfile() {
        FinancialCalcActivity calc = openPlanner();
        type(calc, R.id.input_roi, "");
        click(calc, R.id.next_button);

        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Please Enter All The Required Values", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, step(calc));
        assertEquals(0, calc.getSupportFragmentManager().getBackStackEntryCount());
    }
}
