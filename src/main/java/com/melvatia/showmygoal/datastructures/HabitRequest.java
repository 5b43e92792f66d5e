package com.melvatia.showmygoal.datastructures;

/**
 * A habit a friend launched for the user, waiting to be accepted or rejected. requestBy is the
 * sender's "firstname lastname".
 */
public class HabitRequest {
    String id;
    String name;
    String description;
    String category;
    String requestBy;

    public HabitRequest(String id, String name, String description, String category, String requestBy) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.requestBy = requestBy;
    }

    public String getId() {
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

    public String getRequestBy() {
        return requestBy;
    }
}
