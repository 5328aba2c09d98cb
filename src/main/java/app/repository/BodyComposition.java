/*
 * Models one body-composition record: a date, a weight and four component values, stored in the
 * UserBodyMassContract table. An instance starts from field defaults through the Context
 * constructor, or is filled from the current row of a Cursor. toContentValues writes it back under
 * the same column names the cursor constructor reads. Both constructors load the user's profile
 * through SettingsRepository. That profile decides, for each component, whether the formatted
 * value ends in "%" or in the unit symbol from FormatUtils.
 */
package app.repository;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.util.FormatUtils;
import com.norvera.hercule.database.HerculeContract;

import java.util.Date;
import java.util.Locale;

public class BodyComposition {
    /**
     * Defaults for a record not read from a cursor: id 1, the current time, and zero for every
     * measurement.
     */
    private long id = 1;
    private Date date = new Date();
    private float weight = Float.valueOf("0");
    private float muscleMass = Float.valueOf("0");
    private float bodyFat = Float.valueOf("0");
    private float bodyWater = Float.valueOf("0");
    private float boneMass = Float.valueOf("0");

    private Context context;
    /**
     * Loaded in initContext and read only by the WithUnit formatters to pick between "%" and the
     * mass unit symbol.
     */
    private UserProfile profile;

    public BodyComposition(Context context) {
        initContext(context);
    }

    /**
     * Every row, ordered by date from oldest to newest.
     */
    public static CursorLoader createAscendingLoader(Context context) {
        return new CursorLoader(context, HerculeContract.UserBodyMassContract.uri, null, null, null,
                "date COLLATE UNICODE ASC");
    }

    /**
     * Ordered newest first and cut to one row, so the loader delivers only the latest record.
     */
    public static Loader<Cursor> createLatestLoader(Context context) {
        return new CursorLoader(context, HerculeContract.UserBodyMassContract.uri, null, null, null,
                "date COLLATE UNICODE DESC LIMIT 1");
    }

    /**
     * Shared by both constructors, so every record object triggers a settings load, including each
     * one built per cursor row in the repository.
     */
    private void initContext(Context context) {
        this.context = context;
        profile = new SettingsRepository(this.context).load();
    }

    /**
     * The date is stored as epoch milliseconds and the id is left out, so an update must name the
     * row through the URI.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("date", date.getTime());
        values.put("weight", weight);
        values.put("muscle_mass", muscleMass);
        values.put("body_fat", bodyFat);
        values.put("body_water", bodyWater);
        values.put("bone_mass", boneMass);
        return values;
    }

    public float getBodyFat() {
        return bodyFat;
    }

    public float getBodyWater() {
        return bodyWater;
    }

    public float getBoneMass() {
        return boneMass;
    }

    public java.util.Date getDate() {
        return date;
    }

    /**
     * Always one decimal with a period as separator, whatever the device locale; e.g. 18.5 gives
     * "18.5".
     */
    public String formatBodyFat() {
        return String.format(Locale.US, "%.1f", bodyFat);
    }

    /**
     * Appends "%" when the profile keeps body fat in percent, otherwise the mass unit symbol; e.g.
     * 18.5 in percent gives "18.5 %".
     */
    public String formatBodyFatWithUnit() {
        return String.format("%s %s", formatBodyFat(), profile.isBodyFatUnitPercent() ? "%" : FormatUtils.getUnitSymbol(context));
    }

    public String formatBodyWater() {
        return String.format(Locale.US, "%.1f", bodyWater);
    }

    public String formatBodyWaterWithUnit() {
        return String.format("%s %s", formatBodyWater(), profile.isBodyWaterUnitPercent() ? "%" : FormatUtils.getUnitSymbol(context));
    }

    public String formatBoneMass() {
        return String.format(Locale.US, "%.1f", boneMass);
    }

    public String formatBoneMassWithUnit() {
        return String.format(Locale.US, "%s %s", formatBoneMass(), profile.isBoneMassUnitPercent() ? "%" : FormatUtils.getUnitSymbol(context));
    }

    public String formatMuscleMass() {
        return String.format(Locale.US, "%.1f", muscleMass);
    }

    public String formatMuscleMassWithUnit() {
        return String.format(Locale.US, "%s %s", formatMuscleMass(), profile.isMuscleMassUnitPercent() ? "%" : FormatUtils.getUnitSymbol(context));
    }

    public String formatWeight() {
        return String.format(Locale.US, "%.1f", weight);
    }

    /**
     * Weight has no percent option in the profile, so it always takes the unit symbol.
     */
    public String formatWeightWithUnit() {
        return String.format(Locale.US, "%s %s", formatWeight(), FormatUtils.getUnitSymbol(context));
    }

    public long getId() {
        return id;
    }

    public float getMuscleMass() {
        return muscleMass;
    }

    public float getWeight() {
        return weight;
    }

    public void setBodyFat(float bodyFat) {
        this.bodyFat = bodyFat;
    }

    public void setBodyWater(float bodyWater) {
        this.bodyWater = bodyWater;
    }

    public void setBoneMass(float boneMass) {
        this.boneMass = boneMass;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setMuscleMass(float muscleMass) {
        this.muscleMass = muscleMass;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    /**
     * Copies only the cursor's current row, so the caller must move it onto a row first. A null or
     * empty cursor leaves the field defaults. The lint suppression covers getColumnIndex possibly
     * returning -1.
     */
    @SuppressLint("Range")
    public BodyComposition(Context context, Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            this.id = cursor.getLong(cursor.getColumnIndex("_id"));
            this.date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
            this.weight = cursor.getFloat(cursor.getColumnIndex("weight"));
            this.muscleMass = cursor.getFloat(cursor.getColumnIndex("muscle_mass"));
            this.bodyFat = cursor.getFloat(cursor.getColumnIndex("body_fat"));
            this.bodyWater = cursor.getFloat(cursor.getColumnIndex("body_water"));
            this.boneMass = cursor.getFloat(cursor.getColumnIndex("bone_mass"));
        }
        initContext(context);
    }
}
