/*
 * Supplies the day cells for a Caldroid month grid. For each position it inflates a square cell
 * and styles it from the base adapter's date list, its default resources, its disabled dates and
 * any custom resources set for that date.
 */
package com.melvatia.showmygoal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CellView;

import hirondelle.date4j.DateTime;

import java.util.Map;

public class GoalsCaldroidAdapter extends CaldroidGridAdapter {

    private LayoutInflater inflater;

    public GoalsCaldroidAdapter(Context context, int month, int year,
                                     Map<String, Object> caldroidData,
                                     Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call instead of reusing convertView, so each cell starts
        // from the layout's defaults.
        CellView cellView = (CellView) inflater.inflate(R.layout.square_date_cell, parent, false);

        // Padding is saved before the background is set because setting a background resource can
        // replace a view's padding with the drawable's own padding. It is restored at the end.
        int topPadding = cellView.getPaddingTop();
        int leftPadding = cellView.getPaddingLeft();
        int bottomPadding = cellView.getPaddingBottom();
        int rightPadding = cellView.getPaddingRight();

        DateTime dateTime = this.datetimeList.get(position);

        cellView.resetCustomStates();

        cellView.setBackgroundResource(this.defaultCellBackgroundRes);
        cellView.setTextColor(this.defaultTextColorRes);

        // Days from neighbouring months that fill out the grid keep their place but are hidden,
        // which keeps the week columns aligned.
        if(this.month != dateTime.getMonth()) {
            cellView.setVisibility(View.INVISIBLE);
        }

        if (this.disableDates != null && this.disableDatesMap.containsKey(dateTime)) {
            cellView.addCustomState(CellView.STATE_DISABLED);
        }

        cellView.refreshDrawableState();

        cellView.setText(String.valueOf(dateTime.getDay()));

        // Runs after the defaults are applied, so any custom background or text color set for this
        // date takes precedence over them.
        setCustomResources(dateTime, cellView, cellView);

        cellView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

        return cellView;
    }
}
