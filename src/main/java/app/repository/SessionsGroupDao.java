package app.repository;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.norvera.hercule.R;
import com.norvera.hercule.database.HerculeContract;

import java.util.ArrayList;

/**
 * Deletes are queued and only applied by flushOperations; other writes go straight to the
 * provider.
 */
public class SessionsGroupDao {
	private static final Uri contentUri = HerculeContract.SessionsContract.uri;

	private final ContentResolver contentResolver;
	private final Resources resources;
	private final ArrayList<ContentProviderOperation> operations;

	public SessionsGroupDao(Context context) {
		contentResolver = context.getContentResolver();
		resources = context.getResources();
		operations = new ArrayList<>();
	}

	/**
	 * Inserts a new sessions group into the database.
	 *
	 * @param sessionsGroup the sessions group to insert
	 * @return the row ID of the inserted sessions group or -1 if an error occurred
	 */
	public long insert(Session sessionsGroup) {
		ContentValues values = sessionsGroup.toContentValues();
		Uri uriNewSessionsGroup = contentResolver.insert(HerculeContract.SessionsContract.uri, values);
		return (uriNewSessionsGroup == null) ? -1 : ContentUris.parseId(uriNewSessionsGroup);
	}

	/**
	 * Queues up an operation to delete a sessions group from the database.
	 *
	 * @param rowId the row ID of the sessions group to delete
	 */
	public void queueDelete(long rowId) {
		Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(rowId));
		operations.add(ContentProviderOperation.newDelete(uri).build());
	}

	/**
	 * Flushes the current list of operations to the database.
	 */
	public void flushOperations() {
		try {
			// Errors are only logged, and the queue is cleared whether or not the batch succeeded.
			contentResolver.applyBatch("com.norvera.hercule", operations);
		} catch (RemoteException | OperationApplicationException e) {
			e.printStackTrace();
		}
		operations.clear();
	}

	/**
	 * Delete a session group by its id.
	 *
	 * @param rowId The id of the session group to be deleted.
	 * @return number of deleted rows
	 */
	public int deleteById(long rowId) {
		String selection = "_id=?";
		String[] selectionArgs = new String[]{String.valueOf(rowId)};
		return contentResolver.delete(contentUri, selection, selectionArgs);
	}

	/**
	 * Copy a group of sessions and insert it to the database.
	 * Appends the copy label to its name.
	 *
	 * @param sessionsGroupId Id of the session to copy.
	 * @return The id of the new copy in the database.
	 */
	public long copyGroup(long sessionsGroupId) {
		Session oldSessionsGroup = getSessionsGroup(sessionsGroupId);
		// Throws if the row does not exist, since getSessionsGroup then returns null.
		oldSessionsGroup.setName(oldSessionsGroup.getName() + " (" + resources.getString(R.string.copy) + ")");
		// Row id 0 marks the copy as new so the insert creates a fresh row.
		oldSessionsGroup.setRowId(0);
		return insert(oldSessionsGroup);
	}

	/**
	 * Get a Session object with its dataset id.
	 *
	 * @param rowId Id of the session to get (as found on the database table).
	 * @return Session object, or null.
	 */
	public Session getSessionsGroup(long rowId) {
		Session sessionsGroup = null;
		Cursor cursor = contentResolver.query(Uri.withAppendedPath(contentUri, String.valueOf(rowId)), null, null, null, null);
		// Returns null when the cursor is null or no row matches.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				sessionsGroup = new Session();
				int iCursor;
				iCursor = cursor.getColumnIndex("name");
				sessionsGroup.setName(cursor.getString(iCursor));
				iCursor = cursor.getColumnIndex("description");
				sessionsGroup.setDescription(cursor.getString(iCursor));
				iCursor = cursor.getColumnIndex("_id");
				sessionsGroup.setRowId(cursor.getLong(iCursor));
				iCursor = cursor.getColumnIndex("id_sessions_group");
				sessionsGroup.setSessionsGroupId(cursor.getLong(iCursor));
			}
			cursor.close();
		}
		return sessionsGroup;
	}

	/**
	 * Updates the specified sessions group in the database.
	 *
	 * @param sessionsGroup The sessions group to update.
	 */
	public void update(Session sessionsGroup) {
		ContentValues values = sessionsGroup.toContentValues();
		Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(sessionsGroup.getRowId()));
		contentResolver.update(uri, values, null, null);
	}
}
