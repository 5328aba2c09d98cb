/*
 * Holds the fields of one exercise row and converts them to ContentValues keyed by column name for
 * the content provider. The constructor without an id leaves id at 0, which toContentValues treats
 * as unset.
 */
package app.repository;

import android.content.ContentValues;
import android.net.Uri;

public class Exercise {
    private long id;
    private String name;
    private String description;
    private long muscleGroupId;
    private Uri picture;
    private String equipment;

    public Exercise(long id, String name, String description, long muscleGroupId, Uri picture, String equipment) {
        this(name, description, muscleGroupId, picture, equipment);
        this.id = id;
    }

    public Exercise (String name, String description, long muscleGroupId, Uri picture, String equipment) {
        this.name = name;
        this.description = description;
        this.muscleGroupId = muscleGroupId;
        this.picture = picture;
        this.equipment = equipment;
    }

    public String getDescription() {
        return description;
    }

    public String getEquipment() {
        // A null equipment reads back as an empty string, but toContentValues still writes the raw
        // null.
        return (equipment == null) ? "" : equipment;
    }

    public long getId() {
        return id;
    }

    public long getMuscleGroupId() {
        return muscleGroupId;
    }

    public String getName() {
        return name;
    }

    public Uri getPicture() {
        return picture;
    }

    public void setMuscleGroupId(long muscleGroupId) {
        this.muscleGroupId = muscleGroupId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // Leaving _id out when it is 0 lets the provider assign the row id on insert.
        if (id != 0)
            values.put("_id", id);

        values.put("name", name);
        values.put("description", description);
        values.put("muscle_group_id", muscleGroupId);
        values.put("equipment", equipment);

        // The picture Uri is stored as its string form; a null picture is written as an explicit
        // SQL NULL, so an update clears any earlier picture.
        if (picture == null)
            values.putNull("picture");
        else
            values.put("picture", picture.toString());

        return values;
    }
}
