package com.melvatia.showmygoal.datastructures;

/**
 * A friend a goal or habit is shared with. profilePic is the uploaded file name, "" when none.
 */
public class SharedFriend {
    String userId;
    String firstName;
    String lastName;
    String profilePic;
    String email;

    public SharedFriend(String userId, String firstName, String lastName, String profilePic, String email) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.profilePic = profilePic;
        this.email = email;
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

    public String getEmail() {
        return email;
    }
}
