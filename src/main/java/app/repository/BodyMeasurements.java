/*
 * Models one set of body measurements: seventeen values from neck to ankles plus a date, stored in
 * the UserBodyMeasurementsContract table. A record starts from field defaults through the Context
 * constructor, or is filled from the current row of a Cursor. toContentValues writes it back under
 * the same column names the cursor constructor reads. Unlike the body-composition model it loads
 * no profile. The static formatters take a Context and a quantity directly, so any float can be
 * formatted without an instance, and two static loaders provide date-sorted CursorLoaders.
 */
package app.repository;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import app.util.FormatUtils;
import com.norvera.hercule.database.HerculeContract;

import java.util.Date;
import java.util.Locale;

public class BodyMeasurements {
    /**
     * Defaults when no cursor row is read: id 1, the current time and zero for each measurement,
     * so a record saved without calling setters stores zeros.
     */
    private long id = 1;
    private Date date = new Date();
    private float neck = Float.valueOf("0");
    private float shoulders = Float.valueOf("0");
    private float chest = Float.valueOf("0");
    /**
     * Paired limbs are kept as separate left and right values, each with its own column.
     */
    private float bicepsLeft = Float.valueOf("0");
    private float bicepsRight = Float.valueOf("0");
    private float forearmLeft = Float.valueOf("0");
    private float forearmRight = Float.valueOf("0");
    private float wristLeft = Float.valueOf("0");
    private float wristRight = Float.valueOf("0");
    private float waist = Float.valueOf("0");
    private float hips = Float.valueOf("0");
    private float thighLeft = Float.valueOf("0");
    private float thighRight = Float.valueOf("0");
    private float calfLeft = Float.valueOf("0");
    private float calfRight = Float.valueOf("0");
    private float ankleLeft = Float.valueOf("0");
    private float ankleRight = Float.valueOf("0");

    private Context context;

    public BodyMeasurements(Context context) {
        initContext(context);
    }

    /**
     * Every row, ordered by date from oldest to newest.
     */
    public static CursorLoader createAscendingLoader(Context context) {
        return new CursorLoader(context, HerculeContract.UserBodyMeasurementsContract.uri, null, null, null,
                "date COLLATE UNICODE ASC");
    }

    /**
     * Ordered newest first and limited to one row, so the loader delivers only the latest
     * measurement set.
     */
    public static CursorLoader createLatestLoader(Context context) {
        return new CursorLoader(context, HerculeContract.UserBodyMeasurementsContract.uri, null, null, null,
                "date COLLATE UNICODE DESC LIMIT 1");
    }

    /**
     * Prints the value as given with one decimal and a period separator, whatever the device
     * locale; e.g. 38.0 gives "38.0". No conversion is done.
     */
    public static String formatCentimeters(float quantity) {
        return String.format(Locale.US, "%.1f", quantity);
    }

    /**
     * Joins the formatted value and the unit name from FormatUtils with one space, e.g. "38.0"
     * followed by that name.
     */
    public static String formatWithUnit(Context context, float quantity) {
        return String.format("%s %s",
                BodyMeasurements.formatCentimeters(quantity),
                FormatUtils.getUnitName(context));
    }

    /**
     * Only stores the Context; unlike the body-composition model, no settings are loaded here.
     */
    private void initContext(Context context) {
        this.context = context;
    }

    public void setBicepsLeft(float bicepsLeft) {
        this.bicepsLeft = bicepsLeft;
    }

    public void setBicepsRight(float bicepsRight) {
        this.bicepsRight = bicepsRight;
    }

    public void setCalfLeft(float calfLeft) {
        this.calfLeft = calfLeft;
    }

    public void setCalfRight(float calfRight) {
        this.calfRight = calfRight;
    }

    public void setChest(float chest) {
        this.chest = chest;
    }

