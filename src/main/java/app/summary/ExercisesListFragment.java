package app.summary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapters.ExerciseListAdapter;
import app.base.BaseListFragment;
import app.dialog.ConfirmDialogFragment;
import app.dialog.TitledDialogBuilder;
import app.listeners.RefreshListener;
import app.repository.Exercise;
import app.repository.ExerciseRepository;
import app.repository.MuscleGroup;
import app.repository.MuscleGroupRepository;
import app.repository.SessionExerciseDao;
import app.util.FormatUtils;

import com.google.android.material.snackbar.Snackbar;
import com.norvera.hercule.AddOrEditExerciseToListActivity;
import com.norvera.hercule.R;
import com.norvera.hercule.customviews.CustomExpandableListView;
import com.norvera.hercule.database.HerculeLoaders;

import java.util.ArrayList;

/**
 * Contains the list of exercises in the database.
 * 包含数据库中的练习列表。
 */
public class ExercisesListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ActionMode.Callback, AdapterView.OnItemLongClickListener, RefreshListener,
        ExpandableListView.OnChildClickListener{

    /**
     * Request codes separate the two activity results handled in onActivityResult.
     */
    private static final int REQUEST_ADD_NEW_EXERCISES = 0;
    private static final int REQUEST_EDIT_EXERCISE = 1;

    /**
     * The filter of exercises
     * 练习的过滤器
     */
    private String filter;

    private ActionMode actionMode = null;

    private SessionExerciseDao sessionExerciseDao;
    private ExerciseRepository exerciseRepository;
    private MuscleGroupRepository muscleGroupRepository;
    private CustomExpandableListView listView;
    private ExerciseListAdapter adapter;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Set while the search loader is running, so rapid text changes do not restart it again and
     * again.
     */
    private boolean loading;
    /**
     * The filter of the running search load.
     */
    private String loadingFilter;
    /**
     * Set when the filter is cleared, so the next load re-expands the groups holding checked
     * items.
     */
    private boolean expandCheckedOnLoad;

    // Tag for confirmDialog
    //确认对话框的标签
    private static String dialogTag = "RemoveAutomaticallyExercisesFromSessionsDialog";

    /**
     * Clear filter if any
     * 清除过滤器（如果有）
     */
    private void clearFilter() {
        if (filter != null) {
            // Only acts when a filter is set, so clearing an empty query causes no reload.
            expandCheckedOnLoad = true;
            applyFilter(null);
        }
    }

    /**
     * Commits the pending exercise deletions.
     * 提交待处理的练习删除。
     */
    private void commitExerciseDeletions() {
        // Deletions are queued by delete() in onActionItemClicked and only applied here.
        exerciseRepository.commit();
    }

    /**
     * Expand all groups.
     * 展开所有组。
     */
    private void expandAll() {
        for (int i = 0; i < listView.getExpandableListAdapter().getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Collapses an expandable list.
     * 折叠可扩展列表。
     */
    public void collapseAll() {
        for (int i = 0; i < listView.getExpandableListAdapter().getGroupCount(); i++) {
            listView.collapseGroup(i);
        }
    }

    /**
     * Asks for confirmation, then deletes the group with the given ID.
     * 确认后通过ID删除组。
     */
    public void confirmDelete(final long groupId) {

        // Create dialog and set his titles
        //创建对话框并设置标题
        TitledDialogBuilder dialog = new TitledDialogBuilder(context);

        dialog.setTitle(R.string.delete_session_group_title);
        // The message always names group 1, not the group being deleted.
        dialog.setMessage(getString(R.string.delete_session_group_message, muscleGroupRepository.get(1).getName()));
        dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                muscleGroupRepository.delete(groupId);
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Delegates to the list view's hasExpandedGroup().
     */
    public boolean hasExpandedGroup() {
        return listView.hasExpandedGroup();
    }

    /**
     * Show dialog for select items to move.
     * 显示要移动项目的选择对话框。
     */
    private void showMoveToGroupDialog() {
        // Create and show dialog
        //创建并显示对话框
        TitledDialogBuilder dialog = new TitledDialogBuilder(context);
        // -1 means no item is preselected in the single-choice list.
        dialog.setSingleChoiceItems(adapter.getGroupNames(), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped position maps to a group ID through the adapter, so the names and IDs
                // must be in the same order.
                final long groupId = adapter.getGroupId(which);
                final long[] checkedItems = listView.getCheckedItemIds();
                // Change select items group
                //更改所选项目组
                for (long id : checkedItems) {
                    final Exercise item = exerciseRepository.get(id);
                    item.setMuscleGroupId(groupId);
                    exerciseRepository.update(item);
                }
                // Ending action mode clears the selection after every checked exercise has moved.
                actionMode.finish();
                dialog.dismiss();
            }
        });
        dialog.setTitle(R.string.move_to_other_group);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }


    /**
     * Apply the filter to the exercise list.
     * @param filter The filter to apply.
     */
    private void applyFilter(final String filter) {
        // The new filter is stored even while a load runs; onCreateLoader reads this field, and a
        // filter set mid-load is loaded once that load has finished.
        this.filter = filter;
        if (!this.loading) {
            this.loading = true;
            this.loadingFilter = filter;
            // Restart rather than init so onCreateLoader is called again with the new filter.
            getLoaderManager().restartLoader(1, null, this);
        }
    }


    /**
     * Shows the number of selected items in the action bar.
     * 在操作栏中显示选定项目的数量。
     */
    private void updateSelectionTitle(int itemsNumber) {
        actionMode.setTitle(getResources().getString(R.string.action_mode_exercise_title, itemsNumber));
    }


    /**
     * Finishes the action mode if any.
     * 结束操作模式（如果有）。
     */
    @Override
    public void onSelectionCleared() {
        if(actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Called when an action item is clicked.
     * 单击操作项时调用。
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        final int id = menuItem.getItemId();

        switch(id) {
            case R.id.action_remove_exercises:
            {
                // A new repository is made here, so only deletions queued in this pass are
                // committed later.
                exerciseRepository = new ExerciseRepository(getActivity());
                final long[] ids = listView.getCheckedItemIds();
                boolean deleteImpossible = false;
                for (long itemsId : ids) {
                    // Any used exercise triggers the confirm dialog, but every checked exercise is
                    // still queued for deletion.
                    if (sessionExerciseDao.isExerciseUsed(itemsId)) {
                        deleteImpossible = true;
                    }

                    exerciseRepository.delete(itemsId);
                }

                // Some exercises are used: show confirm dialog
                //部分练习正在使用 显示确认对话框
                if (deleteImpossible) {
                    ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
                    // With used exercises, committing and ending action mode are left to the
                    // dialog, through finishSelection.
                    confirmDialog.show(getFragmentManager(), dialogTag);
                } else {
                    commitExerciseDeletions();
                    // Nothing is in use, so the deletions are applied at once.
                    mode.finish();
                }
                return true;
            }

            case R.id.action_move_group: {
                showMoveToGroupDialog();
                // Breaks to return false, unlike the delete case, which returns true.
                break;
            }


        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (CustomExpandableListView) getListView();
        listView.setOnItemLongClickListener(this);
        listView.setOnChildClickListener(this);

        adapter = new ExerciseListAdapter(this, getActivity(), null, false);
        listView.setAdapter(adapter);

        getLoaderManager().initLoader(1, null, this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 means no feedback; cancelled results and unknown codes leave it unchanged.
        int feedback = -1;

        switch(requestCode) {
            // Feedback from add new exercise activity
            //添加新练习活动的反馈
            case REQUEST_ADD_NEW_EXERCISES:

                switch (resultCode) {
                    // User has pressed validation button
                    //用户已按下验证按钮
                    case Activity.RESULT_OK:
                        feedback = R.string.feedback_new_exercise_created_message;
                        break;
                    // User has deleted Exercise
                    case 2:
                        feedback = R.string.feedback_exercise_creation_deleted_message;
                        break;

                    // User has canceled activity
                    //用户已取消活动
                    case Activity.RESULT_CANCELED: break;

                }

                break;
            // Feedback from view/edit exercise activity edit exercise
            //来自view / edit exercise活动的反馈编辑练习
            case REQUEST_EDIT_EXERCISE:

                switch(resultCode) {
                    // User has pressed validation button
                    //用户已按下验证按钮
                    case Activity.RESULT_OK: feedback = R.string.feedback_exercise_modified_message; break;
                    // User has deleted Exercise
                    case 2: feedback = R.string.feedback_exercise_deleted_message ; break;
                    // User has canceled activity
                        case Activity.RESULT_CANCELED: break;
                }
        }

        // Feedback has defined by resultCode. Show it
        //反馈已由resultCode定义。 展示它
        if(feedback != -1) {
            // The message is shown only when a result mapped to a feedback string.
            Snackbar.make(listView, feedback, Snackbar.LENGTH_SHORT).show();
        }
    }


    /**
     * Opens the clicked exercise for editing, or updates the selection in multiple choice mode.
     * 打开所单击的练习进行编辑，或在多选模式下更新选择。
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        int choiceMode = listView.getChoiceMode();

        switch(choiceMode) {
            // None items are selected. Edit the pushed item
            //未选择任何项目。 编辑推送的项目
            case ListView.CHOICE_MODE_NONE:
                final Intent intent = new Intent(getActivity(), AddOrEditExerciseToListActivity.class);
                // The exercise ID is passed under BaseColumns._ID so the edit activity can load
                // it.
                intent.putExtra(BaseColumns._ID, id);
                startActivityForResult(intent, REQUEST_EDIT_EXERCISE);
                break;


            case ListView.CHOICE_MODE_MULTIPLE:
                final int checked = listView.getCheckedItemIds().length;
                if (checked > 0) {
                    updateSelectionTitle(checked);
                } else {
                    // The last unchecked item ends action mode rather than showing zero.
                    actionMode.finish();
                }
                break;

        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


        context = getActivity();
        // The context and inflater are kept from the activity for the dialogs built later.
        inflater = getActivity().getLayoutInflater();
        sessionExerciseDao = new SessionExerciseDao(context);
        exerciseRepository = new ExerciseRepository(context);
        muscleGroupRepository = new MuscleGroupRepository(context);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_action_mode_multiple, menu);

        // Show selection checkboxes on each item
        //在每个项目上显示选择复选框
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return true;
    }

    /**
     * Called when a new Loader needs to be created.
     * 创建新的加载器时调用。
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch(id) {
            // The filter field is read when the loader is created; null means no filter.
            case 1: return HerculeLoaders.createExerciseSearchLoader(context, filter);
            default: return null;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        if(searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // An empty query clears the filter instead of searching for an empty string.
                    if(newText.length() == 0) {
                        clearFilter();
                    } else {
                        applyFilter(newText);
                    }
                    return true;
                }
            });
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_exercise_list, container, false);
        v.setFocusableInTouchMode(true);

        return v;
    }


    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        // Resetting the choice mode also clears the checked items.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    }


    public void onFabClicked(View view) {
        final Intent intent = new Intent(getActivity(), AddOrEditExerciseToListActivity.class);
        startActivityForResult(intent, REQUEST_ADD_NEW_EXERCISES);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Flat list positions must be converted to packed positions to tell groups from children.
        final long packedPosition = listView.getExpandableListPosition(position);

        // A long click on a child starts multi-selection; a long click on a group opens its edit
        // and delete options.
        if (ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            if (actionMode == null) {
                // Start the CAB using the ActionMode.Callback defined below
                //使用下面定义的ActionMode.Callback启动CAB
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                actionMode = activity.startSupportActionMode(this);

                // Check item
                //检查项目
                listView.setItemChecked(position, true);

                // Set the CAB title according to list selection
                //根据列表选择设置CAB标题
                updateSelectionTitle(listView.getCheckedItemIds().length);
            }
        } else if(ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            final int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
            final long groupId = adapter.getGroupId(groupPosition);

            final TitledDialogBuilder dialog = new TitledDialogBuilder(context);
            final View content = inflater.inflate(R.layout.readiness_dimmable_dialog, null);
            dialog.setView(content);
            final AlertDialog alertDialog = dialog.create();

            // This local list shadows the field and shows only the dialog options.
            ListView listView = (ListView) content.findViewById(R.id.lv);
            ArrayList<String> options = new ArrayList<>();
            options.add(0, context.getString(R.string.edit));

            // The group with ID 1 cannot be deleted
            if(groupId != 1L) {
                // The delete option is always at position 1, which the click handler below relies
                // on.
                options.add(1, context.getString(R.string.delete));
            }
            ArrayAdapter<String> optionsListAdapter = new ArrayAdapter<>(
                    context,
                    android.R.layout.simple_list_item_1,
                    options
            );

            listView.setAdapter(optionsListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                    switch(pos) {
                        case 0:
                            alertDialog.dismiss();
                            showRenameDialog(groupId); break;
                        case 1:
                            alertDialog.dismiss();
                            confirmDelete(groupId); break;
                    }
                }
            });
            alertDialog.show();
        }

        return true;
    }


    /**
     * Called when a loader is reset; nothing to release here.
     * @param loader The Loader that is being reset
     */
    @Override
    public void onLoaderReset (Loader<Cursor> loader) {

    }

    /**
     * Called each time before showing action mode.
     * Can be implemented to change the menu items.
     * 每次之前调用显示操作模式。
     * 可以实现更改菜单项
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    public void refresh() {

    }

    /**
     * Commits pending deletions and finishes the action mode.
     * 提交待处理的删除并结束操作模式。
     */
    public void finishSelection() {
        commitExerciseDeletions();
        actionMode.finish();
    }


    /**
     * Called when a previously created loader has finished its load.
     * @param loader The Loader that has finished.
     * @param cursor The data generated by the Loader.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final int loaderId = loader.getId();

        if(loaderId == 1) {
            // The second argument is true only when no filter is set.
            adapter.reload(cursor, filter == null);
            if (filter != null) {
                // Filtered results are fully expanded so every match is visible.
                expandAll();
            }
            if (expandCheckedOnLoad) {
                expandCheckedOnLoad = false;
                listView.expandGroupsWithChecked();
            }
            // Cleared last so a filter change during the load can restart the loader again.
            loading = false;
            if (!TextUtils.equals(filter, loadingFilter)) applyFilter(filter);
        }
    }

    /**
     * Shows the dialog for renaming the group.
     * 显示重命名组的对话框。
     */
    public void showRenameDialog(final long groupId) {
        final TitledDialogBuilder dialog = new TitledDialogBuilder(context);
        View content = inflater.inflate(R.layout.group_name_dialog, null);
        dialog.setView(content);
        dialog.setTitle(R.string.edit_session_group_title);

        final MuscleGroup group = muscleGroupRepository.get(groupId);
        final EditText nameInput = (EditText) content.findViewById(R.id.name);
        nameInput.setText(group.getName());

        dialog.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                 String groupName = nameInput.getText().toString();
                // The name is set on the object even when empty, but only a non-empty name is
                // saved.
                group.setName(groupName);
                if(groupName.length() > 0) {
                    muscleGroupRepository.update(group);
                }
                FormatUtils.hideKeyboard(getActivity(), nameInput);
            }
        });

        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FormatUtils.hideKeyboard(getActivity(), nameInput);
            }
        });
        final AlertDialog alert = dialog.create();
        alert.show();
        // The keyboard is shown with a delay so the dialog is displayed first.
        FormatUtils.showKeyboardDelayed(getActivity(), nameInput);
    }
}
