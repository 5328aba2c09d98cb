/*
 * Fills each row of a list of performed sessions from a cursor, showing the date, weekday, time,
 * session name, note and routine name. newView only inflates the row layout, while bindView looks
 * up its views and fills them from the current cursor row. The routine name is fetched through
 * RoutineDao once per bound row. Whether the flag icon shows depends on the ListView's choice mode
 * at bind time.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.norvera.hercule.R;

import app.repository.RoutineDao;

public class SessionCursorAdapter extends CursorAdapter {

    /*
     * Private attributes
     */
    private final LayoutInflater inflater;
    private final RoutineDao routineDao;
    private final ListView listView;

    /*
     * Constructors
     */

    public SessionCursorAdapter(Context context, Cursor c, ListView listView) {
        // With autoRequery false, CursorAdapter does not requery the cursor when its data changes,
        // so fresh rows must come in as a new cursor.
        super(context, c, false);

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.routineDao = new RoutineDao(context);
        this.listView = listView;
    }

    /**
     * The mode is read from the ListView on every call, so a change of choice mode after
     * construction applies to rows bound later.
     */
    private boolean isMultipleChoice() {
        return listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;
    }

    /**
     * getColumnIndex returns -1 for a missing column, and the lint warning about that is
     * suppressed. The cursor must therefore project date, id_session, name, description and
     * id_sessions_group.
     */
    @Override @SuppressLint("Range")
    public void bindView(View convertView, Context context,
                         final Cursor cursor)
    {
        TextView sessionTitle, dateTitle, daySummary, timeSummary, sessionsGroupSummary;
        TextView noteSummary;
        ImageView flag;
        Calendar cal;
        Date date;
        Locale locale;

        locale = context.getResources().getConfiguration().locale;

        sessionTitle = (TextView) convertView.findViewById(R.id.session_title);
        noteSummary = (TextView) convertView.findViewById(R.id.note_summary);
        dateTitle = (TextView) convertView.findViewById(R.id.date_title);
        daySummary = (TextView) convertView.findViewById(R.id.day_summary);
        timeSummary = (TextView) convertView.findViewById(R.id.time_summary);
        sessionsGroupSummary = (TextView) convertView.findViewById(R.id.routine_summary);
        flag = (ImageView) convertView.findViewById(R.id.icon);

        // Set the date
        cal = Calendar.getInstance();
        // The date column holds epoch milliseconds, the unit Date(long) expects.
        date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
        cal.setTime(date);
        dateTitle.setTag(Long.valueOf(date.getTime())); // Keep the raw date as a long
        dateTitle.setText(DateFormat.getDateInstance(DateFormat.SHORT, locale).format(date));

        // Set the day summary
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", locale);
        String dayOfWeek = sdf.format(date);
        // Only the first character is upper-cased, so a locale that writes weekdays in lower case,
        // such as "lundi", shows "Lundi".
        dayOfWeek = Character.toUpperCase(dayOfWeek.charAt(0)) + dayOfWeek.substring(1); // Capitalize the first letter of the day
        daySummary.setText(dayOfWeek);

        // Set the time
        SimpleDateFormat hourInString = new SimpleDateFormat("HH:mm", locale);
        // HH gives a 24-hour clock, so 6:05 pm shows as 18:05.
        timeSummary.setText(hourInString.format(date));

        // Set the session title, its description and the title of its routine
        sessionTitle.setTag(Long.valueOf(cursor.getLong(cursor.getColumnIndex("id_session"))));
        sessionTitle.setText(cursor.getString(cursor.getColumnIndex("name")));
        noteSummary.setText(cursor.getString(cursor.getColumnIndex("description")));
        sessionsGroupSummary.setText(routineDao.getRoutine(cursor.getLong(cursor.getColumnIndex("id_sessions_group"))).getName());

        // The flag icon is shown in multiple choice mode only, also on a recycled view.
        flag.setVisibility(this.isMultipleChoice() ? ImageView.VISIBLE : ImageView.GONE);

        // Hide the 'subtitle' TextView if it is empty
        noteSummary.setVisibility(
                (TextUtils.isEmpty(noteSummary.getText())) ? View.GONE : View.VISIBLE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View convertView = inflater.inflate(R.layout.item_performances_list, parent, false);

        // This tag records the choice mode when the view is created, but bindView decides the
        // flag's visibility from the list's current mode instead.
        convertView.setTag(isMultipleChoice()); // Indicate if this ListView is in Multiple Choice mode or not

        return convertView;
    }
}
