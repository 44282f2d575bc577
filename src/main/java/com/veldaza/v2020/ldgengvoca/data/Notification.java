/*
 * Plain, mutable record of one notification schedule: an on/off flag, a days-of-week value, and an
 * hour and minute.
 */
package com.veldaza.v2020.ldgengvoca.data;

public class Notification {

    public int _id;
    public boolean on;
    public int daysOfWeek;
    public int hour;
    public int minute;

    public Notification(int id, boolean on, int daysOfWeek, int hour, int minute) {
        this._id = id;
        this.on = on;
        this.daysOfWeek = daysOfWeek;
        this.hour = hour;
        this.minute = minute;
    }
}
