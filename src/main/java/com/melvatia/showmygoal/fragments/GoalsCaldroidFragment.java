package com.melvatia.showmygoal.fragments;

import com.melvatia.showmygoal.GoalsCaldroidAdapter;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

/**
 * Calendar fragment whose month grids are built by GoalsCaldroidAdapter.
 */
public class GoalsCaldroidFragment extends CaldroidFragment {

    /**
     * Each month page gets the current Caldroid data and extraData when the adapter is created.
     */
    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {

        return new GoalsCaldroidAdapter(getActivity(), month, year,
                getCaldroidData(), extraData);
    }

}
