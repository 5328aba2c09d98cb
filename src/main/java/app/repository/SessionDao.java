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
public class SessionDao {
	private static final Uri contentUri = HerculeContract.SessionsContract.uri;

	private final ContentResolver contentResolver;
	private final Resources resources;
	private final ArrayList<ContentProviderOperation> operations;

	public SessionDao(Context context) {
		contentResolver = context.getContentResolver();
		resources = context.getResources();
		operations = new ArrayList<>();
	}

	/**
	 * Inserts a new session into the database.
	 *
	 * @param session the session to insert
	 * @return the row ID of the inserted session or -1 if an error occurred
	 */
	public long insert(Session session) {
		ContentValues values = session.toContentValues();
		Uri uriNewSession = contentResolver.insert(HerculeContract.SessionsContract.uri, values);
		return (uriNewSession == null) ? -1 : ContentUris.parseId(uriNewSession);
	}

	/**
	 * Queues up an operation to delete a session from the database.
	 *
	 * @param rowId the row ID of the session to delete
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
	 * Delete a session by its id.
	 *
	 * @param rowId The id of the session to be deleted.
	 * @return number of deleted rows
	 */
	public int deleteById(long rowId) {
		String selection = "_id=?";
		String[] selectionArgs = new String[]{String.valueOf(rowId)};
		return contentResolver.delete(contentUri, selection, selectionArgs);
	}

	/**
	 * Copy a session and insert it to the database.
	 * Appends the copy label to its name.
	 *
	 * @param sessionId Id of the session to copy.
	 * @return The id of the new copy in the database.
	 */
	public long copySession(long sessionId) {
		Session oldSession = getSession(sessionId);
		// Throws if the row does not exist, since getSession then returns null.
		oldSession.setName(oldSession.getName() + " (" + resources.getString(R.string.copy) + ")");
		// Row id 0 marks the copy as new so the insert creates a fresh row.
		oldSession.setRowId(0);
		return insert(oldSession);
	}

	/**
	 * Get a Session object with its dataset id.
	 *
	 * @param rowId Id of the session to get (as found on the database table).
	 * @return Session object, or null.
	 */
	public Session getSession(long rowId) {
		Session session = null;
		Cursor cursor = contentResolver.query(Uri.withAppendedPath(contentUri, String.valueOf(rowId)), null, null, null, null);
		// Returns null when the cursor is null or no row matches.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				session = new Session();
				int iCursor;
				iCursor = cursor.getColumnIndex("name");
				session.setName(cursor.getString(iCursor));
				iCursor = cursor.getColumnIndex("description");
				session.setDescription(cursor.getString(iCursor));
				iCursor = cursor.getColumnIndex("_id");
				session.setRowId(cursor.getLong(iCursor));
				iCursor = cursor.getColumnIndex("id_sessions_group");
				session.setSessionsGroupId(cursor.getLong(iCursor));
			}
			cursor.close();
		}
		return session;
	}

	/**
	 * Updates the specified session in the database.
	 *
	 * @param session The session to update.
	 */
	public void update(Session session) {
		ContentValues values = session.toContentValues();
		Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(session.getRowId()));
		contentResolver.update(uri, values, null, null);
	}
}
