/*
 * Serializable reminder schedule that pairs parallel lists of days and times with a session, a
 * date range, a frequency, an enabled flag and a type. isSameSchedule compares two schedules as
 * collections of day/time pairs. toContentValues flattens the lists with FormatUtils.joinValues
 * and the dates to epoch milliseconds for storage. A null end date marks the schedule as
 * indefinite.
 */
package app.repository;

import android.content.ContentValues;

import app.util.FormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Schedule implements Serializable {
    /**
     * Defaults to -1; toContentValues never writes id, so the provider assigns the row id on
     * insert.
     */
    protected long id = -1;
    protected long sessionId = -1;
    protected Date startDate = new Date();
    protected Date endDate = null;
    protected int frequency = 1;
    /**
     * Each days entry pairs with the times entry at the same index, and isSameSchedule relies on
     * this pairing.
     */
    protected ArrayList<Integer> days = new ArrayList<>();
    protected ArrayList<Integer> times = new ArrayList<>();
    protected boolean enabled = false;
    protected int type = 0;


    public boolean isSameSchedule(Schedule schedule) {
        boolean isSame = false;

        // Schedules differ at once if enabled, frequency or indefiniteness differ; start date, end
        // date, session and type are never compared.
        if (schedule.isEnabled() == this.isEnabled() && schedule.getFrequency() == this.getFrequency() && schedule.isIndefinite() == this.isIndefinite()) {
            // Check basic data
            if (schedule.getFrequency() == 0) {
                // With frequency 0 only the first time is compared, and getFirstTime throws if
                // either times list is empty.
                if (schedule.getFirstTime() == this.getFirstTime())
                    isSame = true;
                else
                    isSame = false;
            } else {
                // Compare arrays are the same size.
                ArrayList<Integer> daysNew = new ArrayList<>(schedule.getDays());
                ArrayList<Integer> timesNew = new ArrayList<>(schedule.getTimes());
                ArrayList<Integer> daysOld = new ArrayList<>(this.getDays());
                ArrayList<Integer> timesOld = new ArrayList<>(this.getTimes());

                int daysCount = daysNew.size();
                // All four lists must share one length before any pairs are matched.
                isSame = (daysCount == timesNew.size() && daysCount == daysOld.size() && daysCount == timesOld.size());

                //Compare each day/time
                if (isSame) {
                    // Each new day/time pair must appear somewhere among the old pairs, in any
                    // order. New (1,900),(3,1800) matches old (3,1800),(1,900). Repeats are not
                    // counted, so new (1,900),(1,900) also matches old (1,900),(2,900).
                    for (int i = 0; i < daysCount; i++) {
                        int dayNew = daysNew.get(i);
                        int timeNew = timesNew.get(i);

                        boolean dayAndTimeCompared = false;
                        for (int j = 0; j < daysCount; j++) {
                            int dayOld = daysOld.get(j);
                            int timeOld = timesOld.get(j);

                            if (dayNew == dayOld && timeNew == timeOld) {
                                dayAndTimeCompared = true;
                                break;
                            }
                        }
                        if (!dayAndTimeCompared) {
                            isSame = false;
                            break;
                        }
                    }
                }
            }
        }
        return isSame;
    }

    public ArrayList<Integer> getDays() {
        return days;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getFirstTime() {
        // Throws IndexOutOfBoundsException when times is empty.
        return getTimes().get(0);
    }

    public String getTimeText() {
            // The first time is passed to FormatUtils.formatTime as its decimal string.
            return FormatUtils.formatTime(String.valueOf(getFirstTime()));
    }

    public int getFrequency() {
        return frequency;
    }

    public long getSessionId() {
        return sessionId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public ArrayList<Integer> getTimes() {
        return times;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isIndefinite() {
        return endDate == null;
    }

    public void setDays(ArrayList<Integer> days) {
        // Keeps the caller's list itself, so later changes to that list show in this schedule.
        this.days = days;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTimes(ArrayList<Integer> times) {
        this.times = times;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Days and times become joined strings that ScheduleRepository reads back with
     * FormatUtils.parseIntList; enabled becomes 1 or 0.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("id_session", sessionId);
        values.put("start_date", startDate.getTime());

        if (endDate == null) {
            values.putNull("end_date");
        } else {
            values.put("end_date", endDate.getTime());
        }

        values.put("frequency", frequency);
        values.put("days", FormatUtils.joinValues(days));
        values.put("time", FormatUtils.joinValues(times));
        values.put("enabled", enabled ? 1 : 0);
        values.put("type", type);

        return values;
    }
}
