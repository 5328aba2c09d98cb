package com.norvera.hercule.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import app.adapters.CursorTreeAdapterBase;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.repository.MuscleGroupWithExercises;

import app.util.FormatUtils;

/**
 * Layout that display an {@link ExpandableListView} but with advanced management of selection of
 * items<br>
 * By default, {@link ExpandableListView} are not able to handle choice mode when items are editable
 * via alert dialog. This {@link ExpandableListView} is designed to do that, it keeps in memory the
 * checked items even if they are hidden by groups collapsing actions.
 */
public class CustomExpandableListView extends ExpandableListView implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {

    /**
     * The adapter, which also holds the choice mode
     */
    CursorTreeAdapterBase adapter;

    /**
     * The {@link OnChildClickListener listeners} added by the client
     */
    Set<OnChildClickListener> childClickListeners;

    /**
     * Store the IDs of the checked exercises.<br>
     * This {@link Set} doesn't perform duplicate entries.
     */
    private Set<Long> checkedIds;

    /**
     * Default constructor. Leave {@link android.content.res.TypedArray TypedArray} arrangements to
     * the XML resource.
     *
     * @param context The Context the view is running in, through which it can access the current
     *                theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    /**
     * Initialize required variables and listeners.
     */
    private void init() {
        childClickListeners = new HashSet<>();
        checkedIds = new HashSet<>();
        super.setOnChildClickListener(this);
        super.setOnGroupExpandListener(this);
        super.setOnGroupCollapseListener(this);
    }

    /**
     * Apply the choice mode of the {@link ExpandableListView view} to {@link #adapter}.<br>
     * The choices are cleared unless the mode is {@link ExpandableListView#CHOICE_MODE_MULTIPLE}.
     *
     * @param choiceMode the current choice mode to apply
     */
    private void applyChoiceMode(int choiceMode) {
        if (adapter != null) adapter.setChoiceMode(choiceMode);
        // Checked ids are kept only in multiple choice mode; any other mode clears them.
        if (choiceMode != ExpandableListView.CHOICE_MODE_MULTIPLE) clearChoices();
    }

