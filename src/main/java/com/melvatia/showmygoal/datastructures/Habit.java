/*
 * Holds one habit's fields, built from server values or rebuilt from a Parcel, with writeToParcel
 * and the Parcel constructor handling the same fields in the same order. The three string lists
 * are copied in the constructor and in their getters, but check-ins are shared: the constructor
 * keeps the list it is passed, getCheckins hands out that same list and setCheckins replaces it.
 * Check-ins are parcelled as a typed list, so each one goes through HabitCheckin's own
 * writeToParcel and CREATOR.
 */
package com.melvatia.showmygoal.datastructures;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A habit as read from the server, with its check-ins. It is Parcelable because it travels as the
 * "HABIT" intent extra (list -> SingleHabitActivity -> EditHabitActivity).
 * frequencyType: "0" daily, "1" specific days (freqDays), "2" freqDaysCount times per week.
 */
public class Habit implements Parcelable {
    int id;
    String name;
    String description;
    String category;
    String frequencyType;
    List<String> freqDays;
    /**
     * Only has meaning for frequencyType "2", per the class comment.
     */
    int freqDaysCount;
    List<String> sharedWith;
    int reminderState;
    String reminderTime;
    List<String> reminderDays;
    int status;
    int acceptStatus;
    List<HabitCheckin> checkins;
    int priority;

    public Habit(int id, String name, String description, String category, String frequencyType,
                 List<String> freqDays, int freqDaysCount, List<String> sharedWith, int reminderState,
                 String reminderTime, List<String> reminderDays, int status, int acceptStatus,
                 List<HabitCheckin> checkins, int priority) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.frequencyType = frequencyType;
        // A null list becomes empty because the getters copy with new ArrayList, which throws on
        // null.
        this.freqDays = freqDays == null ? new ArrayList<String>() : new ArrayList<>(freqDays);
        this.freqDaysCount = freqDaysCount;
        this.sharedWith = sharedWith == null ? new ArrayList<String>() : new ArrayList<>(sharedWith);
        this.reminderState = reminderState;
        this.reminderTime = reminderTime;
        this.reminderDays = reminderDays == null ? new ArrayList<String>() : new ArrayList<>(reminderDays);
        this.status = status;
        this.acceptStatus = acceptStatus;
        // Not copied, unlike the string lists: the caller's list becomes the habit's own, and
        // later changes to it show up here.
        this.checkins = checkins == null ? new ArrayList<HabitCheckin>() : checkins;
        this.priority = priority;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected Habit(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        category = in.readString();
        frequencyType = in.readString();
        // readStringList fills a list it is given, so the list is created first; the same holds
        // for the other two lists.
        freqDays = new ArrayList<>();
        in.readStringList(freqDays);
        freqDaysCount = in.readInt();
        sharedWith = new ArrayList<>();
        in.readStringList(sharedWith);
        reminderState = in.readInt();
        reminderTime = in.readString();
        reminderDays = new ArrayList<>();
        in.readStringList(reminderDays);
        status = in.readInt();
        acceptStatus = in.readInt();
        checkins = new ArrayList<>();
        // HabitCheckin.CREATOR rebuilds each element; the list keeps the order it was written in.
        in.readTypedList(checkins, HabitCheckin.CREATOR);
        priority = in.readInt();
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

    public String getFrequencyType() {
        return frequencyType;
    }

    /**
     * Fresh copies (this and the other two list getters): callers keep the result in their own
     * fields and clear/refill it, which must not change the habit's stored values.
     */
    public List<String> getFreqDays() {
        return new ArrayList<>(freqDays);
    }

    public int getFreqDaysCount() {
        return freqDaysCount;
    }

    public List<String> getSharedWith() {
        return new ArrayList<>(sharedWith);
    }

    public int getReminderState() {
        return reminderState;
    }

    public String getReminderTime() {
        return reminderTime;
    }

    public List<String> getReminderDays() {
        return new ArrayList<>(reminderDays);
    }

    public int getStatus() {
        return status;
    }

    public int getAcceptStatus() {
        return acceptStatus;
    }

    /**
     * The live list: callers remove/add check-ins and set it back.
     */
    public List<HabitCheckin> getCheckins() {
        return checkins;
    }

    public void setCheckins(List<HabitCheckin> checkins) {
        // Unlike the constructor, this stores the given reference as it is, null included.
        this.checkins = checkins;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeString(frequencyType);
        dest.writeStringList(freqDays);
        dest.writeInt(freqDaysCount);
        dest.writeStringList(sharedWith);
        dest.writeInt(reminderState);
        dest.writeString(reminderTime);
        dest.writeStringList(reminderDays);
        dest.writeInt(status);
        dest.writeInt(acceptStatus);
        // Each check-in is written through its own writeToParcel, so HabitCheckin's field order
        // must match its Parcel constructor too.
        dest.writeTypedList(checkins);
        dest.writeInt(priority);
    }

    public static final Parcelable.Creator<Habit> CREATOR = new Parcelable.Creator<Habit>() {

        @Override
        public Habit createFromParcel(Parcel source) {
            return new Habit(source);
        }

        @Override
        public Habit[] newArray(int size) {
            return new Habit[size];
        }
    };
}
