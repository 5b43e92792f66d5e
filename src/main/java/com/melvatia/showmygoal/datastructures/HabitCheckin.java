/*
 * One check-in, parcelled field by field: writeToParcel writes id, date, status and comment, and
 * the Parcel constructor reads them back in that order. Habit writes lists of these with
 * writeTypedList and reads them back through CREATOR, so a field added here has to go into both
 * methods.
 */
package com.melvatia.showmygoal.datastructures;

import android.os.Parcel;
import android.os.Parcelable;

import hirondelle.date4j.DateTime;

/**
 * One habit check-in. The date is kept exactly as given ("YYYY-MM-DD"), because callers compare
 * it as a string. Status codes: "0" success, "1" fail, "2" skip, "4" comment only. Parcelable so
 * that it travels inside a Habit.
 */
public class HabitCheckin implements Parcelable {
    int id;
    String date;
    String status;
    String comment;

    public HabitCheckin(int id, String date, String status, String comment) {
        this.id = id;
        this.date = date;
        this.status = status;
        this.comment = comment;
    }

    /**
     * Same order as writeToParcel: id, date, status, comment.
     */
    protected HabitCheckin(Parcel in) {
        id = in.readInt();
        date = in.readString();
        status = in.readString();
        comment = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    /**
     * A new DateTime on each call; the stored text is not changed, so string comparisons of
     * getDate still work.
     */
    public DateTime getDateObj() {
        return new DateTime(date);
    }

    public String getStatus() {
        return status;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(date);
        dest.writeString(status);
        dest.writeString(comment);
    }

    /**
     * Used by Habit's readTypedList to rebuild each check-in.
     */
    public static final Parcelable.Creator<HabitCheckin> CREATOR = new Parcelable.Creator<HabitCheckin>() {

        @Override
        public HabitCheckin createFromParcel(Parcel source) {
            return new HabitCheckin(source);
        }

        @Override
        public HabitCheckin[] newArray(int size) {
            return new HabitCheckin[size];
        }
    };
}
