/*
 * Reads and writes body-composition rows through the ContentResolver and keeps the profile's
 * reference record id in step with them. insert and delete load the profile through
 * SettingsRepository, change userBodyMassReferenceId when needed, and save it back. The lookup
 * methods wrap the first cursor row in a BodyComposition and close the cursor before returning.
 * Rows are addressed either by their date in milliseconds or by an id appended to the table URI.
 */
package app.repository;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norvera.hercule.database.HerculeContract;

public class BodyCompositionRepository {
    private static final Uri uri = HerculeContract.UserBodyMassContract.uri;
    private final ContentResolver resolver;
    private final SettingsRepository profileRepository;
    private Context context;

    public BodyCompositionRepository(Context context) {
        this.resolver = context.getContentResolver();
        this.context = context;
        this.profileRepository = new SettingsRepository(this.context);
    }

    /**
     * After inserting, the whole table is counted to decide the reference. With one row, the new
     * row becomes the reference; with exactly two, the one with the earlier date does; with more,
     * the saved reference stays as it was.
     */
    public long insert(BodyComposition bodyComposition) {
        Uri newUri = resolver.insert(uri, bodyComposition.toContentValues());

        boolean oneRecordHadJustBeenCreated = false;
        boolean twoRecordsHaveJustBeenCreated = false;
        long idOlderRecord = 0;
        // Unsorted query; the two rows are compared by date below, so their order in the cursor
        // does not matter.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            oneRecordHadJustBeenCreated = cursor.getCount() == 1;
            twoRecordsHaveJustBeenCreated = cursor.getCount() == 2;

            // Get the older record
            if (twoRecordsHaveJustBeenCreated) {
                cursor.moveToFirst();
                BodyComposition bodyCompositionA = new BodyComposition(context, cursor);
                cursor.moveToNext();
                BodyComposition bodyCompositionB = new BodyComposition(context, cursor);
                // Example: rows dated 1000 (id 5) and 500 (id 6) give id 6. When the dates are
                // equal the comparison is false, so the second row read wins.
                idOlderRecord = bodyCompositionA.getDate().getTime() < bodyCompositionB.getDate().getTime() ?
                        bodyCompositionA.getId() : bodyCompositionB.getId();
            }

            cursor.close();
        }

        // If there was no record, the first created becomes the reference for the user
        if (oneRecordHadJustBeenCreated && newUri != null) {
            UserProfile profile = profileRepository.load();
            profile.setUserBodyMassReferenceId(ContentUris.parseId(newUri));
            profileRepository.save(profile);
        }

        // If there are exactly two records, the older one becomes the reference for the user
        if (twoRecordsHaveJustBeenCreated && newUri != null) {
            UserProfile profile = profileRepository.load();
            profile.setUserBodyMassReferenceId(idOlderRecord);
            profileRepository.save(profile);
        }

        // The new row id parsed from the returned URI, or -1 when the insert returned null.
        return newUri == null ? -1 : ContentUris.parseId(newUri);
    }

    /**
     * If the row with this date is the reference, the reference moves to the nearest earlier row,
     * else to the nearest later row, else to 0. The profile is saved before any row is removed.
     * Example: with rows dated 100, 200 and 300 and 200 as reference, deleting 200 moves the
     * reference to the row dated 100.
     */
    public boolean delete(long date) {
        UserProfile profile = profileRepository.load();
        BodyComposition deletedItem = getByDate(date);
        if (deletedItem != null && deletedItem.getId() == profile.getUserBodyMassReferenceId()) {

            // The date is passed as a bound argument. Sorting newest first and limiting to one row
            // yields the closest earlier record.
            Cursor cursor = resolver.query(uri, null, "date < ?", new String[]{String.valueOf(date)},
                    "date COLLATE UNICODE DESC LIMIT 1");
            // If there is an item with an older date, the most recent of them becomes the reference
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                BodyComposition newUserBodyMassReference = new BodyComposition(context, cursor);
                profile.setUserBodyMassReferenceId(newUserBodyMassReference.getId());
                cursor.close();
            }

            // Otherwise look for an item with a more recent date
            else {
                if (cursor != null)
                    cursor.close();
                // No earlier record exists, so the reference moves to the earliest record after
                // this date.
                cursor = resolver.query(uri, null, "date > ?", new String[]{String.valueOf(date)},
                        "date COLLATE UNICODE ASC LIMIT 1");
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    BodyComposition newUserBodyMassReference = new BodyComposition(context, cursor);
                    profile.setUserBodyMassReferenceId(newUserBodyMassReference.getId());
                }
                // No other items
                else
                    profile.setUserBodyMassReferenceId(Long.valueOf("0"));
                if (cursor != null)
                    cursor.close();
            }

            profileRepository.save(profile);
        }

        // Removes every row carrying exactly this date and reports whether at least one was
        // removed.
        return resolver.delete(uri, "date = ?", new String[]{String.valueOf(date)}) > 0;
    }

    /**
     * The first row with exactly this date, or null if nothing matches or the query returns no
     * cursor.
     */
    public BodyComposition getByDate(long date) {
        Cursor cursor = resolver.query(uri, null, "date = ?", new String[]{String.valueOf(date)}, null);
        BodyComposition result = null;
        if (cursor != null && cursor.moveToFirst())
            result = new BodyComposition(context, cursor);
        if (cursor != null)
            cursor.close();
        return result;
    }

    /**
     * Looks the row up by its id appended to the table URI; returns null when nothing is found.
     */
    public BodyComposition getById(long id) {
        Cursor cursor = resolver.query(Uri.withAppendedPath(uri, String.valueOf(id)), null, null, null, null);
        BodyComposition result = null;
        if (cursor != null && cursor.moveToFirst())
            result = new BodyComposition(context, cursor);
        if (cursor != null)
            cursor.close();
        return result;
    }

    /**
     * The caller owns the returned cursor, sorted newest first, and must close it.
     */
    public Cursor queryAll() {
        return resolver.query(uri, null, null, null, "date COLLATE UNICODE DESC");
    }

    /**
     * The record with the largest date, or null when the table is empty.
     */
    public BodyComposition getLatest() {
        Cursor cursor = resolver.query(uri, null, null, null,
                "date COLLATE UNICODE DESC LIMIT 1");
        BodyComposition result = null;
        if (cursor != null && cursor.moveToFirst())
            result = new BodyComposition(context, cursor);
        if (cursor != null)
            cursor.close();
        return result;
    }

    /**
     * Rewrites every column of the row named by the record's id and returns the provider's count
     * of changed rows.
     */
    public int update(BodyComposition bodyComposition) {
        return resolver.update(Uri.withAppendedPath(uri, String.valueOf(bodyComposition.getId())),
                bodyComposition.toContentValues(), null, null);
    }
}
