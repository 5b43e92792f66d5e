/*
 * A plain holder for one pending goal request; every value stays the string it was built with.
 * Only the start and end dates get converted, each call turning the stored text into a new
 * DateTime.
 */
package com.melvatia.showmygoal.datastructures;

import hirondelle.date4j.DateTime;

/**
 * A goal a friend launched for the user, waiting to be accepted or rejected. requestBy is the
 * sender's "firstname lastname".
 */
public class GoalRequest {
    String id;
    String name;
    String description;
    String category;
    String startDate;
    String endDate;
    String target;
    String requestBy;

    public GoalRequest(String id, String name, String description, String category, String startDate,
                       String endDate, String target, String requestBy) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.startDate = startDate;
        this.endDate = endDate;
        this.target = target;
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

    /**
     * No raw getter exists for the dates, so they are reachable only in parsed form.
     */
    public DateTime getsDate() {
        return new DateTime(startDate);
    }

    public DateTime geteDate() {
        return new DateTime(endDate);
    }

    /**
     * The target stays a string, unlike Goal's float target.
     */
    public String getTarget() {
        return target;
    }

    public String getRequestBy() {
        return requestBy;
    }
}
