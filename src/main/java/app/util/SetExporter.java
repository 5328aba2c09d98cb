/*
 * Builds a plain-text summary of a list of exercise rows for sharing, with one newline-separated
 * line per value. The constructor reads the include-notes flag from the default shared preferences
 * once. buildExportText then writes a header taken from the first row, followed by one block per
 * row: optional superset label and name, the target, the loads, the per-set rest times and the
 * end-of-exercise rest. Superset labels are numbered in the order their ids first appear in the
 * list. getMimeType reports the type that matches this text.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvera.hercule.R;
import app.repository.SessionExerciseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Exports exercise data as plain text
 */
public class SetExporter {
    private final String separator = "\n";
    private final Context context;

    private boolean includeNotes;
    private final SharedPreferences prefs;

    /**
     * Reads from the preferences whether notes are included in the export
     */
    public SetExporter(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is read only here, so changing the preference affects only exporters created
        // afterwards; it defaults to false when the key is absent.
        includeNotes = prefs.getBoolean(
                context.getResources().getString(R.string.key_export_notes), false);
    }


    public String buildExportText(ArrayList<SessionExerciseData> data) {
        // A null list gives an empty string, and so does an empty list, because neither the header
        // nor the loop appends anything.
        if(data == null) return "";
        StringBuilder string = new StringBuilder();

        if(data.size() > 0){
            // Display title and description of the first row
            string.append(data.get(0).getTip());
            string.append(separator);
            // Only the first row supplies the header, and its instruction line is skipped when it
            // is null or empty.
            String setDescription = data.get(0).getInstruction();
            if(setDescription != null && setDescription.length() > 0) {
                string.append(data.get(0).getInstruction());
                string.append(separator);
            }
        }
        int supersetPosition = 1;
        // Maps each superset id to a 1-based display number in order of first appearance: for ids
        // 7, 3, 7, the map becomes 7→1 and then 3→2, so the labels read #1, #2, #1.
        Map<Integer, Integer> supersets = new HashMap<>();

        for(SessionExerciseData value : data) {
            // Name
            string.append(separator);
            // We add the name of the superset if the superset is defined
            if(value.isInSuperset()){
                int supersetId = value.getSupersetId();
                if(!supersets.containsKey(supersetId)) {
                    supersets.put(supersetId, supersetPosition);
                    supersetPosition++;
                }
                string.append("(");
                string.append(context.getString(R.string.superset));
                string.append(" #").append(supersets.get(supersetId));
                string.append(") ");
            }
            string.append(value.getName());
            // We display the previous notes only if needed
            String previousNotes = value.getComment();
            // Notes are appended only when the preference is on and the comment is non-empty after
            // trimming, e.g. "  slow  " becomes " (slow)".
            if (previousNotes != null && includeNotes) {
                previousNotes = previousNotes.trim();
                if (previousNotes.length() > 0) {
                    string.append(" (").append(previousNotes).append(")");
                }
            }
            string.append(separator);
            // Target
            if (value.isTimed()) {
                string.append(context.getString(R.string.routine_editor_field_rest_time));
                string.append(" ").append(FormatUtils.formatDuration(value.getCountdown()));
                string.append(separator);
                string.append(context.getString(R.string.repeat_n_times));
                string.append(separator);
                // When isSuperset() is true, the repeat count is replaced by the
                // as-many-times-as-possible text instead of getNbSets().
                string.append(value.isSuperset() ? context.getString(R.string.as_many_times_as_possible) : String.valueOf(value.getNbSets()));
                string.append(separator);
            } else {
                string.append(context.getString(R.string.routine_editor_field_repetitions));
                string.append(separator);
                string.append(value.getRepsText(context));
                string.append(separator);
            }
            // Load
            string.append(context.getString(R.string.routine_editor_field_loads));
            string.append(separator);
            string.append(FormatUtils.formatDashedValues(context, value.getLoads()));
            string.append(separator);
            // Rest
            string.append(context.getString(R.string.rest_time_timelistener_title));
            string.append(separator);
            // The per-set rest times come first, then the end-of-exercise rest under the
            // if-necessary label.
            string.append(FormatUtils.formatTimes(value.getRestTimesArray()));
            string.append(separator);
            string.append(context.getString(R.string.if_necessary));
            string.append(separator);
            string.append(FormatUtils.formatDuration(value.getRestTimeEndOfExercise()));
            string.append(separator);
        }
        return string.toString();
    }

    /**
     * This matches the plain text built by buildExportText.
     */
    public String getMimeType() {
        return "text/plain";
    }

}
