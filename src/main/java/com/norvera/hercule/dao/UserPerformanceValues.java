/*
 * Holds the reps, load and duration of one set, parsing reps and load from text and carrying all
 * three values through a Parcel.
 */
package com.norvera.hercule.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reps, load and duration entered by the user for one set.
 */
public class UserPerformanceValues implements Parcelable {
    private int reps;
    private float load;
    private int duration;

    /**
     * Integer.parseInt and Float.parseFloat throw NumberFormatException on empty or non-numeric
     * text such as "" or "8 kg", while "12" and "22.5" parse.
     */
    public UserPerformanceValues(String reps, String load, int seconds) {
        setReps(reps);
        setLoad(load);
        duration = seconds;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, reps, then load, then duration;
     * changing one order without the other would mix the values up.
     */
    private UserPerformanceValues(Parcel in) {
        reps = in.readInt();
        load = in.readFloat();
        duration = in.readInt();
    }

    public int getReps() {
        return reps;
    }

    public void setReps(String reps) {
        this.reps = Integer.parseInt(reps);
    }

    public float getLoad() {
        return load;
    }

    public void setLoad(String load) {
        this.load = Float.parseFloat(load);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int seconds) {
        duration = seconds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(reps);
        dest.writeFloat(load);
        dest.writeInt(duration);
    }

    /**
     * Android's Parcelable reading looks up this static CREATOR field to rebuild instances from a
     * Parcel.
     */
    public static final Creator<UserPerformanceValues> CREATOR = new Creator<UserPerformanceValues>() {
        @Override
        public UserPerformanceValues createFromParcel(Parcel in) {
            return new UserPerformanceValues(in);
        }

        @Override
        public UserPerformanceValues[] newArray(int size) {
            return new UserPerformanceValues[size];
        }
    };
}
