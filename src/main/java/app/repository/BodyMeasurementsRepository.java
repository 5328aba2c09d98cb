/*
 * Thin ContentResolver wrapper for body-measurement rows. insert returns the new id, delete and
 * getByDate match on the date in milliseconds, and update addresses a row by its id appended to
 * the table URI. The lookup methods build a BodyMeasurements from the first cursor row and close
 * the cursor.
 */
package app.repository;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norvera.hercule.database.HerculeContract;

public class BodyMeasurementsRepository {
    private static final Uri uri = HerculeContract.UserBodyMeasurementsContract.uri;
    private final ContentResolver resolver;
    private Context context;

    public BodyMeasurementsRepository(Context context) {
        this.resolver = context.getContentResolver();
        this.context = context;
    }

    public long insert(BodyMeasurements bodyMeasurements) {
        Uri newUri = resolver.insert(uri, bodyMeasurements.toContentValues());
        // -1 when the insert returned no URI, otherwise the id parsed from it.
        return newUri == null ? -1 : ContentUris.parseId(newUri);
    }

    public boolean delete(long date) {
        // Removes every row with exactly this date; returns true if at least one was removed.
        return resolver.delete(uri, "date = ?", new String[]{String.valueOf(date)}) > 0;
    }

    /**
     * The first row matching the date, or null when nothing matches or no cursor comes back.
     */
    public BodyMeasurements getByDate(long date) {
        Cursor cursor = resolver.query(uri, null,
                "date = ?",
                new String[]{String.valueOf(date)}, null);
        BodyMeasurements result = null;
        if (cursor != null && cursor.moveToFirst())
            result = new BodyMeasurements(context, cursor);
        if (cursor != null)
            cursor.close();
        return result;
    }

    public BodyMeasurements getLatest() {
        Cursor cursor = resolver.query(uri, null, null, null,
                "date COLLATE UNICODE ASC LIMIT 1");
        BodyMeasurements result = null;
        if (cursor != null && cursor.moveToFirst())
            result = new BodyMeasurements(context, cursor);
        if (cursor != null)
            cursor.close();
        return result;
    }

    /**
     * Returns the provider's count of changed rows.
     */
    public int update(BodyMeasurements bodyMeasurements) {
        return resolver.update(Uri.withAppendedPath(uri, String.valueOf(bodyMeasurements.getId())),
                bodyMeasurements.toContentValues(), null, null);
    }
}