    /**
     * Stores the given object without copying it; a null date makes toContentValues throw when it
     * calls getTime.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public void setForearmLeft(float forearmLeft) {
        this.forearmLeft = forearmLeft;
    }

    public void setForearmRight(float forearmRight) {
        this.forearmRight = forearmRight;
    }

    public void setHips(float hips) {
        this.hips = hips;
    }

    public void setNeck(float neck) {
        this.neck = neck;
    }

    public void setShoulders(float shoulders) {
        this.shoulders = shoulders;
    }

    public void setThighLeft(float thighLeft) {
        this.thighLeft = thighLeft;
    }

    public void setThighRight(float thighRight) {
        this.thighRight = thighRight;
    }

    public void setWaist(float waist) {
        this.waist = waist;
    }

    public void setWristLeft(float wristLeft) {
        this.wristLeft = wristLeft;
    }

    public void setWristRight(float wristRight) {
        this.wristRight = wristRight;
    }

    /**
     * The date is stored as epoch milliseconds and the id is omitted, so an update names the row
     * through the URI. These keys must stay equal to the ones read in the cursor constructor, or a
     * write-then-read round trip loses values.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("date", date.getTime());
        values.put("neck", neck);
        values.put("shoulders", shoulders);
        values.put("chest", chest);
        values.put("biceps_left", bicepsLeft);
        values.put("biceps_right", bicepsRight);
        values.put("forearm_left", forearmLeft);
        values.put("forearm_right", forearmRight);
        values.put("wrist_left", wristLeft);
        values.put("wrist_right", wristRight);
        values.put("waist", waist);
        values.put("hips", hips);
        values.put("thigh_left", thighLeft);
        values.put("thigh_right", thighRight);
        values.put("calf_left", calfLeft);
        values.put("calf_right", calfRight);
        values.put("ankle_left", ankleLeft);
        values.put("ankle_right", ankleRight);

        return values;
    }

    public float getAnkleLeft() {
        return ankleLeft;
    }

    public float getAnkleRight() {
        return ankleRight;
    }

    public float getBicepsLeft() {
        return bicepsLeft;
    }

    public float getBicepsRight() {
        return bicepsRight;
    }

    public float getCalfLeft() {
        return calfLeft;
    }

    public float getCalfRight() {
        return calfRight;
    }

    public float getChest() {
        return chest;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this record.
     */
    public java.util.Date getDate() {
        return date;
    }

    public float getForearmLeft() {
        return forearmLeft;
    }

    public float getForearmRight() {
        return forearmRight;
    }

    public float getHips() {
        return hips;
    }

    public long getId() {
        return id;
    }

    public float getNeck() {
        return neck;
    }

    public float getShoulders() {
        return shoulders;
    }

    public float getThighLeft() {
        return thighLeft;
    }

    public float getThighRight() {
        return thighRight;
    }

    public float getWaist() {
        return waist;
    }

    public float getWristLeft() {
        return wristLeft;
    }

    public float getWristRight() {
        return wristRight;
    }

    public void setAnkleLeft(float ankleLeft) {
        this.ankleLeft = ankleLeft;
    }

    public void setAnkleRight(float ankleRight) {
        this.ankleRight = ankleRight;
    }

    /**
     * Reads only the cursor's current row, so the caller must position it first. A null or empty
     * cursor keeps the defaults. The lint suppression covers getColumnIndex returning -1 for a
     * missing column.
     */
    @SuppressLint("Range")
    public BodyMeasurements(Context context, Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
            date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
            neck = cursor.getFloat(cursor.getColumnIndex("neck"));
            shoulders = cursor.getFloat(cursor.getColumnIndex("shoulders"));
            chest = cursor.getFloat(cursor.getColumnIndex("chest"));
            bicepsLeft = cursor.getFloat(cursor.getColumnIndex("biceps_left"));
            bicepsRight = cursor.getFloat(cursor.getColumnIndex("biceps_right"));
            forearmLeft = cursor.getFloat(cursor.getColumnIndex("forearm_left"));
            forearmRight = cursor.getFloat(cursor.getColumnIndex("forearm_right"));
            wristLeft = cursor.getFloat(cursor.getColumnIndex("wrist_left"));
            wristRight = cursor.getFloat(cursor.getColumnIndex("wrist_right"));
            waist = cursor.getFloat(cursor.getColumnIndex("waist"));
            hips = cursor.getFloat(cursor.getColumnIndex("hips"));
            thighLeft = cursor.getFloat(cursor.getColumnIndex("thigh_left"));
            thighRight = cursor.getFloat(cursor.getColumnIndex("thigh_right"));
            calfLeft = cursor.getFloat(cursor.getColumnIndex("calf_left"));
            calfRight = cursor.getFloat(cursor.getColumnIndex("calf_right"));
            ankleLeft = cursor.getFloat(cursor.getColumnIndex("ankle_left"));
            ankleRight = cursor.getFloat(cursor.getColumnIndex("ankle_right"));
        }
        initContext(context);
    }
}
