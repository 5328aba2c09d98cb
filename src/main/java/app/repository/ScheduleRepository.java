/*
 * Stores reminder schedules through the ContentResolver using the reminders contract URI and
 * rebuilds Schedule objects from cursor rows. Reads and updates of a single schedule are limited
 * to type 0. The session-wide deletions touch only type 1 rows. getEnabled gathers enabled rows of
 * every type.
 */
package app.repository;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.util.FormatUtils;

import com.norvera.hercule.database.HerculeContract.RemindersContract;

import java.util.ArrayList;
import java.util.Date;

public class ScheduleRepository {
    private static final Uri contentUri = RemindersContract.uri;
    private final ContentResolver resolver;

    public ScheduleRepository(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * Reverses Schedule.toContentValues column by column and also reads _id, which toContentValues
     * never writes; the cursor must already be on a row.
     */
    private Schedule fromCursor(Cursor cur){
        Schedule sche = new Schedule();

        sche.setId(cur.getLong(cur.getColumnIndex("_id")));
        sche.setSessionId(cur.getLong(cur.getColumnIndex("id_session")));
        sche.setStartDate(new Date(cur.getLong(cur.getColumnIndex("start_date"))));

        // A NULL end_date comes back as a null endDate, keeping the schedule indefinite.
        if(cur.isNull(cur.getColumnIndex("end_date"))) {
            sche.setEndDate(null);
        }else {
            sche.setEndDate(new Date(cur.getLong(cur.getColumnIndex("end_date"))));
        }

        sche.setFrequency(cur.getInt(cur.getColumnIndex("frequency")));
        sche.setDays(FormatUtils.parseIntList(cur.getString(cur.getColumnIndex("days"))));
        sche.setTimes(FormatUtils.parseIntList(cur.getString(cur.getColumnIndex("time"))));
        // Only exactly 1 counts as enabled, matching the 1 or 0 that toContentValues writes.
        sche.setEnabled(cur.getInt(cur.getColumnIndex("enabled")) == 1);
        sche.setType(cur.getInt(cur.getColumnIndex("type")));
        return sche;
    }

    public long insert(Schedule schedule){
        final ContentValues values = schedule.toContentValues();
        Uri uri = resolver.insert(RemindersContract.uri, values);
        // A null result URI from the provider yields -1 instead of reaching parseId.
        return (uri == null) ? -1 : ContentUris.parseId(uri);

    }

    public int deleteBySession(long idSession) {
        // The arguments bind type 1 and the session id in placeholder order; the return value is
        // the number of deleted rows.
        final String selection = "type=? AND id_session=?";
        return resolver.delete(contentUri, selection, new String[] {"1", String.valueOf(idSession)});
    }

    /**
     * Deletes only the type 1 rows of the session whose end date has passed.
     */
    public int deleteExpiredBySession(long idSession) {
        // end_date is compared with the current epoch milliseconds, the unit toContentValues
        // writes; rows with a NULL end_date fail the comparison and are kept.
        final String selection = "type=? AND id_session=? AND end_date<?";
        return resolver.delete(contentUri, selection, new String[] {"1", String.valueOf(idSession), String.valueOf(System.currentTimeMillis())});
    }

    /**
     * @return the list of enabled schedules.
    */
    public ArrayList<Schedule> getEnabled() {
        ArrayList<Schedule> schedules = new ArrayList<>();
        final String selection = "enabled=?";
        final String args[] = {"1"};
        final Cursor cursor = resolver.query(contentUri, null, selection, args, null);
        if(cursor != null){
            // The getCount check skips empty results; each row is converted as the cursor
            // advances.
            if(cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    schedules.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return schedules;
    }

    /**
     * @return the schedule with the corresponding id.
     */
    public Schedule get(long idSchedule) {
        Schedule schedule = null;
        final Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(idSchedule));
        // A row at that id is returned only if its type is 0; otherwise the result is null.
        final String selection = "type=?";
        final String args[] = {"0"};
        final Cursor cursor = resolver.query(uri, null, selection, args, null);
        if(cursor != null){
            if(cursor.getCount() > 0 && cursor.moveToFirst())
                schedule = fromCursor(cursor);
            cursor.close();
        }

        return schedule;
    }

    public int update(Schedule data) {
        final ContentValues values = data.toContentValues();
        final String selection = "type=?";
        final String args[] = {"0"};
        // The row is addressed by the session id, not the schedule id, and the update is limited
        // to type 0 rows; the result is the number of rows changed.
        final Uri specificUri = Uri.withAppendedPath(contentUri, String.valueOf(data.getSessionId()));
        return resolver.update(specificUri, values, selection, args);
    }
}
