/*
 * Holds app-wide values as public static strings that any code in the process can read or
 * overwrite. Nothing here sets, checks or clears them. Each field is null until a caller assigns
 * it and keeps its value until reassigned or the process ends. Every field is text, so numeric
 * values must be parsed by whoever reads them, and a null must be allowed for. Most fields come in
 * groups of four sharing a prefix and a slot suffix _1 or _2.
 */
package com.melvatia.showmygoal;

public class FCDataHolder {

    /**
     * finalgoal and its _val, _yr and _futurevalue companions form one group.
     */
    public static String finalgoal;
    public static String finalgoal_val;
    public static String finalgoal_yr;
    public static String finalgoal_futurevalue;
    /**
     * Single values with no slot suffix, each set independently.
     */
    public static String your_name;
    public static String your_age;
    public static String life_exp;
    public static String retirement_age;
    public static String inflation;
    public static String pv_household_expense;
    public static String fv_household_expense;
    public static String roi;

    /**
     * Assets 1 to 5 each have two slots, _1 and _2, each holding goal, year, roi and futurevalue.
     * A slot's four fields are separate statics, so readers see whatever each was last set to,
     * even if the others were never set.
     */
    public static String asset1_goal_1;
    public static String asset1_year_1;
    public static String asset1_roi_1;
    public static String asset1_futurevalue_1;

    public static String asset1_goal_2;
    public static String asset1_year_2;
    public static String asset1_roi_2;
    public static String asset1_futurevalue_2;

    public static String asset2_goal_1;
    public static String asset2_year_1;
    public static String asset2_roi_1;
    public static String asset2_futurevalue_1;

    public static String asset2_goal_2;
    public static String asset2_year_2;
    public static String asset2_roi_2;
    public static String asset2_futurevalue_2;

    public static String asset3_goal_1;
    public static String asset3_year_1;
    public static String asset3_roi_1;
    public static String asset3_futurevalue_1;

    public static String asset3_goal_2;
    public static String asset3_year_2;
    public static String asset3_roi_2;
    public static String asset3_futurevalue_2;

    public static String asset4_goal_1;
    public static String asset4_year_1;
    public static String asset4_roi_1;
    public static String asset4_futurevalue_1;

    public static String asset4_goal_2;
    public static String asset4_year_2;
    public static String asset4_roi_2;
    public static String asset4_futurevalue_2;

    public static String asset5_goal_1;
    public static String asset5_year_1;
    public static String asset5_roi_1;
    public static String asset5_futurevalue_1;

    public static String asset5_goal_2;
    public static String asset5_year_2;
    public static String asset5_roi_2;
    public static String asset5_futurevalue_2;

    /**
     * asset6 has only slot _1.
     */
    public static String asset6_goal_1;
    public static String asset6_year_1;
    public static String asset6_roi_1;
    public static String asset6_futurevalue_1;

    /**
     * The lt, mt, st, vlt and vst groups each have two slots of goal, year, currentvalue and
     * futurevalue, with currentvalue where the asset groups have roi.
     */
    public static String lt_goal_1;
    public static String lt_year_1;
    public static String lt_currentvalue_1;
    public static String lt_futurevalue_1;

    public static String lt_goal_2;
    public static String lt_year_2;
    public static String lt_currentvalue_2;
    public static String lt_futurevalue_2;

    public static String mt_goal_1;
    public static String mt_year_1;
    public static String mt_currentvalue_1;
    public static String mt_futurevalue_1;

    public static String mt_goal_2;
    public static String mt_year_2;
    public static String mt_currentvalue_2;
    public static String mt_futurevalue_2;

    public static String st_goal_1;
    public static String st_year_1;
    public static String st_currentvalue_1;
    public static String st_futurevalue_1;

    public static String st_goal_2;
    public static String st_year_2;
    public static String st_currentvalue_2;
    public static String st_futurevalue_2;

    public static String vlt_goal_1;
    public static String vlt_year_1;
    public static String vlt_currentvalue_1;
    public static String vlt_futurevalue_1;

    public static String vlt_goal_2;
    public static String vlt_year_2;
    public static String vlt_currentvalue_2;
    public static String vlt_futurevalue_2;

    public static String vst_goal_1;
    public static String vst_year_1;
    public static String vst_currentvalue_1;
    public static String vst_futurevalue_1;

    public static String vst_goal_2;
    public static String vst_year_2;
    public static String vst_currentvalue_2;
    public static String vst_futurevalue_2;



}
