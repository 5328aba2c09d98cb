/*
 * Binds each body composition cursor row into a list row. The base adapter first fills the views
 * mapped by from/to. The first text view then gets one formatted label that combines the entry's
 * date, its weight with unit, its body fat with unit and the metric label string.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.norvera.hercule.R;

import app.repository.BodyComposition;

import app.util.FormatUtils;

public class BodyCompositionAdapter extends SimpleCursorAdapter {
    /**
     * Cursor adapter whose rows show a body composition entry.
     */
    public BodyCompositionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // This runs after super.bindView, so the label replaces whatever the from/to mapping put
        // into text1.
        final TextView title           = view.findViewById(android.R.id.text1);
        final BodyComposition bodyComposition = new BodyComposition(context, cursor);

        title.setText(
                context.getString(
                        R.string.metric_label_formatted,
                        FormatUtils.formatDate(bodyComposition.getDate()),
                        bodyComposition.formatWeightWithUnit(),
                        bodyComposition.formatBodyFatWithUnit(),
                        context.getString(R.string.metric)));
    }
}
