/*
 * Checks that the goal calendar hides the days it shows from the months before and after. It adds
 * the calendar fragment for a fixed month, then asks the first page's grid adapter for single day
 * cells and reads their text and visibility.
 */
package com.melvatia.showmygoal;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melvatia.showmygoal.fragments.GoalsCaldroidFragment;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoalsCaldroidAdapterTest {

    @Test
    public void daysOfNeighbouringMonthsAreHidden() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        GoalsCaldroidFragment calendar = new GoalsCaldroidFragment();
        Bundle args = new Bundle();
        // The month and year are set as arguments before the fragment is added, so its first page
        // opens on that month.
        args.putInt(CaldroidFragment.MONTH, 12);
        args.putInt(CaldroidFragment.YEAR, 2026);
        calendar.setArguments(args);
        // commitNow adds the fragment at once, so its pager adapters exist when they are read on
        // the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, calendar).commitNow();

        // December 2026 starts on a Tuesday: the grid opens with 29 and 30 November
        CaldroidGridAdapter december = calendar.getDatePagerAdapters().get(0);
        // getView inflates each cell against a parent; a throwaway FrameLayout serves since the
        // cells are only read.
        FrameLayout parent = new FrameLayout(activity);
        TextView november29 = (TextView) december.getView(0, null, parent);
        // Position 2 follows the two November cells, so it is 1 December.
        TextView december1 = (TextView) december.getView(2, null, parent);

        assertEquals("29", november29.getText().toString());
        // A day of another month keeps its number but is made INVISIBLE, so it still takes its
        // grid space.
        assertEquals(View.INVISIBLE, november29.getVisibility());
        assertEquals("1", december1.getText().toString());
        assertEquals(View.VISIBLE, december1.getVisibility());
    }
}
