/*
 * Records one day's outcome for a habit: a date, a SUCCESS, SKIP or FAIL status and a comment. It
 * flattens these into an Android Parcel and rebuilds them from it in the same fixed order (date,
 * status, comment), with -1 marking a missing date or status.
 */
package com.melvatia.showmygoal.datastructures;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class HabitDate implements Parcelable {
    private int id;
    private Date date;
    private DateStatus dateStatus;
    private String comment;

    public HabitDate() {

    }

    public HabitDate(int id, Date date, DateStatus dateStatus, String comment) {
        this.id = id;
        this.date = date;
        this.dateStatus = dateStatus;
        this.comment = comment;
    }

    public HabitDate(Date date, DateStatus dateStatus, String comment) {
        this.date = date;
        this.dateStatus = dateStatus;
        this.comment = comment;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public DateStatus getDateStatus() {
        return dateStatus;
    }

    public void setDateStatus(DateStatus dateStatus) {
        this.dateStatus = dateStatus;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The date travels as epoch milliseconds from getTime, so the restored Date holds the same
        // instant.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        // Status is sent as its enum ordinal, so SKIP becomes 1, and it is turned back by indexing
        // DateStatus.values(). Reordering or inserting constants changes what a stored ordinal
        // means.
        dest.writeInt(this.dateStatus == null ? -1 : this.dateStatus.ordinal());
        dest.writeString(this.comment);
    }

    protected HabitDate(Parcel in) {
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        int tmpDateStatus = in.readInt();
        // An ordinal outside the range of values() would throw here, so writer and reader must
        // share this same enum.
        this.dateStatus = tmpDateStatus == -1 ? null : DateStatus.values()[tmpDateStatus];
        this.comment = in.readString();
    }

    public static final Parcelable.Creator<HabitDate> CREATOR = new Parcelable.Creator<HabitDate>() {
        @Override
        public HabitDate createFromParcel(Parcel source) {
            return new HabitDate(source);
        }

        @Override
        public HabitDate[] newArray(int size) {
            return new HabitDate[size];
        }
    };

    /**
     * Constant order matters because parcels carry the ordinal, not the name.
     */
    public enum DateStatus{
        SUCCESS, SKIP, FAIL
    }
}
