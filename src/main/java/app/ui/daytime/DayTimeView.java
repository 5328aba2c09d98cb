/*
 * Compound view that lets the user pick a day from a string array resource and a time from a
 * TimePickerDialog, showing both on buttons. The constructor first inflates the layout and wires
 * the click handlers, then stores the initial day and parsed time and refreshes the labels. Each
 * later pick stores the new value and refreshes the labels again, which also notifies the change
 * listener. Callers read the result as a day index and an integer time.
 */
package app.ui.daytime;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.norvera.hercule.R;

import app.dialog.TitledDialogBuilder;

import app.util.FormatUtils;

public class DayTimeView extends RelativeLayout {
    private Resources resources;

    private Button dayButton;
    private Button timeButton;
    private ImageButton closeButton;

    /**
     * Index into the string array; a value past its end is displayed as the first entry but still
     * returned unchanged by getDay.
     */
    private int dayIndex = 0;
    /**
     * These defaults are parsed from "1100" the same way the constructor parses time, and
     * the constructor always replaces them.
     */
    private int hour = FormatUtils.parseHours("1100");
    private int minute = FormatUtils.parseMinutes("1100");

    private DayTimeView.OnChangeListener changeListener;
    public interface OnChangeListener {
        void onChanged();
    }

    public DayTimeView(Context context, int day, String time) {
        super(context);
        // Must run first, because updateLabels below uses the resources and buttons that this
        // method assigns.
        initView(context);

        dayIndex = day;
        hour = FormatUtils.parseHours(time);
        minute = FormatUtils.parseMinutes(time);
        updateLabels();
    }

    private void initView(final Context context) {
        resources = context.getResources();

        View view = View.inflate(context, 2131558703, null);
        dayButton = view.findViewById(R.id.day);
        timeButton = view.findViewById(R.id.time);
        closeButton = view.findViewById(R.id.close);

        dayButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                        context,
                        android.R.layout.select_dialog_item,
                        resources.getStringArray(2130903043));

                TitledDialogBuilder builder = new TitledDialogBuilder(context);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row of an adapter built from the same array, so it
                        // indexes that array.
                        dayIndex = which;
                        updateLabels();
                    }
                });

                builder.setTitle(2131952709);
                builder.setNegativeButton(2131952081, null);
                builder.show();
            }
        });

        timeButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                // The picker opens at the current hour and minute in 24-hour mode; cancelling it
                // leaves both values unchanged.
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                        hour = hourOfDay;
                        minute = minuteOfHour;
                        updateLabels();
                    }
                }, hour, minute,
                true
                ).show();
            }
        });

        addView(view);
        // Clears the top and bottom padding of the inflated view and keeps its side padding.
        view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
    }

    private void updateLabels() {
        if (dayIndex < resources.getStringArray(2130903043).length) {
            dayButton.setText(resources.getStringArray(2130903043)[dayIndex]);
        } else {
            dayButton.setText(resources.getStringArray(2130903043)[0]);
        }

        String time = FormatUtils.combineTime(hour, minute);
        timeButton.setText(FormatUtils.formatTime(time));

        // Not reached from the constructor's call, since no listener can be set before
        // construction ends.
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    /**
     * Parses the combined hour and minute text as an integer; Integer.valueOf throws
     * NumberFormatException if that text is not numeric.
     */
    public int getDatabaseTime() {
        return Integer.valueOf(FormatUtils.combineTime(hour, minute));
    }

    public int getDay() {
        return dayIndex;
    }

    public void setCloseVisible(boolean visible) {
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }
}
