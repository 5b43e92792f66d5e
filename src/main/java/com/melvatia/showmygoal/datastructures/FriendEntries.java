/*
 * Holds one friendship record between two users. It pairs each side's id, names, email and
 * profile-picture string with the request state, the shared goal and habit strings, the last habit
 * and goal check-in times, and a selection flag. An instance is built either from sixteen values
 * through the public constructor or rebuilt from a Parcel, and it moves between Android components
 * through writeToParcel and CREATOR. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, because a Parcel carries no field names.
 */
package com.melvatia.showmygoal.datastructures;

import android.os.Parcel;
import android.os.Parcelable;

import hirondelle.date4j.DateTime;

/**
 * Parcelable, so instances can be put into an Intent or Bundle and recreated on the other side
 * through CREATOR.
 */
public class FriendEntries implements Parcelable{
    String u1ProfilePic;
    String u2ProfilePic;
    String user1Email;
    String user2Email;
    String sharedGoals;
    String sharedHabits;
    /**
     * UI selection flag that the public constructor leaves false. It is still written to and read
     * from the parcel as one byte, so a selection survives a round trip through a Parcel.
     */
    boolean selected = false;
    String requestAccepted;
    /**
     * Both check-in times travel by Java serialization rather than as strings, which depends on
     * DateTime being Serializable.
     */
    DateTime lastHabitCheckin;
    DateTime lastGoalCheckin;
    String user2Id;
    String u2fName;
    String u2lName;
    String user1Id;
    String u1fName;
    String u1lName;
    String id;

    /**
     * Takes every field except selected, in an order that differs from both the declarations and
     * the parcel order. Callers must match arguments by position with care: the two emails come
     * last, after shared goals and habits.
     */
    public FriendEntries(String id, String user1Id, String user2Id,
                         String u1fName, String u1lName,
                         String u2fName, String u2lName, String requestAccepted, String u1ProfilePic, String u2ProfilePic,
                         DateTime lastHabitCheckin, DateTime lastGoalCheckin, String sharedGoals, String sharedHabits, String user1Email, String user2Email
    )
    {
        this.id = id;
        this.user1Id = user1Id;
        this.user2Id = user2Id;

        this.u1fName = u1fName;
        this.u1lName = u1lName;

        this.u2fName = u2fName;
        this.u2lName = u2lName;

        this.requestAccepted = requestAccepted;
        this.u1ProfilePic = u1ProfilePic;
        this.u2ProfilePic = u2ProfilePic;

        this.lastHabitCheckin = lastHabitCheckin;
        this.lastGoalCheckin = lastGoalCheckin;
        this.sharedGoals = sharedGoals;
        this.sharedHabits = sharedHabits;
        this.user1Email = user1Email;
        this.user2Email = user2Email;
    }

    /**
     * Rebuilds an instance for CREATOR. Each read must mirror writeToParcel one for one, because
     * adding, removing or reordering a field on only one side shifts every later value. For
     * example, a string could then be read where the selected byte is expected.
     */
    protected FriendEntries(Parcel in) {
        id = in.readString();
        user1Id = in.readString();
        user2Id = in.readString();
        u1fName = in.readString();
        u1lName = in.readString();
        u2fName = in.readString();
        u2lName = in.readString();
        requestAccepted = in.readString();
        u1ProfilePic = in.readString();
        u2ProfilePic = in.readString();

        // readSerializable returns Object, so the cast expects that slot to have held a DateTime
        // or null when it was written.
        lastHabitCheckin = (DateTime) in.readSerializable();
        lastGoalCheckin = (DateTime) in.readSerializable();

        sharedGoals = in.readString();
        sharedHabits = in.readString();
        // Any non-zero byte counts as true, and writeToParcel only ever writes 1 or 0.
        selected = in.readByte() != 0;
        user1Email = in.readString();
        user2Email = in.readString();


    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser1Id() {
        return user1Id;
    }

    public void setUser1Id(String user1Id) {
        this.user1Id = user1Id;
    }

    public String getUser2Id() {
        return user2Id;
    }

    public void setUser2Id(String user2Id) {
        this.user2Id = user2Id;
    }

    public String getU1fName() {
        return u1fName;
    }

    public void setU1fName(String u1fName) {
        this.u1fName = u1fName;
    }

    public String getU1lName() {
        return u1lName;
    }

    public void setU1lName(String u1lName) {
        this.u1lName = u1lName;
    }

    public String getU2fName() {
        return u2fName;
    }

    public void setU2fName(String u2fName) {
        this.u2fName = u2fName;
    }

    public String getU2lName() {
        return u2lName;
    }

    public void setU2lName(String u2lName) {
        this.u2lName = u2lName;
    }

    public String getRequestAccepted() {
        return requestAccepted;
    }

    public void setRequestAccepted(String requestAccepted) {
        this.requestAccepted = requestAccepted;
    }

    public String getU1ProfilePic() {
        return u1ProfilePic;
    }

    public void setU1ProfilePic(String u1ProfilePic) {
        this.u1ProfilePic = u1ProfilePic;
    }

    public String getU2ProfilePic() {
        return u2ProfilePic;
    }

    public void setU2ProfilePic(String u2ProfilePic) {
        this.u2ProfilePic = u2ProfilePic;
    }

    public DateTime getLastHabitCheckin() {
        return lastHabitCheckin;
    }

    public void setLastHabitCheckin(DateTime lastHabitCheckin) {
        this.lastHabitCheckin = lastHabitCheckin;
    }

    public DateTime getLastGoalCheckin() {
        return lastGoalCheckin;
    }

    public void setLastGoalCheckin(DateTime lastGoalCheckin) {
        this.lastGoalCheckin = lastGoalCheckin;
    }

    public String getSharedGoals() {
        return sharedGoals;
    }

    public void setSharedGoals(String sharedGoals) {
        this.sharedGoals = sharedGoals;
    }

    public String getSharedHabits() {
        return sharedHabits;
    }

    public void setSharedHabits(String sharedHabits) {
        this.sharedHabits = sharedHabits;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getUser2Email() {
        return user2Email;
    }

    public void setUser2Email(String user2Email) {
        this.user2Email = user2Email;
    }

    public String getUser1Email() {
        return user1Email;
    }

    public void setUser1Email(String user1Email) {
        this.user1Email = user1Email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fixed write order: ten strings, the two serialized check-in times, two more strings, the
     * selection byte, then the two emails. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(user1Id);
        dest.writeString(user2Id);
        dest.writeString(u1fName);
        dest.writeString(u1lName);
        dest.writeString(u2fName);
        dest.writeString(u2lName);
        dest.writeString(requestAccepted);
        dest.writeString(u1ProfilePic);
        dest.writeString(u2ProfilePic);
        dest.writeSerializable(lastHabitCheckin);
        dest.writeSerializable(lastGoalCheckin);
        dest.writeString(sharedGoals);
        dest.writeString(sharedHabits);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(user1Email);
        dest.writeString(user2Email);


    }

    /**
     * Android finds this static field by name to recreate single instances and typed arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<FriendEntries> CREATOR = new Parcelable.Creator<FriendEntries>() {

        @Override
        public FriendEntries createFromParcel(Parcel source) {
            return new FriendEntries(source);
        }

        @Override
        public FriendEntries[] newArray(int size) {
            return new FriendEntries[size];
        }
    };
}
