package app.repository;

import java.util.ArrayList;

public class RoutineWithGroups extends Routine {

	/**
	 * Groups are kept in insertion order; getGroup indexes into this order.
	 */
	ArrayList<Session> groups = new ArrayList<>();

	/**
	 * Represent a routine that carry its sessions groups.
	 */
	public RoutineWithGroups(Routine r) {
		// Only id and name are copied from the routine; groups start empty.
		super(r.getId(), r.getName());
	}

	/**
	 * Add a sessions group to the list of sessions groups.
	 *
	 * @param group Sessions group.
	 */
	public void addGroup(Session group) {
		groups.add(group);
	}

	/**
	 * Clear all sessions groups.
	 */
	public void clearGroups() {
		groups.clear();
	}

	/**
	 * Get a specific group of sessions.
	 *
	 * @param position Position of the group in the list.
	 * @return The group at that position, or null if the position is out of range.
	 */
	public Session getGroup(int position) {
		if (groups.size() <= 0 || position < 0 || position >= groups.size())
			return null;
		return groups.get(position);
	}

	/**
	 * Get the amount of groups of sessions.
	 *
	 * @return Amount of groups of sessions.
	 */
	public int getGroupCount() {
		return groups.size();
	}
}
