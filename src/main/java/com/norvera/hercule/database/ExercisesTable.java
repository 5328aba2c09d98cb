/*
 * Builds the SQL statement that creates an exercises table under a name the caller chooses, with
 * each row linked through muscle_group_id to muscle_groups.
 */
package com.norvera.hercule.database;

import android.provider.BaseColumns;

public abstract class ExercisesTable implements BaseColumns {
    public static String createExercisesTableSql(String tableName) {
        // Where foreign keys are enforced, deleting a muscle group moves its exercises to group 1,
        // which the provider refuses to delete, and a changed group _id cascades to the exercises.
        return "CREATE TABLE " + tableName + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "description TEXT,"
                + "muscle_group_id INTEGER DEFAULT  1,"
                + "picture TEXT,"
                + "equipment TEXT, "
                + "FOREIGN KEY(muscle_group_id) REFERENCES muscle_groups(_id)"
                + " ON DELETE SET DEFAULT"
                + " ON UPDATE CASCADE "
                + ")";
    }
}
