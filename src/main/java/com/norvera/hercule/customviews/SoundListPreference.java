/*
 * Replaces the preference's click with a custom single-choice dialog that plays a preview sound
 * for each picked entry. Each pick loads the mapped sound into a SoundPool created for that
 * dialog, and the load-complete listener plays it. OK writes the picked entry value if the change
 * listener accepts it, and any close releases the pool.
 */
package com.norvera.hercule.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import app.util.FormatUtils;

public class SoundListPreference extends ListPreference {

    private Context context;

    private SoundPool soundPool;
    /**
     * Index of the picked entry; -1 when the current value is not among the entry values, in which
     * case OK leaves the value unchanged.
     */
    private int selectedIndex;

    public SoundListPreference(Context ctxt) {
        super(ctxt);
        storeContext(ctxt);
    }

    public SoundListPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        storeContext(ctxt);
    }

    @Override
    protected void onClick() {

        // A new pool is created each time the dialog opens. It is released when the dialog closes,
        // by OK, No, the back key or a tap outside, and the field is set to null.
        soundPool = new SoundPool(2, // Nombre de sons qui pourront jouer en même temps
                            AudioManager.STREAM_MUSIC, 0);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // The field, not the parameter, is checked, so a load that finishes after the
                // dialog closed and the pool was released plays nothing.
                if(SoundListPreference.this.soundPool != null)
                    SoundListPreference.this.soundPool.play(sampleId, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        });

        // La sélection de départ est la valeur courante
        selectedIndex = findIndexOfValue(getValue());

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setSingleChoiceItems(getEntries(), findIndexOfValue(getValue()),
                (dialogInterface, index) -> onItemSelected(dialogInterface, index));

        builder.setPositiveButton(android.R.string.ok,
                (dialogInterface, index) -> onPositiveClick(dialogInterface, index));

        builder.setNegativeButton(android.R.string.no,
                (dialogInterface, index) -> onNegativeClick(dialogInterface, index));

        builder.setOnDismissListener(dialogInterface -> onNegativeClick(dialogInterface, 0));

        builder.show();
    }

    private void onItemSelected(DialogInterface dialog, int index) {
        selectedIndex = index;
        // Playback is not done here: load only queues the sound, and the listener set in onClick
        // plays it once it is loaded.
        if(soundPool != null)
            soundPool.load(context, FormatUtils.mapPreferenceToSoundId(getEntryValues()[index].toString()), 1);

    }

    private void onPositiveClick(DialogInterface dialog, int index) {
        if (selectedIndex >= 0 && getEntryValues() != null) {
            String value = getEntryValues()[selectedIndex].toString();
            if (callChangeListener(value))
                setValue(value);
        }
        if(soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    private void onNegativeClick(DialogInterface dialog, int index) {
        // OK also dismisses the dialog, so this runs a second time after onPositiveClick; the null
        // check keeps the pool from being released twice.
        if(soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    private void storeContext(Context ctxt) {
        this.context = ctxt;
    }


}
