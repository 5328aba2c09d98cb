package app.repository;

import android.content.ContentValues;

public class Routine {
	private long id;
	private String name;

	/**
	 * Representing a routine.
	 *
	 * @param name Routine's name.
	 */
	public Routine(String name) {
		this.name = name;
	}

	/**
	 * Get dataset id.
	 *
	 * @return The id.
	 */
	public long getId() {
		return id;
	}

	/**
	 * Get routine's name.
	 *
	 * @return Routine's name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set routine's id.
	 *
	 * @param id Routine's id.
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Set routine's name.
	 *
	 * @param name Routine's name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns a content value containing all the data for this instance.
	 *
	 * @return ContentValue for the database usage.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// An id of 0 means unsaved, so _id is left out and the database assigns one.
		if (id != 0) {
			values.put("_id", id);
		}
		values.put("name", name);
		return values;
	}

	public Routine(long id, String name) {
		this(name);
		this.id = id;
	}

	public Routine() {
	}
}
