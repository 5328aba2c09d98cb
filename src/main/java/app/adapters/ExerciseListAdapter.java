/*
 * Feeds an expandable list of exercises grouped by muscle group. reload walks a cursor whose rows
 * pair a muscle group with an exercise id and builds one MuscleGroupWithExercises per distinct
 * group id, kept in name order. It can also add groups with no exercises from a second query, then
 * notifies the list. The group and child view methods read only that in-memory list and reuse row
 * views through small holder objects, so the cursor is not read after reload returns.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;


import app.repository.Exercise;
import app.repository.ExerciseRepository;
import app.repository.MuscleGroup;
import app.repository.MuscleGroupRepository;
import app.repository.MuscleGroupWithExercises;

import app.util.FormatUtils;
import app.util.ImageUtils;

import com.norvera.hercule.R;
import com.norvera.hercule.database.HerculeContract;

public class ExerciseListAdapter extends CursorTreeAdapterBase {
    private final LoaderManager loaderManager;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Groups in display order, sorted by name through indexFor. There is at most one entry per
     * group id, because reload looks each id up with findGroup before adding.
     */
    private ArrayList<MuscleGroupWithExercises> groups;
    private MuscleGroupRepository groupReader;
    private ExerciseRepository exerciseReader;
    private Resources resources;


    /**
     * Fragment.getLoaderManager is deprecated, hence the suppression; the activity constructor
     * uses LoaderManager.getInstance instead. Both then share init, which builds the list from the
     * cursor.
     */
    @SuppressWarnings("deprecation")
    public ExerciseListAdapter(Fragment fragment, Context context, Cursor cursor, boolean autoRequery) {
        super(autoRequery);
        loaderManager = fragment.getLoaderManager();

        init(context, cursor);
    }

    public ExerciseListAdapter(FragmentActivity activity, Context context, Cursor cursor, boolean autoRequery) {
        super(autoRequery);
        loaderManager = LoaderManager.getInstance(activity);

        init(context, cursor);
    }

    /**
     * Linear scan by group id that returns null when no group with that id is listed yet. reload
     * calls it for every cursor row, so the cost grows with rows times groups.
     */
    private MuscleGroupWithExercises findGroup(long id) {
        for (MuscleGroupWithExercises group : groups) {
            if (group.getId() == id) {
                return group;
            }
        }
        return null;
    }

    /**
     * Finds the insertion index that keeps groups sorted by name. It counts the leading groups
     * whose name is not greater than the new one, so equal names go after existing ones. Example:
     * with Arms and Legs listed, Back gets index 1. The order follows String.compareTo, which is
     * case sensitive.
     */
    private int indexFor(MuscleGroup muscleGroup) {
        String s = muscleGroup.getName();
        int i = 0;
        for (MuscleGroup g : groups) {
            if (s.compareTo(g.getName()) < 0) {
                break;
            }
            ++i;
        }
        return i;
    }

    /**
     * Sets up the readers, the inflater and the empty list that reload depends on, so it must
     * finish before the first reload. It runs that reload itself, with empty groups included.
     */
    private void init(Context context, Cursor cursor) {
        this.context = context;
        this.resources = this.context.getResources();
        this.groupReader = new MuscleGroupRepository(this.context);
        exerciseReader = new ExerciseRepository(this.context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = new ArrayList<>();
        reload(cursor, true);
    }

    @Override
    public Exercise getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getExercise(childPosition);
    }

    public CharSequence[] getGroupNames() {
        final String[] names = new String[groups.size()];
        int i = 0;
        for (MuscleGroupWithExercises g : groups) {
            names[i] = g.getName();
            ++i;
        }
        return names;
    }

    /**
     * A missing exercise is reported with Long.MIN_VALUE instead of an id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Exercise exercise = getChild(groupPosition, childPosition);
        return (exercise != null) ? exercise.getId() : Long.MIN_VALUE;
    }

    /**
     * Inflates a catalog row only when no recycled view is given and caches its subviews in a
     * ChildViewHolder tag, so recycled rows skip findViewById.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        final View view;

        if (convertView == null) {
            holder = new ChildViewHolder();
            view = this.inflater.inflate(R.layout.item_row_catalog_exercise, parent, false);

            holder.title = (TextView) view.findViewById(android.R.id.text1);
            holder.subtitle = (TextView) view.findViewById(android.R.id.text2);
            holder.icon = (ImageView) view.findViewById(R.id.exercise_picture);
            holder.trailingImage = (ImageView) view.findViewById(R.id.icon);
            holder.checkmark = (ImageView) view.findViewById(R.id.item_selected_container);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ChildViewHolder) view.getTag();
        }

        final Exercise child = groups.get(groupPosition).getExercise(childPosition);
        if (child != null) {
            holder.title.setText(child.getName());
            holder.subtitle.setText(child.getDescription());
            // loadPicture's result picks which image shows: the exercise picture when it loaded,
            // otherwise the trailing icon.
            if (ImageUtils.loadPicture(context, holder.icon,
                    resources.getDimensionPixelSize(R.dimen.picture_small_height),
                    resources.getDimensionPixelSize(R.dimen.picture_small_width),
                    child.getPicture())) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.trailingImage.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.trailingImage.setVisibility(View.VISIBLE);
            }
        } else {
            holder.title.setText("?");
            holder.subtitle.setText("?");
            holder.icon.setVisibility(View.GONE);
        }
        // isGroupExpandable comes from the base adapter; when it is false the selection mark is
        // hidden.
        if (!isGroupExpandable()) {
            holder.checkmark.setVisibility(View.GONE);
        }

        // Runs after both branches have set the subtitle, so an empty description hides the line
        // instead of leaving a blank gap.
        holder.subtitle.setVisibility(TextUtils.isEmpty(holder.subtitle.getText())
                ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getExerciseCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Guards the index so that an out-of-range position yields Long.MIN_VALUE rather than an
     * exception.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition < groups.size()
                ? groups.get(groupPosition).getId() : Long.MIN_VALUE;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder holder;
        final View view;

        if (convertView == null) {
            holder = new GroupViewHolder();
            view = inflater.inflate(R.layout.item_row_catalog_group, parent, false);

            holder.title = (TextView) view.findViewById(R.id.title);
            holder.count = (TextView) view.findViewById(R.id.count);
            holder.indicator = (ImageView) view.findViewById(R.id.exercises_set_has_moving_icon);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GroupViewHolder) view.getTag();
        }

        holder.title.setText(groups.get(groupPosition).getName());

        // -1 means there is no icon resource for this group id. The code then tries a generated
        // colour badge and hides the indicator when that is null too.
        int iconResId = FormatUtils.getIconResource(groups.get(groupPosition).getId());

        if (iconResId != -1) {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.indicator.setImageDrawable(FormatUtils.loadDrawable(resources, iconResId));
        } else {
            Drawable img = FormatUtils.makeColorBadge(resources,
                    groups.get(groupPosition).getId());
            if (img != null) {
                holder.indicator.setImageDrawable(img);
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.GONE);
            }
        }

        holder.count.setText(String.valueOf(groups.get(groupPosition).getExerciseCount()));
        return view;
    }

    /**
     * Ids are the group and exercise getId values, not positions, so they stay with their items
     * across reloads.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Rebuilds the whole list. Each cursor row names a muscle group and, in its exercises__id
     * column, an exercise id. Rows with the same group id join one entry, and exercise ids the
     * repository cannot load are skipped. With a null or empty cursor the list ends up empty, and
     * includeEmptyGroups adds nothing, because that step sits inside the non-empty branch.
     */
    public void reload(Cursor cursor, boolean includeEmptyGroups) {
        groups.clear();
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                final MuscleGroup muscleGroup = groupReader.fromCursor(cursor);
                MuscleGroupWithExercises group = findGroup(muscleGroup.getId());
                if (group == null) {
                    group = new MuscleGroupWithExercises(muscleGroup);
                    groups.add(indexFor(muscleGroup), group);
                }

                final Exercise child = exerciseReader.get(cursor.getLong(cursor.getColumnIndex("exercises__id")));
                if (child != null) {
                    group.addExercise(child);
                }
            } while (cursor.moveToNext());

            // Also list the groups that have no exercises
            if (includeEmptyGroups) {
                // Second query over all muscle groups, sorted by name in the database; the
                // in-memory order still comes from indexFor.
                Cursor groupCursor = context.getContentResolver().query(
                        HerculeContract.MuscleGroupsContract.uri, null, null, null,
                        "name COLLATE UNICODE ASC");
                if (groupCursor != null) {
                    if (groupCursor.moveToFirst()) {
                        // The scan runs only when the table has more groups than the list already
                        // holds. Groups already present are skipped through findGroup.
                        if (groupCursor.getCount() > 0 && groupCursor.getCount() > groups.size()) {
                            do {
                                final MuscleGroup muscleGroup = groupReader.get(groupCursor
                                        .getLong(groupCursor
                                                .getColumnIndex("_id")));
                                MuscleGroupWithExercises group = findGroup(muscleGroup.getId());
                                if (group == null) {
                                    group = new MuscleGroupWithExercises(muscleGroup);
                                    groups.add(indexFor(muscleGroup), group);
                                }
                            } while (groupCursor.moveToNext());
                        }
                    }
                    groupCursor.close();
                }
            }
        }

        // Always notifies, also after clearing to an empty list, so the view drops stale rows.
        notifyDataSetChanged();
    }

    private class ChildViewHolder {
        TextView  title;
        TextView  subtitle;
        ImageView icon;
        ImageView trailingImage;
        ImageView checkmark;
    }

    private class GroupViewHolder {
        TextView  title;
        TextView  count;
        ImageView indicator;
    }
}
