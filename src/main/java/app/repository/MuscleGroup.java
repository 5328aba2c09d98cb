/*
 * Holds a muscle group's id and name and converts them to ContentValues; an id of 0 means unset,
 * so toContentValues then leaves out _id and the provider assigns one.
 */
package app.repository;

import android.content.ContentValues;

public class MuscleGroup {
    private long id;
    private String name;

    public MuscleGroup() {
    }

    public MuscleGroup(long id, String name) {
        this(name);
        this.id = id;
    }
    public MuscleGroup (String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        if (id != 0)
            values.put("_id", id);

        values.put("name", name);
        return values;
    }
}
