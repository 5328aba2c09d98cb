package app.repository;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * Class which represents one session
 */
public class Session implements Serializable {

	protected long rowId ;
	protected String name ;
	protected String description ;
	protected long sessionsGroupId ;

    /**
     * Constructor
     * @param data The session infos
     */
	protected Session(Session data) {
		// data must be non-null. All four fields are copied from it.
		this.rowId = data.getRowId() ;
		this.name = data.getName() ;
		this.description = data.getDescription() ;
		this.sessionsGroupId = data.getSessionsGroupId() ;
	}

	public Session() { }

    /**
     * Get the session's description
     * @return The session's description
     */
	public String getDescription() {
		return description;
	}

    /**
     * Get the session's id
     * @return The session's id
     */
	public long getRowId() {
		return rowId ;
	}

    /**
     * Get the session's group id
     * @return The session's group id
     */
	public long getSessionsGroupId() {
		return sessionsGroupId ;
	}

    /**
     * Set the session's description
     * @param description The session's description
     */
	public void setDescription(String description) {
		this.description = description ;
	}

    /**
     * Set the session's id
     * @param rowId The session's id
     */
	public void setRowId(long rowId) {
		this.rowId = rowId ;
	}

    /**
     * Set the session's name
     * @param name The session's name
     */
	public void setName(String name) {
		this.name = name;
	}

    /**
     * Set the session's group id
     * @param sessionsGroupId The session's group id
     */
	public void setSessionsGroupId(long sessionsGroupId) {
		this.sessionsGroupId = sessionsGroupId ;
	}

    /**
     * Get the session's name
     * @return The session's name
     */
	public String getName() {
		return name ;
	}

    /**
     * Return the on-going {@link Session} as a {@link ContentValues}
     * @return Return the on-going {@link Session} as a {@link ContentValues}
     */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues() ;

		// When rowId is 0, _id is left out of the values.
		if ( rowId != 0 )
			values.put( "_id", rowId ) ;
		values.put( "name", name ) ;
		values.put( "description", description ) ;
		values.put( "id_sessions_group", sessionsGroupId ) ;

		return values ;
	}
}
