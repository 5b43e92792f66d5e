package com.melvatia.showmygoal.datastructures;

import hirondelle.date4j.DateTime;

/**
 * One progress entry of a goal, as listed by get_checkin_list. All values are the raw server
 * strings; date is the goal_entry_date.
 */
public class GoalCheckin {
    String id;
    String amount;
    String comment;
    String date;

    public GoalCheckin(String id, String amount, String comment, String date) {
        this.id = id;
        this.amount = amount;
        this.comment = comment;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public DateTime getDateObj() {
        return new DateTime(date);
    }
}
