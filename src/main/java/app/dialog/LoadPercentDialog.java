/*
 * Builds and immediately shows a dialog that computes a percentage of a reference weight, and
 * keeps a persistent list of favorite percentages as quick-pick buttons. The constructor loads the
 * favorites from private SharedPreferences named after this class. One TextWatcher on both inputs
 * recomputes the result and the add/remove button state on every edit. The OK button, the cancel
 * button and a back-cancel all end in saveAndClose, which writes the favorites back. OK also
 * copies the result into the caller's EditText and reports the raw inputs to the EstimateListener,
 * which is read at click time, so setting it after construction still takes effect.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.norvera.hercule.R;
import app.repository.SessionExercise;
import app.util.FormatUtils;

public class LoadPercentDialog {

    private final TextView percentInput;
    private EditText weightInput;
    private final TextView resultView;
    private LinearLayout favoritesLayout;
    /**
     * Created once in the constructor and reused by saveAndClose, which commits the whole
     * favorites string each time the dialog closes.
     */
    private SharedPreferences.Editor editor;
    private final ImageButton addButton;
    /**
     * In-memory favorites, kept in descending order whenever the views are rebuilt, and stored as
     * a comma-joined string such as "90,75".
     */
    private ArrayList<Integer> favorites;
    private final Activity activity;
    private EstimateListener estimateListener;

    /**
     * resultInput receives the computed result when OK is pressed.
     */
    public LoadPercentDialog(Activity act, EditText resultInput, SessionExercise sessionExercise, int initialWeight, int initialPercentage) {
        activity = act;
        // This preferences file is named after this class; it is separate from the activity-named
        // file used for the one-rep-max message flag.
        SharedPreferences preferences = act.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        editor = preferences.edit();
        View dialogContent = act.getLayoutInflater()
            .inflate(R.layout.dialog_get_load_percent, null);
        weightInput = dialogContent.findViewById(R.id.weightInput);
        resultView = dialogContent.findViewById(R.id.resultView);
        percentInput = dialogContent.findViewById(R.id.percentInput);
        favoritesLayout = dialogContent.findViewById(R.id.favoritesLayout);
        Button fromRepButton = dialogContent.findViewById(R.id.fromRepButton);
        addButton = dialogContent.findViewById(R.id.addButton);
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no
        // session exercise to estimate from.
        fromRepButton.setVisibility(sessionExercise == null ? View.INVISIBLE : View.VISIBLE);
        ((TextView) dialogContent.findViewById(R.id.weightSymbol)).setText(FormatUtils.getUnitSymbol(act));
        ((TextView) dialogContent.findViewById(R.id.resultSymbol)).setText(FormatUtils.getUnitSymbol(act));
        String savedFavorites = preferences
            .getString("pref_favorites_loads_percentage", "");
        favorites = new ArrayList<>();
        // The guard is needed because "".split(",") yields one empty string, and
        // Integer.valueOf("") would throw.
        if (savedFavorites.length() > 0) {
            for (String s : savedFavorites.split(",")) {
                favorites.add(Integer.valueOf(s));
            }
            // The layout starts empty, so views are built only when saved favorites exist.
            refreshFavoriteViews();
        }
        // Toggles the typed percentage. With favorites [90, 70], typing 80 gives [90, 80, 70] and
        // redraws all buttons in order. Pressing again with 80 removes it and only its button.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String percentage = percentInput.getText().toString();
                if (percentage.length() > 0) {
                    if (!favorites.contains(Integer.valueOf(percentage))) {
                        favorites.add(Integer.valueOf(percentage));
                        refreshFavoriteViews();
                    } else {
                        // Boxing to Integer selects remove(Object), which removes the value 80
                        // rather than the element at index 80.
                        favorites.remove(Integer.valueOf(percentage));
                        removeFavoriteView(percentage);
                    }
                }
                updateAddButton();
            }
        });
        fromRepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionExercise != null) {
                    // The estimate is truncated to a whole number, because the weight field holds
                    // integers parsed by Integer.valueOf.
                    weightInput.setText(String.valueOf((int) FormatUtils.estimateOneRepMax(sessionExercise)));
                    // Reads the activity's preferences file, not this dialog's, so the explanatory
                    // snackbar appears once per activity class.
                    SharedPreferences preferences = activity.getSharedPreferences(activity.getClass().getSimpleName(), Context.MODE_PRIVATE);
                    boolean messageShowed = preferences.getBoolean("message_1rm_estimated_from_latest_perfs_already_shown", false);
                    if (!messageShowed) {
                        Snackbar.make(weightInput, activity.getString(R.string.message_1rm_estimation), Snackbar.LENGTH_LONG)
                                .show();
                        preferences.edit()
                                .putBoolean("message_1rm_estimated_from_latest_perfs_already_shown", true)
                                .apply();
                    }
                }
            }
        });
        // The shared watcher updates the result first and then the add button's icon and enabled
        // state.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateEstimate();
                updateAddButton();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence,
                                          int i,
                                          int i1,
                                          int i2) {
                // nothing todo
            }

            @Override
            public void onTextChanged(CharSequence charSequence,
                                      int i,
                                      int i1,
                                      int i2) {
                // nothing todo
            }
        };
        weightInput.addTextChangedListener(textWatcher);
        percentInput.addTextChangedListener(textWatcher);
        // Zero means no initial value. These setText calls come after the watcher is attached, so
        // the result and add button update at once.
        if (initialWeight != 0) {
            weightInput.setText(String.valueOf(initialWeight));
        }
        if (initialPercentage != 0) {
            percentInput.setText(String.valueOf(initialPercentage));
        }
        TitledDialogBuilder builder = new TitledDialogBuilder(act);
        builder.setTitle(R.string.load_percent_dialog_title);
        builder.setView(dialogContent);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // send result
                if (resultView.length() > 0) {
                    resultInput.setText(resultView.getText().toString());
                }
                // Reports the raw inputs even when the result is empty; missing values are sent as
                // 0.
                reportEstimate();
                saveAndClose();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                saveAndClose();
            }
        });
        // A cancel by the back key or an outside touch still saves favorites changed during this
        // session.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                saveAndClose();
            }
        });
        builder.setShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FormatUtils.showKeyboardDelayed(activity, weightInput);
            }
        });
        builder.show();
    }

    /**
     * Each favorite becomes a button labelled like "75 %". Clicking it writes "75" into the
     * percentage field, and the text watcher then recomputes the result.
     */
    private void addFavoriteView(final String f) {
        View justButtonView = activity.getLayoutInflater().inflate(R.layout.just_button, null);
        Button favoriteButton = justButtonView.findViewById(R.id.button);
        favoriteButton.setText(formatFavoriteLabel(f));
        favoriteButton.setBackgroundResource(R.drawable.favourite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                percentInput.setText(f);
            }
        });
        favoritesLayout.addView(justButtonView);
    }

    private void reportEstimate() {
        String weight = weightInput.getText().toString();
        String percent = percentInput.getText().toString();
        if (estimateListener != null) {
            int weightAmount = 0;
            int percentAmount = 0;
            if (weight.length() > 0)
                weightAmount = Integer.valueOf(weight);
            if (percent.length() > 0)
                percentAmount = Integer.valueOf(percent);
            estimateListener.onEstimate(weightAmount, percentAmount);
        }
    }

    private String formatFavoriteLabel(String p) {
        return p + " %";
    }

    /**
     * Writes an empty string when the list is empty, which the constructor reads as no favorites.
     * commit() writes synchronously before the keyboard is hidden.
     */
    private void saveAndClose() {
        if (favorites.size() > 0)
            editor.putString("pref_favorites_loads_percentage", TextUtils.join(",", favorites));
        else
            editor.putString("pref_favorites_loads_percentage", "");
        editor.commit();
        FormatUtils.hideKeyboard(activity, weightInput);
    }

    /**
     * Rebuilds every button from the sorted list, so a new favorite appears in its ordered place
     * rather than at the end.
     */
    private void refreshFavoriteViews() {
        sortFavorites();
        favoritesLayout.removeAllViews();
        for (Integer f : favorites) {
            addFavoriteView(String.valueOf(f));
        }
    }

    /**
     * Finds the button by its label text, for example "75 %", and removes only the first match.
     */
    private void removeFavoriteView(String percentage) {
        for (int i = 0; i < favoritesLayout.getChildCount(); i++) {
            View child = favoritesLayout.getChildAt(i);
            Button favoriteButton = child.findViewById(R.id.button);
            if (favoriteButton.getText().toString().compareTo(formatFavoriteLabel(percentage)) == 0) {
                favoritesLayout.removeViewAt(i);
                break;
            }
        }
        updateAddButton();
    }

    /**
     * Sort favorites in descending order
     */
    private void sortFavorites() {
        Collections.sort(favorites,
            new Comparator<Integer>() {
                @Override
                public int compare(Integer t1,
                                   Integer t2) {
                    // Reversed difference gives descending order: compare(70, 90) = 20 > 0, so 90
                    // sorts first. Percent values are small, so the subtraction stays in int
                    // range.
                    return t2 - t1;
                }
            });
    }

    /**
     * Shows a minus icon when the typed percentage is already a favorite, so the next press
     * removes it, and a plus icon otherwise. The button is disabled while the field is empty.
     */
    private void updateAddButton() {
        if (percentInput.length() > 0) {
            addButton.setEnabled(true);
            if (favorites.contains(Integer.valueOf(percentInput.getText().toString()))) {
                addButton.setImageDrawable(FormatUtils.loadDrawable(activity.getResources(), R.drawable.ic_fas_minus_circle));
            } else {
                addButton.setImageDrawable(FormatUtils.loadDrawable(activity.getResources(), R.drawable.ic_fas_plus_circle));
            }
        } else {
            addButton.setImageDrawable(FormatUtils.loadDrawable(activity.getResources(), R.drawable.ic_fas_plus_circle));
            addButton.setEnabled(false);
        }
    }

    private void updateEstimate() {
        if (percentInput.length() > 0 && weightInput.length() > 0) {
            int weight = Integer.valueOf(weightInput.getText().toString());
            int percent = Integer.valueOf(percentInput.getText().toString());
            // Truncates toward zero: weight 100 at 75 gives 75, while weight 85 at 67 gives about
            // 56.95, shown as 56.
            int result = (int) (weight * (((float) percent) / 100F));
            resultView.setText(String.valueOf(result));
        } else {
            // Clearing the result when either field is empty is what makes the OK handler skip
            // copying a value.
            resultView.setText("");
        }
    }

    public void setEstimateListener(EstimateListener estimateListener) {
        this.estimateListener = estimateListener;
    }

    public interface EstimateListener {
        void onEstimate(int reference, int percentage);
    }
}
