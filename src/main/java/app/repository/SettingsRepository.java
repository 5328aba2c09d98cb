/*
 * Loads the user profile from the first row at the user profile contract URI and saves it back by
 * updating the row at its id. load returns null when the query gives no cursor or no rows, and
 * closes any cursor it got. UserProfile reads its fields from the positioned cursor and is given
 * the Context.
 */
package app.repository;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.norvera.hercule.database.HerculeContract.UserProfileContract;

public class SettingsRepository {
    private static final Uri contentUri = UserProfileContract.uri;
    private final Context context;
    private final ContentResolver resolver;

    public SettingsRepository(@NonNull Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    public UserProfile load() {
        UserProfile userProfile = null;
        final Cursor cursor = resolver.query(contentUri, null, null, null, null);

        if (cursor != null && cursor.moveToFirst())
            userProfile = new UserProfile(context, cursor);
        if (cursor != null)
            cursor.close();
        return userProfile;
    }

    public int save(@NonNull UserProfile userProfile) {
        final Uri singleContentUri = Uri.withAppendedPath(contentUri, String.valueOf(userProfile.getId()));
        final ContentValues content = userProfile.toContentValues();
        // Returns the number of rows updated; if no row has that id, nothing is inserted.
        return resolver.update(singleContentUri, content,null, null);
    }
}
