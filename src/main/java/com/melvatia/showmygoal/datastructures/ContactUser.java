package com.melvatia.showmygoal.datastructures;

/**
 * A registered user matched from the phone's contacts. isFriend is "1" when already a friend.
 * profilePic is the uploaded file name, "" when none.
 */
public class ContactUser {
    String userId;
    String firstName;
    String lastName;
    String profilePic;
    String isFriend;

    public ContactUser(String userId, String firstName, String lastName, String profilePic, String isFriend) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.profilePic = profilePic;
        this.isFriend = isFriend;
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getisFriend() {
        return isFriend;
    }
}
