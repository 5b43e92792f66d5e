/*
 * Opens the planner through PlannerTest helpers against the test backend and checks the figures it
 * works out page by page. The stepper's current step gives the page: 0 profile, 1 goals, 2 assets,
 * 3 results. Expected values are traced in the comments beside them from the profile's starting
 * figures. Most tests type into fields and click next; the last test rebuilds the activity
 * mid-flow to check that page and title survive.
 */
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
        // Reads the page number from the stepper indicator, which the tests compare against 0 to
        // 3.
        return ((StepperIndicator) calc.findViewById(R.id.stepper_indicator)).getCurrentStep();
    }

    @Test
    public void futureExpenseIsWorkedOutOnOpeningAndFollowsTheExpenseSeekBar() {
        FinancialCalcActivity calc = openPlanner();
        // 300000 × 1.06^30 = 300000 × 5.7434912 = 1723047.4 → 1723047
        assertEquals("1723047", text(calc, R.id.input_fv_household_expense));

        ((IndicatorSeekBar) calc.findViewById(R.id.seekbar_pv_household_expense)).setProgress(200000f);
        // Lets the seek bar's change reach the linked fields before they are read.
        idle();
        // 200000 × 5.7434912 = 1148698.2 → 1148698
        assertEquals("200000", text(calc, R.id.input_pv_household_expense));
        assertEquals("1148698", text(calc, R.id.input_fv_household_expense));
    }

    @Test
    public void futureExpenseFollowsAChangedAge() {
        FinancialCalcActivity calc = openPlanner();
        // Years to retirement are retirement age minus age, so typing 40 leaves 60 − 40 years.
        type(calc, R.id.input_your_age, "40");
        // 20 years: 300000 × 1.06^20 = 300000 × 3.2071355 = 962140.6 → 962141
        assertEquals("962141", text(calc, R.id.input_fv_household_expense));
    }

    @Test
    public void futureExpenseWaitsForAnInflationStartedWithAPoint() {
        FinancialCalcActivity calc = openPlanner();
        // A lone "." is not yet a number, and the future expense must not be worked out from it.
        // Once the field holds 5, the calculation uses 5%.
        type(calc, R.id.input_inflation, ".");
        type(calc, R.id.input_pv_household_expense, "200000");
        type(calc, R.id.input_inflation, "5");
        // 200000 × 1.05^30 = 200000 × 4.3219424 = 864388.48 → 864388
        assertEquals("864388", text(calc, R.id.input_fv_household_expense));
    }

    @Test
    public void corpusIsWorkedOutAgainAfterBackAndAChangedLifeExpectancy() {
        FinancialCalcActivity calc = openPlanner();
        ((IndicatorSeekBar) calc.findViewById(R.id.seekbar_inflation)).setProgress(5f);
        type(calc, R.id.input_pv_household_expense, "300000");
        // 300000 × 1.05^30 = 300000 × 4.3219424 = 1296582.7 → 1296583
        assertEquals("1296583", text(calc, R.id.input_fv_household_expense));
        // Next moves to the goals page and works out the corpus over the years after retirement at
        // the 8% return. The trailing × 1.08 counts each year's expense as paid at the start of
        // that year.
        click(calc, R.id.next_button);
        // 1296583 × (1 − 1.08^−20)/0.08 × 1.08 = 1296583 × 10.6035992 = 13748446.46 → 13748446
        assertEquals("13748446", text(calc, R.id.input_finalgoal_futurevalue));

        // Back must return to step 0 with the profile figures kept as they were.
        calc.onBackPressed();
        idle();
        assertEquals(0, step(calc));
        assertEquals("1296583", text(calc, R.id.input_fv_household_expense));
        // Life 90 makes 90 − 60 = 30 years after retirement, and next must work out the corpus
        // again rather than reuse the old one.
        type(calc, R.id.input_life_exp, "90");
        click(calc, R.id.next_button);
        // 30 years after retirement: 1296583 × (1 − 1.08^−30)/0.08 × 1.08 = 1296583 × 12.1584060 = 15764382.54 → 15764383
        assertEquals(1, step(calc));
        assertEquals("15764383", text(calc, R.id.input_finalgoal_futurevalue));
    }

    @Test
    public void corpusWithNoReturnIsTheYearsOfExpenseAddedUp() {
        FinancialCalcActivity calc = openPlanner();
        // With a return of 0 the annuity factor cannot be used, since it divides by the rate, so
        // the corpus is a plain sum of years times expense.
        type(calc, R.id.input_roi, "0");
        click(calc, R.id.next_button);
        // 20 years after retirement of 1723047 each: 34460940
        assertEquals("34460940", text(calc, R.id.input_finalgoal_futurevalue));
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
        // The medium-term row takes its years from a spinner: its first selection gives 3 years
        // and index 2 gives 5.
        type(calc, R.id.input_mt_currentvalue_1, "100000");
        // 3 years: 100000 × 1.191016 = 119101.6 → 119102; then 5 years: 100000 × 1.3382256 = 133822.6 → 133823
        assertEquals("119102", text(calc, R.id.input_mt_futurevalue_1));
        ((Spinner) calc.findViewById(R.id.spinner_mt_year_1)).setSelection(2);
        idle();
        assertEquals("133823", text(calc, R.id.input_mt_futurevalue_1));

        // Hiding the first very-short-term row clears its future value. On the assets page its row
        // asset1_1 stays hidden while the medium-term row asset3_1 shows. That row is labelled
        // with the goal's name and its 5 years.
        click(calc, R.id.vst_1_hide);
        assertEquals(View.GONE, calc.findViewById(R.id.vst_1).getVisibility());
        assertEquals("", text(calc, R.id.input_vst_futurevalue_1));
        click(calc, R.id.next_button);
        assertEquals(View.GONE, calc.findViewById(R.id.asset1_1).getVisibility());
        assertEquals(View.VISIBLE, calc.findViewById(R.id.asset3_1).getVisibility());
        assertEquals("Current Investments for Car(5 yrs)", text(calc, R.id.text_3));
    }

    @Test
    public void goalAmountTypedBeforeItsYearIsWorkedOutWithTheYear() {
        FinancialCalcActivity calc = openPlanner();
        click(calc, R.id.next_button);
        click(calc, R.id.st_add);
        // The year is cleared first so the amount arrives with no year, and the value must be
        // worked out once the year is typed.
        type(calc, R.id.input_st_year_1, "");
        type(calc, R.id.input_st_currentvalue_1, "10000");
        type(calc, R.id.input_st_year_1, "3");
        // 10000 × 1.06^3 = 11910.16 → 11910
        assertEquals("11910", text(calc, R.id.input_st_futurevalue_1));
    }

    @Test
    public void goalsPageMovesOnWhenRetirementIsTenYearsAwayOrLess() {
        FinancialCalcActivity calc = openPlanner();
        // Retirement at 35 leaves 35 − 30 = 5 years. The second next must still reach step 2, with
        // the asset6 row's year set to those 5 years.
        type(calc, R.id.input_retirement_age, "35");
        click(calc, R.id.next_button);
        click(calc, R.id.next_button);
        assertEquals(2, step(calc));
        assertEquals("5", text(calc, R.id.input_asset6_year_1));
    }

    @Test
    public void assetRowWaitsForItsYearAndRate() {
        FinancialCalcActivity calc = openPlanner();
        click(calc, R.id.next_button);
        click(calc, R.id.vst_add);
        type(calc, R.id.input_vst_currentvalue_1, "10000");
        click(calc, R.id.next_button);
        // Each field is emptied before being filled in turn. The result, 20000 × 1.1^2, must use
        // the last goal typed together with the year and rate entered before it.
        type(calc, R.id.input_asset1_year_1, "");
        type(calc, R.id.input_asset1_goal_1, "10000");
        type(calc, R.id.input_asset1_roi_1, "");
        type(calc, R.id.input_asset1_year_1, "2");
        type(calc, R.id.input_asset1_roi_1, "10");
        type(calc, R.id.input_asset1_goal_1, "20000");
        // 20000 × 1.1^2 = 24200
        assertEquals("24200", text(calc, R.id.input_asset1_futurevalue_1));
    }

    @Test
    public void shortfallIsNeverShownBelowZero() {
        FinancialCalcActivity calc = openPlanner();
        click(calc, R.id.next_button);
        click(calc, R.id.vst_add);
        type(calc, R.id.input_vst_currentvalue_1, "10000");   // 10600 in 1 year
        click(calc, R.id.next_button);
        type(calc, R.id.input_asset1_goal_1, "20000");       // 21600 in 1 year at 8%, more than the goal
        type(calc, R.id.input_asset6_goal_1, "100000000");   // 1e8 × 1.08^30 = 1006265689, above the corpus 18270500 (1723047 × 10.6035992)
        // On the results page, an asset that meets or exceeds its target must show 0 for both SIP
        // and lump sum, never a negative amount.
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
        // Emptying the return field is enough to make next show the error dialog and leave the
        // profile page in place.
        type(calc, R.id.input_roi, "");
        click(calc, R.id.next_button);

        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Please Enter All The Required Values", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, step(calc));
        // No fragment was pushed onto the back stack, so the failed next left no page behind.
        assertEquals(0, calc.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aRecreatedPlannerStaysOnItsPage() {
        // Built with its own controller rather than by openPlanner, so the activity can be
        // recreated. The name is typed so the title can be checked afterwards.
        ActivityController<FinancialCalcActivity> controller = Robolectric.buildActivity(FinancialCalcActivity.class).setup();
        type(controller.get(), R.id.input_your_name, "Ann");
        click(controller.get(), R.id.next_button);
        // recreate destroys and rebuilds the activity, so controller.get() must be called again
        // for the new instance.
        controller.recreate();
        idle();

        FinancialCalcActivity calc = controller.get();
        assertEquals(1, step(calc));
        assertEquals("Ann - My Goals", calc.getSupportActionBar().getTitle().toString());
        // Back from page 1 after recreation must still reach step 0, which requires the back stack
        // to survive the rebuild.
        calc.onBackPressed();
        idle();
        assertEquals(0, step(calc));
    }
}
