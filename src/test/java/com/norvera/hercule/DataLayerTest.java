/*
 * Exercises the content provider and the settings repository against the database, under
 * Robolectric. setUp sets the upgrade flag, registers the provider and takes the resolver before
 * each test, so every resolver call reaches the database on the test thread. The provider test
 * works through URIs: each insert returns a row URI that later query, update and delete calls
 * reuse, and the ids parsed from those URIs link a workout and an exercise in session_exercises.
 * The profile test saves values through SettingsRepository and reads them back.
 */
package com.norvera.hercule;

import static com.norvera.hercule.AddOrEditExerciseToListActivityTest.registerProvider;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.norvera.hercule.database.DatabaseHelper;
import com.norvera.hercule.database.HerculeContract;

import app.repository.SettingsRepository;
import app.repository.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;
    private ContentResolver resolver;

    /**
     * The flag is set before registerProvider, so that it is already in place when any query first
     * opens the database.
     */
    @Before
    public void setUp() {
        // The progress screen is covered by DatabaseCreationTest; here the database opens on the test's thread.
        DatabaseHelper.setUpgradeActivityDisabled(true);
        registerProvider();
        context = ApplicationProvider.getApplicationContext();
        resolver = context.getContentResolver();
    }

    /**
     * Reads the name column of the first row the URI yields, or null when the cursor is empty; the
     * tests detect a deleted row this way, and try-with-resources closes the cursor in both cases.
     */
    private String name(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("name")) : null;
        }
    }

    /**
     * Counts the session_exercises rows of one workout; the id is a long written straight into the
     * selection string.
     */
    private int sessionExerciseCount(long session) {
        try (Cursor c = resolver.query(HerculeContract.SessionExercisesContract.uri, null, "id_session=" + session, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void providerInsertsQueriesUpdatesAndDeletesWorkoutsAndExercises() {
        // One ContentValues is reused throughout: each put on "name" replaces the earlier value,
        // so every insert and update sends only the current name.
        ContentValues values = new ContentValues();
        values.put("name", "Legs");
        Uri workout = resolver.insert(HerculeContract.SessionsContract.uri, values);
        values.put("name", "Lunge");
        Uri exercise = resolver.insert(HerculeContract.ExercisesContract.uri, values);
        assertEquals("Legs", name(workout));
        assertEquals("Lunge", name(exercise));

        values.put("name", "Leg day");
        // An update on a row URI touches that row alone, so exactly one changed row is expected.
        assertEquals(1, resolver.update(workout, values, null, null));
        assertEquals("Leg day", name(workout));
        values.put("name", "Walking lunge");
        assertEquals(1, resolver.update(exercise, values, null, null));
        assertEquals("Walking lunge", name(exercise));

        // The new exercise goes into the workout; deleting it takes it out of the workout.
        long session = ContentUris.parseId(workout);
        // The link row joins both rows by the ids parsed from their insert URIs; position 0 makes
        // the exercise the first one of the workout.
        ContentValues line = new ContentValues();
        line.put("id_session", session);
        line.put("id_exercise", ContentUris.parseId(exercise));
        line.put("position", 0);
        resolver.insert(HerculeContract.SessionExercisesContract.uri, line);
        assertEquals(1, sessionExerciseCount(session));
        // The count then falls from 1 to 0, so deleting the exercise through the provider must
        // also remove its session_exercises rows.
        assertEquals(1, resolver.delete(exercise, null, null));
        assertNull(name(exercise));
        assertEquals(0, sessionExerciseCount(session));

        assertEquals(1, resolver.delete(workout, null, null));
        assertNull(name(workout));
    }

    /**
     * A path the provider does not match must raise IllegalArgumentException, not return null or
     * an empty cursor.
     */
    @Test(expected = IllegalArgumentException.class)
    public void providerRefusesUnknownUri() {
        resolver.query(Uri.parse("content://com.norvera.hercule/unknown"), null, null, null, null);
    }

    @Test
    public void profileIsSavedAndLoadedBack() {
        // load returns the stored profile, which is changed and saved; save must report one row
        // written.
        SettingsRepository repository = new SettingsRepository(context);
        UserProfile profile = repository.load();
        profile.setAge(41);
        profile.setHeight(180);
        profile.setSex(UserProfile.SEX_FEMALE);
        assertEquals(1, repository.save(profile));

        // A second load reads the row again, so these checks see what was stored and not the
        // object that was changed.
        UserProfile loaded = repository.load();
        assertEquals(41, loaded.getAge());
        assertEquals(180, loaded.getHeight());
        // formatAge works from the loaded age, so 41 gives "41 years old".
        assertEquals("41 years old", loaded.formatAge());
    }
}
