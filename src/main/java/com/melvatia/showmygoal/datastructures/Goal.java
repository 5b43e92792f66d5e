/*
 * Holds one goal's fields, built either from server values or back from a Parcel. writeToParcel
 * and the Parcel constructor read and write the same fields in the same order and types, so a new
 * field has to be added to both as well as to the main constructor. The two string lists are
 * copied on the way in and on the way out, so outside code gets copies from the getters. Each date
 * getter builds a new DateTime from the stored string on every call.
 */
package com.melvatia.showmygoal.datastructures;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import hirondelle.date4j.DateTime;

/**
 * A goal as read from the server. It is Parcelable because it travels as the "GOAL" intent extra
 * (list -> SingleGoalActivity -> EditGoalActivity). Dates are kept as the raw server strings and
 * parsed into DateTime only when asked for.
 */
public class Goal implements Parcelable {
    int id;
    String name;
    String description;
    String category;
    String startDate;
    String endDate;
    /**
     * target and currentProgress are floats here, unlike the string amounts in GoalCheckin and
     * GoalRequest.
     */
    float target;
    float currentProgress;
    List<String> sharedWith;
    int reminderState;
    String reminderTime;
    List<String> reminderDays;
    int priority;
    String lastCheckin;

    public Goal(int id, String name, String description, String category, String startDate, String endDate,
                float target, float currentProgress, List<String> sharedWith, int reminderState,
                String reminderTime, List<String> reminderDays, int priority, String lastCheckin) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.startDate = startDate;
        this.endDate = endDate;
        this.target = target;
        this.currentProgress = currentProgress;
        // A null list becomes empty because the getters copy with new ArrayList, which throws on
        // null; copying also keeps later changes to the caller's list out of the goal.
        this.sharedWith = sharedWith == null ? new ArrayList<String>() : new ArrayList<>(sharedWith);
        this.reminderState = reminderState;
        this.reminderTime = reminderTime;
        this.reminderDays = reminderDays == null ? new ArrayList<String>() : new ArrayList<>(reminderDays);
        this.priority = priority;
        this.lastCheckin = lastCheckin;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected Goal(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        category = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        target = in.readFloat();
        currentProgress = in.readFloat();
        // readStringList fills a list it is given, so the list is created first.
        sharedWith = new ArrayList<>();
        in.readStringList(sharedWith);
        reminderState = in.readInt();
        reminderTime = in.readString();
        reminderDays = new ArrayList<>();
        in.readStringList(reminderDays);
        priority = in.readInt();
        lastCheckin = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * Nothing is cached: each call makes a new DateTime from startDate, while getStartDate returns
     * the same text unparsed.
     */
    public DateTime getsDate() {
        return new DateTime(startDate);
    }

    public DateTime geteDate() {
        return new DateTime(endDate);
    }

    public float getTarget() {
        return target;
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    /**
     * A fresh copy: callers keep it in their own fields and clear/refill it, which must not change
     * the goal's stored share list.
     */
    public List<String> getSharedWith() {
        return new ArrayList<>(sharedWith);
    }

    public int getReminderState() {
        return reminderState;
    }

    public String getReminderTime() {
        return reminderTime;
    }

    /**
     * A fresh copy, for the same reason as getSharedWith: old alarms are cancelled with the
     * goal's original days.
     */
    public List<String> getReminderDays() {
        return new ArrayList<>(reminderDays);
    }

    public int getPriority() {
        return priority;
    }

    /**
     * lastCheckin has no raw getter, so it is reachable only as a DateTime.
     */
    public DateTime getLastCheckin() {
        return new DateTime(lastCheckin);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeFloat(target);
        dest.writeFloat(currentProgress);
        // The list goes in as its size followed by each string; the constructor's readStringList
        // has to meet it at this exact position.
        dest.writeStringList(sharedWith);
        dest.writeInt(reminderState);
        dest.writeString(reminderTime);
        dest.writeStringList(reminderDays);
        dest.writeInt(priority);
        dest.writeString(lastCheckin);
    }

    /**
     * Android looks up this public static field by name to rebuild a Goal, e.g. for
     * getParcelableExtra("GOAL").
     */
    public static final Parcelable.Creator<Goal> CREATOR = new Parcelable.Creator<Goal>() {

        @Override
        public Goal createFromParcel(Parcel source) {
            return new Goal(source);
        }

        @Override
        public Goal[] newArray(int size) {
            return new Goal[size];
        }
    };
}
