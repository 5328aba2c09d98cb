/*
 * Edits the settings shared by every exercise of one superset: the set count, the rest between
 * sets, the rest at the end and, for chained supersets, a single countdown. onCreate reads the
 * session-exercise id and binds the views, onResume loads that exercise from storage and fills the
 * fields, and onPause writes the values back. The write goes to every row of the same session that
 * has the same superset id. Two radio buttons pick normal mode (superset type 1) or chained mode
 * (type 2), and updateSupersetVisibility shows the controls that fit the chosen mode.
 */
package com.norvera.hercule;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;

import com.norvera.hercule.customviews.IntegerSpinner;
import com.norvera.hercule.database.HerculeContract;

import app.base.BaseActivity;

import app.repository.SessionExerciseData;
import app.repository.SessionExerciseDao;

import app.util.FormatUtils;

import helpers.ActivityHelper;

public class ConfigureSupersetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

        /**
         * Key of the extra that onCreate reads to get the session-exercise id to edit.
         */
        public static String EXTRA_SESSION_EXERCISE_ID = "session_exercise_id";

        private SessionExerciseData sessionExercise;
        /**
         * -1 means no id was given, and onCreate then leaves the screen.
         */
        private long sessionExerciseId = -1;
        private EditText setsEditText;
        private RadioButton normalRadio, supersetRadio;
        private IntegerSpinner
                betweenSetsMinutes, betweenSetsSeconds,
                endOfExerciseMinutes, endOfExerciseSeconds,
                supersetCountdownMinutes, supersetCountdownSeconds;

        /**
         * Gère l'augmentation/ la diminution du compteur de séries
         *
         * @param offset  Entier qui indique en combien de séries augmenter/ diminuer
         */
        private String adjustSetsCount(EditText editText, int minValue, int maxValue, int offset) {
                // An empty field counts as minValue before the offset is applied, and the result
                // is clamped to the range. For example "" with offset -1 gives 0, which is clamped
                // to 1, and "100" with offset +1 gives 100.
                int setCount = parseSetsCount(editText, minValue) + offset;
                if (setCount < minValue) {
                        setCount = minValue;
                } else if (setCount > maxValue) {
                        setCount = maxValue;
                }
                return String.valueOf(setCount);
        }

        /**
         * Convertit le texte du champ en nombre entier de séries.
         *
         * @param defaultValue Nombre par défaut si le champ est vide
         */
        private int parseSetsCount(EditText editText, int defaultValue) {
                // An empty field gives the default and "0" gives 1. Any other number is kept as it
                // is, and text that Integer.parseInt rejects throws NumberFormatException.
                String stringSetsCount = editText.getText().toString();
                int intSetsCount;

                if (stringSetsCount.length() <= 0) {
                        intSetsCount = defaultValue;
                } else {
                        intSetsCount = Integer.parseInt(stringSetsCount);
                        if (intSetsCount == 0) intSetsCount = 1;
                        else intSetsCount = Integer.parseInt(stringSetsCount);
                }

                return intSetsCount;
        }

        /**
         * Chained mode hides the between-sets picture and spinners and shows the first-exercise
         * disclaimer and the countdown spinners. Normal mode does the reverse. It runs from
         * populateFields and from every change of a radio button.
         */
        private void updateSupersetVisibility() {
                if (supersetRadio.isChecked()) {
                        findViewById(R.id.activity_configure_superset_betweenSetsRepresentation).setVisibility(View.GONE);
                        findViewById(R.id.activity_configure_superset_betweenSetsRestTimeSpinnerContainer).setVisibility(View.GONE);
                        findViewById(R.id.activity_configure_superset_firstExerciseDisclaimer).setVisibility(View.VISIBLE);
                        findViewById(R.id.activity_configure_superset_supersetCountdownSpinnerContainer).setVisibility(View.VISIBLE);
                } else {
                        findViewById(R.id.activity_configure_superset_betweenSetsRepresentation).setVisibility(View.VISIBLE);
                        findViewById(R.id.activity_configure_superset_betweenSetsRestTimeSpinnerContainer).setVisibility(View.VISIBLE);
                        findViewById(R.id.activity_configure_superset_firstExerciseDisclaimer).setVisibility(View.GONE);
                        findViewById(R.id.activity_configure_superset_supersetCountdownSpinnerContainer).setVisibility(View.GONE);
                }
        }

        /**
         * Enregistre les valeurs rentrées par l'utilisateur
         */
        @Override
        protected void onPause() {
                super.onPause();

                // An empty field saves as 1 set.
                int nbSets = parseSetsCount(setsEditText, 1);
                if (supersetRadio.isChecked()) {
                        // Si l'exercice est inclus dans un superset, on force le nombre de séries à 1
                        nbSets = 1;
                }

                // Configuration des valeurs à affecter
                StringBuilder sb = new StringBuilder();
                // The per-set rest string comes from the end-of-exercise spinners. The
                // between-sets spinners feed setRestTimeEndOfExercise below. populateFields reads both
                // back the same way.
                String restBTWSets = String.valueOf(FormatUtils.toSeconds(endOfExerciseMinutes.getValue(), endOfExerciseSeconds.getValue()));
                // One value per gap between sets, but at least one value, so getRestTimeAt(0) always
                // has an entry. 4 sets at 60 s give "60-60-60", and 1 set gives "60".
                int limit = nbSets;
                if (nbSets > 1) limit = nbSets - 1;

                // On mémorise le temps de repos entre les séries pour chaque série
                for (int i = 0; i < limit; i++) {
                        // A dash goes between values but not after the last one.
                        sb.append(restBTWSets);
                        sb.append(i == limit - 1 ? "" : "-");
                }
                String restTimeBTWSets = sb.toString();

                // On met à jour tous les exercices du superset
                Cursor cursor = getContentResolver().query(
                        Uri.withAppendedPath(HerculeContract.SessionExercisesContract.uri,
                                "id_session/" + sessionExercise.getSessionId()),
                        new String[]{"session_exercises._id"},
                        "id_superset = " + sessionExercise.getSupersetId(),
                        null,
                        null);
                // The query asks only for the _id of this session's rows whose id_superset equals
                // the edited exercise's superset id. Each matching row is then read again, changed
                // and saved on its own, so every member of the superset gets the same settings.
                if (cursor != null) {
                        SessionExerciseDao repository =
                                new SessionExerciseDao(this);
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                                // These locals shadow the fields of the same names. onResume
                                // loads the field again from the rows saved here.
                                long sessionExerciseId = cursor.getLong(cursor.getColumnIndex("_id"));
                                SessionExerciseData sessionExercise =
                                        repository.getSessionExercise(sessionExerciseId);
                                // Reps and loads are split on "-" and rebuilt for nbSets entries,
                                // with 1.0 as the fill value for reps and 0.0 for loads.
                                sessionExercise.setNbReps(FormatUtils.formatPaddedValues(sessionExercise.getNbReps().split("-"), nbSets, 1.0F));
                                sessionExercise.setLoads(FormatUtils.formatPaddedValues(sessionExercise.getLoads().split("-"), nbSets, 0.0F));
                                sessionExercise.setRestTimeBetweenSets(restTimeBTWSets);
                                // The countdown is saved in both modes, while the total-time code
                                // of ConfigureSessionActivity reads it only for chained exercises.
                                sessionExercise.setSupersetCountdown(FormatUtils.toSeconds(supersetCountdownMinutes.getValue(), supersetCountdownSeconds.getValue()));
                                sessionExercise.setRestTimeEndOfExercise(FormatUtils.toSeconds(betweenSetsMinutes.getValue(), betweenSetsSeconds.getValue()));
                                if (supersetRadio.isChecked()) {
                                        // Chained mode stores type 2 and 0 sets. Normal mode
                                        // stores type 1 and the set count from the field.
                                        sessionExercise.setSupersetType(2);
                                        sessionExercise.setNbSets(0);
                                } else {
                                        sessionExercise.setSupersetType(1);
                                        sessionExercise.setNbSets(nbSets);
                                }
                                repository.update(sessionExercise);
                        }
                        // Closed after every row has been written.
                        cursor.close();
                }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Either radio button can change, so the visibility is simply worked out again
                // from supersetRadio.
                updateSupersetVisibility();
        }

        /**
         * Lorsque le bouton "-" de numberOfSetsEditText est cliqué
         */
        public void onClickNumberOfSetsMinusButton(View view) {
                // On prend la valeur du champ qu'on convertit en
                // entier, puis on la diminue de 1. On s'assure qu'elle n'est jamais
                // en-dessous de 1
                setsEditText.setText(adjustSetsCount(setsEditText, 1, 100, -1));
        }

        /**
         * Lorsque le bouton "+" est cliqué
         */
        public void onClickNumberOfSetsPlusButton(View view) {
                // On prend la valeur du champ qu'on convertit en
                // entier, puis on l'augmente de 1. On s'assure qu'elle n'est jamais
                // au-dessus de 100
                setsEditText.setText(adjustSetsCount(setsEditText, 1, 100, 1));
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_configure_superset);

                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                        actionBar.setTitle(R.string.configure_superset);
                }

                // On récupère l'_id
                final Bundle inputArgs = getIntent().getExtras();
                if (inputArgs != null) {
                        sessionExerciseId =
                                inputArgs.getLong(EXTRA_SESSION_EXERCISE_ID, -1);
                }

                // Si aucun exercice n'a été trouvé, on revient en arrière, sinon on initialise l'activité
                if (sessionExerciseId == -1) {
                        // The views below are not bound on this path.
                        onBackPressed();
                } else {
                        // Ajustement du nombre de séries lorsqu'on quitte le champ
                        setsEditText = (EditText) findViewById(R.id.activity_configure_superset_setsEditText);
                        // When the field loses focus its text is normalised with offset 0. ""
                        // becomes 1, "0" becomes 1 and "250" becomes 100.
                        setsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                        if (!hasFocus) {
                                                EditText editText = (EditText) v;
                                                editText.setText(adjustSetsCount(editText, 1, 100, 0));
                                        }
                                }
                        });

                        normalRadio = (RadioButton) findViewById(R.id.activity_configure_superset_normalRadioButton);
                        supersetRadio = (RadioButton) findViewById(R.id.activity_configure_superset_supersetRadioButton);

                        betweenSetsMinutes = (IntegerSpinner)
                                findViewById(R.id.activity_configure_superset_betweenSetsMinutesSpinner);
                        betweenSetsSeconds = (IntegerSpinner)
                                findViewById(R.id.activity_configure_superset_betweenSetsSecondsSpinner);

                        endOfExerciseMinutes = (IntegerSpinner)
                                findViewById(R.id.activity_configure_superset_endOfExerciseMinutesSpinner);
                        endOfExerciseSeconds = (IntegerSpinner)
                                findViewById(R.id.activity_configure_superset_endOfExerciseSecondsSpinner);

                        supersetCountdownMinutes = (IntegerSpinner)
                                findViewById(R.id.activity_configure_superset_supersetCountdownMinutesSpinner);
                        supersetCountdownSeconds = (IntegerSpinner)
                                findViewById(R.id.activity_configure_superset_supersetCountdownSecondsSpinner);

                        ActivityHelper.onOpen(this);
                }
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                // On inscrit notre  menu dans le menu de l'action bar
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_configure_superset, menu);

                // The menu is inflated first, then the superclass result is returned.
                return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                        case android.R.id.home:
                                onBackPressed();
                                return true;
                        case R.id.menu_configure_superset_action_help:
                                Intent supersetHelpIntent = new Intent(this, SupersetHelpActivity.class);
                                startActivity(supersetHelpIntent);
                                return true;
                }

                // Any item not handled above goes to the superclass.
                return super.onOptionsItemSelected(item);
        }

        @Override
        public void onBackPressed() {
                ActivityHelper.onNavigation(this);
                super.onBackPressed();
        }

        /**
         * Met à jour les champs avec les données de l'exercice
         */
        private void populateFields() {
                if (sessionExercise != null) {
                        // When isSuperset is true the field shows 1 whatever set count is stored,
                        // which matches the forced value of 1 in onPause.
                        int nbSets = sessionExercise.isSuperset() ? 1 : sessionExercise.getNbSets();
                        setsEditText.setText(String.valueOf((nbSets)));

                        // Type 1 checks the normal button and type 2 checks the chained button.
                        // Any other value leaves both unchecked.
                        normalRadio.setChecked(
                                sessionExercise.getSupersetType() == 1);
                        supersetRadio.setChecked(
                                sessionExercise.getSupersetType() == 2);

                        // The between-sets spinners show the end rest and the end-of-exercise
                        // spinners show the first per-set rest, the same crossed mapping that
                        // onPause uses when writing. Each value is split with minutesPart and
                        // secondsPart.
                        betweenSetsMinutes.setValue(
                                FormatUtils.minutesPart(sessionExercise.getRestTimeEndOfExercise()));
                        betweenSetsSeconds.setValue(
                                FormatUtils.secondsPart(sessionExercise.getRestTimeEndOfExercise()));

                        endOfExerciseMinutes.setValue(
                                FormatUtils.minutesPart(Integer.valueOf(sessionExercise.getRestTimeAt(0))));
                        endOfExerciseSeconds.setValue(
                                FormatUtils.secondsPart(Integer.valueOf(sessionExercise.getRestTimeAt(0))));

                        supersetCountdownMinutes.setValue(
                                FormatUtils.minutesPart(sessionExercise.getSupersetCountdown()));
                        supersetCountdownSeconds.setValue(
                                FormatUtils.secondsPart(sessionExercise.getSupersetCountdown()));

                        updateSupersetVisibility();
                        // The listeners are attached after the first setChecked calls, so the
                        // first fill does not call back into onCheckedChanged. On later resumes
                        // they are already attached, and the extra calls only redo the visibility.
                        normalRadio.setOnCheckedChangeListener(this);
                        supersetRadio.setOnCheckedChangeListener(this);
                }
        }

        @Override
        protected void onResume() {
                super.onResume();
                // The exercise is loaded on every resume, so what onPause saved is shown again.
                sessionExercise = new SessionExerciseDao(this).getSessionExercise(sessionExerciseId);
                populateFields();
        }
}
