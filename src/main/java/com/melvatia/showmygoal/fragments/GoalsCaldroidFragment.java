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

    /**
     * Caldroid's onDetach nulls the child fragment manager, which the fragment library reads right
     * after it, so it is put back: otherwise closing the screen crashes.
     */
    @Override
    public void onDetach() {
        try {
            java.lang.reflect.Field children = androidx.fragment.app.Fragment.class.getDeclaredField("mChildFragmentManager");
            children.setAccessible(true);
            Object kept = children.get(this);
            super.onDetach();
            children.set(this, kept);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

}
