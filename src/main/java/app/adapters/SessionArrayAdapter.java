package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.norvera.hercule.R;

import app.dialog.ExerciseInfoPanel;
import app.repository.SessionExerciseData;
import app.util.FormatUtils;
import app.util.ImageUtils;

/**
 * Lists the exercises of a session with their details.
 */
public class SessionArrayAdapter extends ArrayAdapter {

    private final Resources resources;

    /*
     * Private attributes
     */
    private LayoutInflater inflater;
    /**
     * The adapter keeps its own list and overrides getCount, so the items given to the
     * ArrayAdapter superclass are not used.
     */
    private ArrayList<SessionExerciseData> items = new ArrayList<SessionExerciseData>();
    private Activity activity;

    /**
     * Display the exercises of a session
     *
     * @param activity The activity showing the list
     */
    public SessionArrayAdapter(Activity activity, int layoutItem) {
        super(activity, layoutItem);

        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.resources = activity.getResources();
    }

    /**
     * Generate the detail line of an exercise
     *
     * @param item the exercise
     * @return the rest times and the rest time at the end of the exercise
     */
    public String formatSubtitle(SessionExerciseData item) {
        // Example: the set rest times, then " | ", then the rest time after the last set, each
        // formatted by FormatUtils.
        return FormatUtils.formatTimes(item.getRestTimesArray()) + " | " + FormatUtils.formatDuration(item.getRestTimeEndOfExercise());
    }

    /**
     * Copies the given elements, so later changes to the caller's list do not reach the adapter
     * until setItems is called again.
     */
    public void setItems(ArrayList<SessionExerciseData> items) {

        this.items.clear();

        for (SessionExerciseData exercise : items) {
            this.items.add(exercise);
        }

        notifyDataSetChanged(); // We don't forget to notify the DataSetObservers
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_exercise_detailed_summary_list, parent, false /*Don't* attach_to_root_at_instantiate !!! */);

            // This code is executed when a convertView for a ListItem doesn't exist in memory
            itemViewHolder = new ItemViewHolder();
            itemViewHolder.titleView = (TextView) convertView.findViewById(R.id.exercise_title);
            itemViewHolder.iconView = (ImageView) convertView.findViewById(R.id.resource_icon);
            itemViewHolder.subtitleView = (TextView) convertView.findViewById(R.id.exercise_summary);
            itemViewHolder.detailView = (TextView) convertView.findViewById(R.id.exercise_detail);
            itemViewHolder.footerView = (TextView) convertView.findViewById(R.id.exercise_footer);
            itemViewHolder.flagView = (ImageView) convertView.findViewById(R.id.flag_image_view);
            itemViewHolder.badgeView = (ImageView) convertView.findViewById(R.id.badge);
            convertView.setTag(itemViewHolder); // Bind the ViewHolder object to the convertView object

        } else { // The convertView already exist, load it from memory

            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }

        // This is code that is executed whether the convertView is newly constructed or loaded from memory
        SessionExerciseData item = items.get(position);

        // Set the badge, if an icon is defined
        int badgeResourceId = FormatUtils.getIconResource(item.getPreviousSetId());
        // -1 means no badge icon exists for the previous set ID, and the badge is then hidden.
        if (badgeResourceId != -1) {
            itemViewHolder.badgeView.setVisibility(View.VISIBLE);
            itemViewHolder.badgeView.setImageDrawable(FormatUtils.loadDrawable(resources, badgeResourceId));
        } else {
            itemViewHolder.badgeView.setVisibility(View.GONE);
        }
        // Set the title, the icon and the subtitle
        itemViewHolder.titleView.setText(item.getName());
        // A timed exercise shows its set count times the countdown; others show their repetitions.
        if (item.isTimed()) {
            itemViewHolder.iconView.setImageDrawable(FormatUtils.loadDrawable(activity.getResources(), R.drawable.ic_timer_black_24dp));
            itemViewHolder.subtitleView.setText(resources.getString(R.string.nb_series) + ": " + String.valueOf(item.getNbSets()) + " x " + FormatUtils.formatDuration(item.getCountdown()));
        } else {
            itemViewHolder.iconView.setImageDrawable(FormatUtils.loadDrawable(activity.getResources(), R.drawable.ic_fitness_center_black_24dp));
            itemViewHolder.subtitleView.setText(FormatUtils.formatSeries(activity, item.getNbReps()));
        }
        itemViewHolder.detailView.setText(formatSubtitle(item));
        itemViewHolder.footerView.setText(FormatUtils.formatValueArray(activity, item.getLoadsArray()));

        // Load the image
        if (ImageUtils.loadImage(activity, itemViewHolder.flagView, resources.getDimensionPixelSize(R.dimen.course_flag_view_width),
                resources.getDimensionPixelSize(R.dimen.course_flag_view_height), item.getImageUri())) {
            // If it has worked
            itemViewHolder.flagView.setVisibility(View.VISIBLE);
        } else {
            // If it hasn't worked
            itemViewHolder.flagView.setVisibility(View.GONE);
        }

        // Adds a OnClickListener
        convertView.setOnClickListener(
                new ExerciseInfoPanel(activity, item.getName(), item.getComment(), item.getImageUri(), R.dimen.exercise_info_image_size)
        );

        return convertView;
    }


    private static class ItemViewHolder {
        private TextView titleView;
        private ImageView iconView;
        private TextView subtitleView;
        private TextView detailView;
        private TextView footerView;
        private ImageView flagView;
        private ImageView badgeView;
    }

}
