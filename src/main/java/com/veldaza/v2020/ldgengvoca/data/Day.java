package com.veldaza.v2020.ldgengvoca.data;

/**
 * Plain mutable holder of one day row; description may be null (DayList gives none).
 */
public class Day {

    public int _id;
    public int day;
    public String title;
    public String description;

    public Day(int id, int day, String title, String description) {
        this._id = id;
        this.day = day;
        this.title = title;
        this.description = description;
    }

    public int getDay() {
        return day;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
