/*
 * One weekly repeat rule held as plain values: the constructor sets every field once and the
 * getters only read them, so changing a rule means building a new object.
 */
package com.lorlario.phonelockapp.app_objects;

/**
 * One TimeRepeatMaster row: its own id, the time it repeats, and a 0/1 flag per weekday.
 */
public class RepeatInfo {
    private int id;
    private int timeId;
    private int mon;
    private int tue;
    private int wed;
    private int thu;
    private int fri;
    private int sat;
    private int sun;

    /**
     * Arguments go id, timeId, then Monday through Sunday; every one is an int, so swapping two
     * day arguments compiles and quietly moves the repeat to another day.
     */
    public RepeatInfo(int id, int timeId, int mon, int tue, int wed, int thu, int fri, int sat, int sun) {
        this.id = id;
        this.timeId = timeId;
        this.mon = mon;
        this.tue = tue;
        this.wed = wed;
        this.thu = thu;
        this.fri = fri;
        this.sat = sat;
        this.sun = sun;
    }

    public int getId() {
        return id;
    }

    public int getTimeId() {
        return timeId;
    }

    public int getMon() {
        return mon;
    }

    public int getTue() {
        return tue;
    }

    public int getWed() {
        return wed;
    }

    public int getThu() {
        return thu;
    }

    public int getFri() {
        return fri;
    }

    public int getSat() {
        return sat;
    }

    public int getSun() {
        return sun;
    }
}
