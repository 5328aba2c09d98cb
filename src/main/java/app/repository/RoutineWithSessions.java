package app.repository;

import java.util.ArrayList;

public class RoutineWithSessions extends Routine {

	/**
	 * Sessions are kept in insertion order; getSession indexes into this order.
	 */
	ArrayList<Session> sessions = new ArrayList<>();

	/**
	 * Represent a routine that carry its sessions.
	 */
	public RoutineWithSessions(Routine r) {
		// Only id and name are copied from the routine; sessions start empty.
		super(r.getId(), r.getName());
	}

	/**
	 * Add a session to the list of sessions.
	 *
	 * @param session Session.
	 */
	public void addSession(Session session) {
		sessions.add(session);
	}

	/**
	 * Clear all sessions.
	 */
	public void clearSessions() {
		sessions.clear();
	}

	/**
	 * Get a specific session.
	 *
	 * @param position Position of the session in the list.
	 * @return The session at that position, or null if the position is out of range.
	 */
	public Session getSession(int position) {
		if (sessions.size() <= 0 || position < 0 || position >= sessions.size())
			return null;
		return sessions.get(position);
	}

	/**
	 * Get the amount of sessions.
	 *
	 * @return Amount of sessions.
	 */
	public int getSessionCount() {
		return sessions.size();
	}
}