    /**
     * Simulate a {@link ExpandableListView#CHOICE_MODE_MULTIPLE} choice mode behaviour by reselect
     * the {@link #checkedIds} in the current {@link ExpandableListView view}.
     */
    private void restoreCheckedItems() {
        // The adapter must already be set; the expand and collapse callbacks call this, and they
        // only fire once groups exist.
        int groupCount = adapter.getGroupCount();

        // clear all to begin
        super.clearChoices();

        for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {

            // If a group is expanded, check if one of its child as to be selected
            if (this.isGroupExpanded(groupPosition)) {

                // Count child
                int childrenCount = adapter.getChildrenCount(groupPosition);

                // For each item of the group
                for (int childPosition = 0; childPosition < childrenCount; childPosition++) {

                    // Get the ID of each child
                    long id = adapter.getChildId(groupPosition, childPosition);

                    // Select checked items
                    if (checkedIds.contains(id))
                        setItemChecked(this.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)), true);
                }
            }
        }
    }

    //
    // "Class custom" Getter/Setter
    //

    /**
     * Expand all groups that have selected children and collapse the others
     */
    public void expandGroupsWithChecked() {
        boolean hasActiveItem;
        int grpCount = adapter.getGroupCount();
        MuscleGroupWithExercises muscleGroup;
        for (int grpPosition = 0; grpPosition < grpCount; grpPosition++) {
            hasActiveItem = false;
            muscleGroup = (MuscleGroupWithExercises) this.adapter.getGroup(grpPosition);
            for (int childPosition = 0; childPosition < muscleGroup.getExerciseCount(); childPosition++) {
                // The groups must be MuscleGroupWithExercises, otherwise the cast above fails.
                if (FormatUtils.contains(getCheckedItemIds(), muscleGroup.getExercise(childPosition).getId())) {
                    hasActiveItem = true;
                    break;
                }
            }
            if (hasActiveItem) this.expandGroup(grpPosition);
            else this.collapseGroup(grpPosition);
        }
    }

    /**
     * Only one group can be expanded at a time:<br>Collapse all groups and expand the one that match
     * to <code>groupID</code> in parameters
     *
     * @param groupID the ID of the muscle group to expand
     * @return true if the specified group has been expanded, otherwise return false
     */
    public boolean expandGroupById(long groupID) {
        int matchPosition = -1;
        for (int i = 0; i < this.adapter.getGroupCount(); i++)
            if (this.adapter.getGroupId(i) != groupID) this.collapseGroup(i);
            else {
                this.expandGroup(i);
                matchPosition = i;
            }
        // With no matching id, matchPosition stays -1 and the result depends on
        // isGroupExpanded(-1).
        return this.isGroupExpanded(matchPosition);
    }

    /**
     * Checks whether at least one group is expanded
     *
     * @return true if an expanded group was found, otherwise return false
     */
    public boolean hasExpandedGroup() {
        if (this.adapter != null) {
            int count = this.adapter.getGroupCount();
            for (int i = 0; i < count; i++) if (this.isGroupExpanded(i)) return true;
        }
        return false;
    }

    //
    // Override methods
    //

    @Override
    public void clearChoices() {
        // checkedIds can be null here because ListView's constructor may call clearChoices before
        // init runs.
        if (this.checkedIds != null) checkedIds.clear();
        super.clearChoices();
        // The adapter is redrawn so rows that show check state forget the cleared selection.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public boolean isChoiceModeEnabled() {
        return this.adapter.isChoiceModeEnabled();
    }

    @Override
    public long[] getCheckedItemIds() {
        // The order of the ids follows the HashSet iteration order, not the list order.
        long[] array = new long[checkedIds.size()];
        Iterator<Long> iterator = checkedIds.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            array[i] = iterator.next();
            i++;
        }
        return array;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Toggle the checked state of the clicked child
        if (isChoiceModeEnabled()) {
            int listPosition = this.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
            // Toggling is decided by the remembered id set, not by the list's own checked state,
            // so it stays right after collapse and expand.
            if (checkedIds.contains(id)) setItemChecked(listPosition, false);
            else setItemChecked(listPosition, true);
        }
        for (OnChildClickListener listener : childClickListeners) listener.onChildClick(parent, v, groupPosition, childPosition, id);
        // Returning false lets the list's default click handling continue after the listeners run.
        return false;
    }

    @Override
    public void onGroupCollapse(int position) {
        this.restoreCheckedItems();
    }

    @Override
    public void onGroupExpand(int position) {
        this.restoreCheckedItems();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Only a CursorTreeAdapterBase may be set; any other adapter fails this cast.
        this.adapter = (CursorTreeAdapterBase) adapter;
        applyChoiceMode(this.getChoiceMode());
    }

    public void setCheckedItemsIds(long[] checkedItemIDs) {
        if (this.checkedIds != null) {
            checkedIds.clear();
            // A null array throws here. The list is not re-checked until the next expand or
            // collapse.
            for (long checkedItemID : checkedItemIDs) checkedIds.add(checkedItemID);
        }
    }

    @Override
    public void setChoiceMode(int choiceMode) {
        super.setChoiceMode(choiceMode);
        applyChoiceMode(choiceMode);
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        // Calls made while choice mode is off are dropped, and the list check state is not changed
        // either.
        if (isChoiceModeEnabled()) {
            long packedPosition = this.getExpandableListPosition(position);
            int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
            int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
            long itemId = this.adapter.getChildId(groupPosition, childPosition);

            // Remember the selection state by child ID, so it survives group collapsing
            if (value) checkedIds.add(itemId);
            else checkedIds.remove(itemId);

            super.setItemChecked(position, value);
        }
    }

    @Override
    public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
        // Listeners are added to a set instead of replacing the previous one, and null is ignored;
        // there is no way to remove one.
        if (onChildClickListener != null) this.childClickListeners.add(onChildClickListener);
    }

}
