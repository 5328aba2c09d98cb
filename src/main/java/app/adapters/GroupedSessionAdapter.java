package app.adapters;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Date;

import com.norvera.hercule.R;
import com.norvera.hercule.database.HerculeContract;


import app.repository.Routine;
import app.repository.RoutineDao;
import app.repository.RoutineWithSessions;
import app.repository.Session;
import app.repository.SessionExerciseDao;
import app.repository.SessionDao;

import app.util.AppSettings;
import app.util.FormatUtils;

/** Expandable list adapter showing sessions grouped by routine */
public class GroupedSessionAdapter extends CursorTreeAdapterBase
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private final Context context;
    private final Resources resources;

    private final LoaderManager loaderManager;
    private final RoutineDao routineDao;
    private final SessionDao sessionRepository;
    private final SessionExerciseDao sessionExerciseDao;

    private final ArrayList<RoutineWithSessions> groups;
    private final SparseArray<Long> groupIds;
    private final SparseBooleanArray expandedStates;
    private final LayoutInflater inflater;
    /**
     * Loader IDs are negated and shifted by this offset so they cannot collide with other loaders
     * of the fragment: group position 3 gives loader ID -(3 + 20000) = -20003, and -(-20003 +
     * 20000) recovers 3.
     */
    private final int loaderIdOffset = 20000;

    // The position of the current expanded group (or -1 when none of the groups is expanded)
    private int expandedGroup = -1;

    /**
     * Builds the groups from the routine cursor at once and starts one session loader per routine,
     * so children arrive later through onLoadFinished.
     */
    public GroupedSessionAdapter(Fragment fragment, Context context, Cursor routineCursor, boolean autoRequery) {
        super(autoRequery);
        this.context = context;
        this.resources = context.getResources();
        this.loaderManager = fragment.getLoaderManager();
        this.routineDao = new RoutineDao(context);
        this.sessionRepository = new SessionDao(context);
        this.sessionExerciseDao = new SessionExerciseDao(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        groups = new ArrayList<>();
        groupIds = new SparseArray<>();
        expandedStates = new SparseBooleanArray();

        loadGroups(routineCursor);
    }

    /**
     * Keeps expandedGroup in step with the expanded flags seen in getGroupView; only a
     * collapsed-to-expanded change makes a group the tracked one, so expandedGroup is -1 or the
     * last group that was expanded.
     */
    private void setGroupExpanded(int groupPosition, boolean isExpanded) {
        boolean prevState = expandedStates.get(groupPosition, false);

        // An already expanded group that is the tracked one is reported expanded again: clear the tracked group
        if (prevState && isExpanded && expandedGroup == groupPosition) {
            expandedGroup = -1;

            // An expanded group is being collapsed: clear the tracked group
        } else if (prevState && !isExpanded) {
            expandedGroup = -1;

            // A collapsed group is being expanded: track it
        } else if (!prevState && isExpanded) {
            expandedGroup = groupPosition;
        }

        // Store the correct expanded group state
        expandedStates.put(groupPosition, isExpanded);
    }

    /*
     * Public methods
     */

    /**
     * Gets the Session associated with the specified position in a group.
     *
     * @param groupPosition the position of the group that contains the child.
     * @param childPosition the position of the child within the group.
     * @return the Session associated with the specified position in a group.
     */
    @Override
    public Session getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getSession(childPosition);
    }

    /**
     * Gets the RoutineWithSessions associated with the specified group position
     *
     * @param groupPosition the position of the group for which to get the associated RoutineWithSessions
     * @return The RoutineWithSessions for the specified group
     */
    @Override
    public RoutineWithSessions getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * This array has the same length as the expandable list view's group array, and each CharSequence
     * contains the title displayed at the given position in the group array.
     *
     * @return a CharSequence array with the text displayed in the groups.
     */
    public CharSequence[] getGroupNames() {
        String[] names;
        int i = 0;

        names = new String[groups.size()];
        for (RoutineWithSessions group : groups) {
            names[i] = group.getName();
            i++;
        }

        return names;
    }

    /*
     * LoaderCallbacks<Cursor> implementation (loads the sessions of each group)
     */

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Undoes the ID encoding of loadGroups to find the group position, then maps it to the
        // routine row ID stored for that position.
        long routineId = groupIds.get(-(loaderId + loaderIdOffset));

        // Selects the sessions of one routine, sorted by name.
        return new CursorLoader(
                context,
                HerculeContract.SessionsContract.uri,
                null,
                "id_sessions_group=?",
                new String[]{String.valueOf(routineId)},
                "name COLLATE UNICODE ASC");
    }

    /**
     * Rebuilds the children of one group from a fresh session cursor; the result is dropped when
     * the position is no longer below the group count, as after a reload with fewer routines.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Same decoding as in onCreateLoader: loader ID -20003 gives group position 3.
        int groupPosition = -(loader.getId() + loaderIdOffset);
        long sessionId;
        Session session;

        if (groupPosition < groups.size()) {
            // Cleared before refilling so a restarted loader does not add the sessions twice; a
            // null or empty cursor leaves the group with no children.
            groups.get(groupPosition).clearSessions();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    sessionId = cursor.getLong(cursor.getColumnIndex("_id"));
                    // Each session is read again through its row ID rather than from the cursor
                    // columns, so an ID without a record adds whatever getSession returns
                    // for it.
                    session = sessionRepository.getSession(sessionId);
                    groups.get(groupPosition).addSession(session);
                } while (cursor.moveToNext());
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {}

    /*
     * Implementation of the ExpandableListAdapter class
     */

    /**
     * Gets the ID for the specified child.
     *
     * @param groupPosition the position of the group that contains the child.
     * @param childPosition the position of the child within the group.
     * @return the ID of the child, or Long.MIN_VALUE when there is none.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Long.MIN_VALUE stands for a missing session, since row IDs of stored records are not
        // expected to reach it.
        Session session;
        session = getChild(groupPosition, childPosition);
        if (session != null) return session.getRowId();
        else return Long.MIN_VALUE;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        Cursor cursor;
        Session session;
        boolean allSetsAreDefined;

        // The session can be null; the view is then reused with only the visibility and animation
        // steps below applied.
        session = groups.get(groupPosition).getSession(childPosition);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_session_expandable_list, parent, false /*Don't* attach_to_root_at_instantiate !!! */);
            childViewHolder = new ChildViewHolder();
            childViewHolder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
            childViewHolder.subtitleView = (TextView) convertView.findViewById(android.R.id.text2);
            childViewHolder.durationView = (TextView) convertView.findViewById(R.id.routine);
            childViewHolder.checkButton = (ImageButton) convertView.findViewById(R.id.check_image_button);
            childViewHolder.divider = convertView.findViewById(R.id.divider);
            childViewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(childViewHolder); // Bind the ViewHolder object to the convertView
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Show or not the check button and the dividing line (depending on the activity state, Searching or not)
        childViewHolder.checkButton.setVisibility(isSearching() ? View.INVISIBLE : View.VISIBLE);
        // Both are hidden with INVISIBLE rather than GONE, so the row layout keeps its space while
        // searching.
        childViewHolder.divider.setVisibility(isSearching() ? View.INVISIBLE : View.VISIBLE);
        if (!isSearching())
            childViewHolder.iconView.setVisibility(View.GONE);

        // Define title and description
        if (session != null) {

            // Check all sets are defined
            allSetsAreDefined = sessionExerciseDao.allSetsDefined(session.getRowId());

            // Only the newest performance is needed: the sort order carries a LIMIT 1 so the
            // provider returns a single row.
            Uri uri;
            String[] projection;
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = "date COLLATE UNICODE DESC LIMIT 1";

            // Query the latest performance of this session, with its date and duration
            uri = Uri.withAppendedPath(HerculeContract.PerformancesContract.uri, "id_session/" + session.getRowId());
            projection = new String[]{"date", "session_duration"};

            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            // The cursor is closed on both branches before the views are updated, including when
            // it holds no rows.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                String duration, sessionStartedAt;

                duration = FormatUtils.formatDuration(cursor.getInt(cursor.getColumnIndex("session_duration")));
                sessionStartedAt = FormatUtils.formatDate(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
                cursor.close();

                childViewHolder.durationView.setText(context.getString(R.string.start_session_launched_at, sessionStartedAt, duration));
                // The last run is shown only when every set is defined; otherwise the line stays
                // hidden even though its text is set.
                childViewHolder.durationView.setVisibility((allSetsAreDefined) ? View.VISIBLE : View.GONE);
            } else {
                if (cursor != null) cursor.close();
                childViewHolder.durationView.setText("");
                childViewHolder.durationView.setVisibility(View.GONE);
            }

            // While searching, the check button stays unstyled and only the subtitle says whether
            // sets are missing.
            if (isSearching()) {
                if (allSetsAreDefined) {
                    childViewHolder.subtitleView.setText(session.getDescription());
                } else {
                    childViewHolder.subtitleView.setText(R.string.some_or_all_exercises_without_defined_series);
                }

            } else if (allSetsAreDefined) { // All sets of all exercises for this session are defined

                childViewHolder.checkButton.setColorFilter(resources.getColor(R.color.darkGreen));
                childViewHolder.subtitleView.setTextColor(resources.getColor(android.R.color.secondary_text_dark));
                childViewHolder.subtitleView.setText(session.getDescription());

            } else {

                final int defaultRipple = R.color.ripple_material_light;
                childViewHolder.checkButton.setColorFilter(resources.getColor(defaultRipple));
                childViewHolder.subtitleView.setTextColor(resources.getColor(R.color.darkGreen));
                childViewHolder.subtitleView.setText(R.string.some_or_all_exercises_without_defined_series);
            }

            // The subtitle is hidden when it ended up empty, such as a session with an empty
            // description.
            childViewHolder.subtitleView.setVisibility(
                    (TextUtils.isEmpty(childViewHolder.subtitleView.getText())) ? View.GONE : View.VISIBLE);
            childViewHolder.titleView.setText(session.getName());

            // Bind the ID of the session to the check button
            childViewHolder.checkButton.setTag(Long.valueOf(session.getRowId()));
        }

        // Animate the checkButton of the sessions in the expanded group
        if (!isSearching() && groupPosition == expandedGroup && !childViewHolder.expanded) {
            childViewHolder.checkButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_reverse));
            childViewHolder.expanded = true;
        }

        // A reused row's earlier pulse stops before a new one starts
        if (childViewHolder.colorAnim != null) childViewHolder.colorAnim.cancel();
        // Set the color for check button
        if (!isSearching()) {
            if (!AppSettings.getInstance(context).isCheckButtonHighlightDisabled()) {

                // The drawable is mutated so the animated color changes only this button and not
                // other users of the shared drawable state.
                GradientDrawable circle = (GradientDrawable) FormatUtils.loadDrawable(resources, R.drawable.circle_check_button).mutate();
                childViewHolder.checkButton.setBackground(circle);

                // Pulses the circle between the highlight color and white, reversing every second
                // until the row is bound again.
                final ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(),
                        resources.getColor(R.color.check_button_highlight), resources.getColor(R.color.white));
                colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        circle.setColor((int) animation.getAnimatedValue());
                    }
                });
                colorAnim.setRepeatCount(ValueAnimator.INFINITE);
                colorAnim.setRepeatMode(ValueAnimator.REVERSE);
                colorAnim.setDuration(1000);
                colorAnim.start();
                childViewHolder.colorAnim = colorAnim;

            } else {
                childViewHolder.checkButton.setBackground(FormatUtils.loadDrawable(resources, R.drawable.dark_ripple));
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is zero until the loader of that group has delivered its sessions.
        return groups.get(groupPosition).getSessionCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Routine row IDs serve as group IDs, which hasStableIds relies on.
        return groups.get(groupPosition).getId();
    }

    /**
     * Gets a View that displays the given group. This View is the only control that does appear in
     * the list when the group is collapsed.
     *
     * @param groupPosition the position of the group.
     * @param isExpanded    whether the group is expanded or collapsed.
     * @param convertView   the old view to reuse, if possible. You should check that this view is
     *                      non-null and of an appropriate type before using. If it is not possible to
     *                      convert this view to display the correct data, this method can create a new view.
     * @param parent        the parent that this view will eventually be attached to.
     * @return the View corresponding to the group at the specified position.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;

        if (convertView == null) {
            // The group title and count are refreshed on every bind because the count changes once
            // the session loader finishes.
            convertView = inflater.inflate(R.layout.item_group_session_expandable_list, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            groupViewHolder.countView = (TextView) convertView.findViewById(R.id.group_count);
            convertView.setTag(groupViewHolder); // Bind the ViewHolder object to the convertView
        } else
            groupViewHolder = (GroupViewHolder) convertView.getTag();

        groupViewHolder.titleView.setText(groups.get(groupPosition).getName());
        groupViewHolder.countView.setText(String.valueOf(groups.get(groupPosition).getSessionCount())); // Set the number of sessions contained
        // A reused view's earlier animation stops before a new one starts
        if (groupViewHolder.colorAnim != null) groupViewHolder.colorAnim.cancel();
        // Animate the background of the group with ID 2 while its highlight is not disabled
        if (groups.get(groupPosition).getId() == 2 && !AppSettings.getInstance(context).isGroupHighlightDisabled()) {

            GradientDrawable defaultColorDrawable = (GradientDrawable) FormatUtils.loadDrawable(resources, R.drawable.circle_check_button).mutate();
            convertView.setBackground(defaultColorDrawable);

            final int defaultColor = R.color.gray;
            final int animatedColor = R.color.material_deep_teal_200;
            final ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), resources.getColor(animatedColor), resources.getColor(defaultColor));
            colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    defaultColorDrawable.setColor((int) animation.getAnimatedValue());
                }
            });
            colorAnim.setRepeatCount(ValueAnimator.INFINITE);
            colorAnim.setRepeatMode(ValueAnimator.REVERSE);
            colorAnim.setDuration(1000);
            colorAnim.start();
            groupViewHolder.colorAnim = colorAnim;
        } else {
            convertView.setBackground(FormatUtils.loadDrawable(resources, R.drawable.transparent_ripple));
        }
        // Group views are redrawn on every expand or collapse, which is where the adapter learns
        // the expanded state used to animate children.
        setGroupExpanded(groupPosition, isExpanded);

        return convertView;
    }

    /**
     * A null or empty cursor keeps the current groups; otherwise all groups are replaced and each
     * gets its own session loader.
     */
    public void loadGroups(Cursor cursor) {
        Routine routine;
        RoutineWithSessions group;
        int position;

        if (cursor != null && cursor.moveToFirst()) {
            groups.clear();
            groupIds.clear();

            do {
                routine = routineDao.fromCursor(cursor);
                group = new RoutineWithSessions(routine);
                position = cursor.getPosition();
                // Groups are inserted at the cursor position, so list order and loader IDs follow
                // the routine cursor order.
                groups.add(position, group);
                groupIds.put(position, routine.getId());

                // Start one loader per group to load the sessions it contains
                loaderManager.restartLoader(-(position + loaderIdOffset), null, this);
            } while (cursor.moveToNext());
        }
    }

    /**
     * Inline implementation of the ViewHolder pattern, where calls to findViewById() are reduced to
     * a single call.
     */
    private class GroupViewHolder {
        TextView titleView;
        TextView countView;
        ValueAnimator colorAnim;
    }

    /**
     * expanded records whether the shake animation already ran on this recycled view.
     */
    private class ChildViewHolder {
        TextView titleView;
        ImageView iconView;
        TextView subtitleView;
        TextView durationView;
        View divider;
        ImageButton checkButton;
        boolean expanded;
        ValueAnimator colorAnim;
    }

    @Override
    public boolean hasStableIds() {
        // IDs come from routine and session row IDs, so they stay the same across data changes.
        return true;
    }
}
