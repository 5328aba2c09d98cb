package app.adapters;

import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

/**
 * Base of the expandable lists of the main screen's pages, with the choice mode of the list
 * showing them.
 */
public abstract class CursorTreeAdapterBase extends BaseExpandableListAdapter {
    private int choiceMode = AbsListView.CHOICE_MODE_NONE;
    private boolean searching = false;
    private boolean groupExpandable = true;

    public CursorTreeAdapterBase(boolean autoRequery) {
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    public boolean isChoiceModeEnabled() {
        return choiceMode == AbsListView.CHOICE_MODE_MULTIPLE;
    }

    public boolean isSearching() {
        return searching;
    }

    public boolean isGroupExpandable() {
        return groupExpandable;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
