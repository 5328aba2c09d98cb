/*
 * Checks how DatabaseHelper creates and migrates the database file. The first test opens the
 * database on a second thread with the progress screen enabled, catches the activity the helper
 * starts, runs it, and waits for both the opening thread and the screen to finish before checking
 * the schema version, the predefined rows and the id that user rows receive. The other two tests
 * disable the screen: one writes a version-3 file by hand, and the other rolls a new database back
 * to version 30. Each then reopens the file through a new helper and checks the migrated data, or
 * checks that a failing step left the version unchanged.
 */
package com.norvera.hercule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.norvera.hercule.database.DatabaseHelper;
import com.norvera.hercule.database.DatabaseUpgradeProgressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseCreationTest {

    @Test
    public void firstOpenShowsProgressWhileCreatingSchemaAndPredefinedData() throws Exception {
        // The flag is set through a static call, so each test sets it explicitly instead of
        // depending on what an earlier test left.
        DatabaseHelper.setUpgradeActivityDisabled(false);
        Application app = ApplicationProvider.getApplicationContext();
        DatabaseHelper helper = new DatabaseHelper(app);
        // A one-element array lets the lambda hand the opened database back, because a lambda can
        // capture only effectively final locals.
        SQLiteDatabase[] db = new SQLiteDatabase[1];
        // The helper waits for the progress screen while opening, so the open runs off the test
        // thread; on the test thread it would block before the test could start the screen.
        Thread opener = new Thread(() -> db[0] = helper.getWritableDatabase());
        opener.start();

        // The helper starts the progress screen and waits for it; Android would launch it.
        Intent started = null;
        // Polls up to 500 times with 10 ms sleeps, about five seconds in all, until Robolectric
        // has recorded the activity the helper started.
        for (int i = 0; i < 500 && started == null; i++) {
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) Thread.sleep(10);
        }
        assertNotNull(started);
        assertEquals(DatabaseUpgradeProgressActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the intent the helper sent, so it receives whatever extras
        // the helper put there.
        ActivityController<DatabaseUpgradeProgressActivity> screen =
                Robolectric.buildActivity(DatabaseUpgradeProgressActivity.class, started).setup();
        // join waits at most ten seconds; isAlive then tells a finished open apart from one still
        // waiting.
        opener.join(10000);
        assertFalse(opener.isAlive());

        // Once the work is over, the screen closes itself.
        for (int i = 0; i < 500 && !screen.get().isFinishing(); i++) {
            // Each pass drains the main looper's queue, where the screen's own work runs, and then
            // checks again, for about five seconds at most.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(screen.get().isFinishing());

        // The version and these counts come from the schema and the predefined data the helper
        // creates, so a change to either means changing these numbers.
        assertEquals(34, db[0].getVersion());
        assertEquals(2, count(db[0], "sessions_groups"));
        assertEquals(14, count(db[0], "muscle_groups"));
        assertEquals(12, count(db[0], "exercises"));
        assertEquals(1, count(db[0], "sessions"));
        assertEquals(3, count(db[0], "session_exercises"));
        assertEquals(1, count(db[0], "user_profile"));
        // Predefined rows keep fixed ids; MainScreenTest also relies on _id 1 being Push-up.
        try (Cursor c = db[0].rawQuery("SELECT name FROM exercises WHERE _id = 1", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Push-up", c.getString(0));
        }
        // Rows the user adds take ids far from the predefined ones.
        db[0].execSQL("INSERT INTO exercises (name) VALUES ('Mine')");
        // After one user insert, max(_id) equals Long.MAX_VALUE / 2, so that is the id the first
        // user-added exercise receives.
        try (Cursor c = db[0].rawQuery("SELECT max(_id) FROM exercises", null)) {
            c.moveToFirst();
            assertEquals(Long.MAX_VALUE / 2, c.getLong(0));
        }
    }

    @Test
    public void upgradeFromVersion3KeepsTheUsersWorkout() {
        DatabaseHelper.setUpgradeActivityDisabled(true);
        Application app = ApplicationProvider.getApplicationContext();
        // The hand-made file sits at the path and name that the helper opens, so the helper finds
        // an existing database instead of creating one.
        File file = app.getDatabasePath("Hercule.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE sessions (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT)");
        old.execSQL("CREATE TABLE exercises (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT)");
        old.execSQL("CREATE TABLE session_exercises (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_session INTEGER, id_exercise INTEGER,"
                + " position INTEGER, nb_reps TEXT, nb_sets INTEGER, rest_time_between_sets TEXT, rest_time_end_of_exercise INTEGER,"
                + " loads TEXT, type INTEGER DEFAULT 0, countdown INTEGER DEFAULT 0)");
        old.execSQL("INSERT INTO sessions VALUES (1, 'Mine', '')");
        old.execSQL("INSERT INTO exercises VALUES (1, 'My curl', '')");
        // Loads were kept in grams, one for all sets; the first was never entered.
        old.execSQL("INSERT INTO session_exercises (id_session, id_exercise, position, nb_sets, loads) VALUES (1, 1, 0, 2, NULL), (1, 1, 1, 2, '20500')");
        // Version 3 makes the next open through the helper upgrade the file up to 34.
        old.setVersion(3);
        old.close();

        // Expected results: the NULL load stays NULL, and '20500' with nb_sets 2 comes back as
        // "20-20", one value for each set.
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        assertEquals(34, db.getVersion());
        try (Cursor c = db.rawQuery("SELECT e.name, se.loads FROM session_exercises se JOIN sessions s ON s._id = se.id_session"
                + " JOIN exercises e ON e._id = se.id_exercise WHERE s.name = 'Mine' ORDER BY se.position", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("My curl", c.getString(0));
            assertNull(c.getString(1));
            c.moveToNext();
            assertEquals("My curl", c.getString(0));
            assertEquals("20-20", c.getString(1));
        }
    }

    @Test
    public void failedUpgradeStepLeavesTheDatabaseAsItWas() {
        DatabaseHelper.setUpgradeActivityDisabled(true);
        Application app = ApplicationProvider.getApplicationContext();
        // The first open builds a full version-34 database, which the next lines roll back by
        // hand.
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // Made back into version 30, but keeping the table that step 31 creates, so that step fails.
        db.execSQL("ALTER TABLE exercises DROP COLUMN equipment");
        db.setVersion(30);
        // Closing releases the file so that the next helper reopens it and sees version 30.
        db.close();

        db = new DatabaseHelper(app).getWritableDatabase();
        // The version stays 30, so the failed step did not leave its version change behind.
        assertEquals(30, db.getVersion());
        // Nor did step 33 run after it.
        try (Cursor c = db.rawQuery("SELECT * FROM exercises", null)) {
            assertEquals(-1, c.getColumnIndex("equipment"));
        }
    }

    /**
     * Returns count(*) for a table; the name is put straight into the SQL, so it suits only the
     * fixed table names the tests pass.
     */
    static int count(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT count(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
