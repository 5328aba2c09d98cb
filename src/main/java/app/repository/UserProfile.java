/*
 * Models the user's profile row from UserProfileContract: age, height, sex, goal, four unit
 * choices for body components, and the id of the reference body-mass record. Values come from
 * field defaults or the current cursor row and go back out through toContentValues. The Context
 * and Resources captured in initContext supply the localized strings, goal names, icons, unit
 * symbol and unit preference the formatters use. BodyComposition and the UnitSymbol getters call
 * the UnitPercent checks to choose between "%" and a mass unit.
 */
package app.repository;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.util.FormatUtils;
import com.norvera.hercule.R;
import com.norvera.hercule.database.HerculeContract;

public class UserProfile {
    /**
     * Stored integer codes. isMale compares only against SEX_MALE, so any sex value other than 0
     * gets the female icon.
     */
    public static final int SEX_MALE = Integer.valueOf("0");
    public static final int SEX_FEMALE = Integer.valueOf("1");
    public static final int UNIT_METRIC = Integer.valueOf("0");
    public static final int UNIT_IMPERIAL = Integer.valueOf("1");

    /**
     * Defaults for a profile with no stored row: age 25, height 170, male, the contract's default
     * goal, percent (code 1) for body fat and water, mass unit (code 0) for muscle and bone, and
     * no reference record (0).
     */
    private long id = 1;
    private int age = Integer.valueOf("25");
    private int height = Integer.valueOf("170");
    private int sex = SEX_MALE;
    private int goal = Integer.valueOf(HerculeContract.UserProfileContract.defaultGoal);
    private int muscleMassUnit = Integer.valueOf("0");
    private int bodyFatUnit = Integer.valueOf("1");
    private int bodyWaterUnit = Integer.valueOf("1");
    private int boneMassUnit = Integer.valueOf("0");
    /**
     * Id of the body-composition row used as the user's reference. BodyCompositionRepository sets
     * it on insert and moves it on delete; 0 means there is none.
     */
    private long userBodyMassReferenceId = Integer.valueOf("0");
    @SuppressWarnings("FieldCanBeLocal")
    private Resources resources;
    private Context context;

    public UserProfile(Context context) {
        initContext(context);
    }

    /**
     * No selection or sort, so the loader yields every row of the profile table.
     */
    public static Loader<Cursor> createLoader(Context context) {
        return new CursorLoader(context, HerculeContract.UserProfileContract.uri,
                null, null, null, null);
    }

    /**
     * Goal codes 0 to 3 each map to one drawable. Any other code returns null, which the caller
     * has to handle.
     */
    public static Drawable getGoalIcon(Resources resources, int goalId) {
        switch (goalId) {
            case 0:
                return FormatUtils.loadDrawable(resources, R.drawable.ic_lose_weight);
            case 1:
                return FormatUtils.loadDrawable(resources, R.drawable.ic_maintain_weight);
            case 2:
                return FormatUtils.loadDrawable(resources, R.drawable.ic_gain_weight);
            case 3:
                return FormatUtils.loadDrawable(resources, R.drawable.ic_gain_muscle_mass);
            default:
                return null;
        }
    }

    private void initContext(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMuscleMassUnit(int muscleMassUnit) {
        this.muscleMassUnit = muscleMassUnit;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUserBodyMassReferenceId(long userBodyMassReferenceId) {
        this.userBodyMassReferenceId = userBodyMassReferenceId;
    }

    /**
     * The id is left out, so the caller decides which row receives these values.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("sex", sex);
        values.put("age", age);
        values.put("height", height);
        values.put("goal", goal);
        values.put("muscle_mass_unit", muscleMassUnit);
        values.put("body_fat_unit", bodyFatUnit);
        values.put("body_water_unit", bodyWaterUnit);
        values.put("bone_mass_unit", boneMassUnit);
        values.put("user_body_mass_reference_id", userBodyMassReferenceId);
        return values;
    }

    public int getAge() {
        return age;
    }

    public String getBodyFatUnitSymbol() {
        return isBodyFatUnitPercent() ? "%" : FormatUtils.getUnitSymbol(context);
    }

    public String getBodyWaterUnitSymbol() {
        return isBodyWaterUnitPercent() ? "%" : FormatUtils.getUnitSymbol(context);
    }

    public String getBoneMassUnitSymbol() {
        return isBoneMassUnitPercent() ? "%" : FormatUtils.getUnitSymbol(context);
    }

    public int getGoal() {
        return goal;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Codes outside the array fall back to the first name. For example, goal 7 with four entries
     * returns entry 0, and so does any negative goal.
     */
    public String getGoalName() {
        String[] goalArray = context.getResources().getStringArray(R.array.array_user_goal);
        if (goal >= 0 && goal <= goalArray.length - 1)
            return goalArray[goal];
        else
            return goalArray[0];
    }

    public long getId() {
        return id;
    }

    public String getMuscleMassUnitSymbol() {
        return isMuscleMassUnitPercent() ? "%" : FormatUtils.getUnitSymbol(context);
    }

    /**
     * The age and the localized years-old text joined by one space, e.g. "25" followed by that
     * text.
     */
    public String formatAge() {
        return age + " " + resources.getString(R.string.text_years_old);
    }

    /**
     * Counts as metric when the stored unit preference equals the metric setting string, ignoring
     * case; the height is then followed by that preference string itself. Otherwise the two values
     * from cmToFeetInches are printed as feet and inches, so an array of 5 and 7 shows as 5' 7".
     */
    public String formatHeight() {
        if (context.getString(R.string.setting_value_unit_metric).compareToIgnoreCase(FormatUtils.getUnitPreference(context)) == 0)
            return height + " " + FormatUtils.getUnitPreference(context);
        else {
            int[] footAndInches = FormatUtils.cmToFeetInches(height);
            return footAndInches[0] + "' " + footAndInches[1] + "\"";
        }

    }

    @SuppressWarnings("deprecation")
    public Drawable getSexIcon() {
        return FormatUtils.loadDrawable(resources, isMale() ? R.drawable.ic_male : R.drawable.ic_female);
    }

    public long getUserBodyMassReferenceId() {
        return userBodyMassReferenceId;
    }

    /**
     * True only when the code is exactly 1, since the int is turned into a string and compared
     * with "1"; 0 or any other value counts as a mass unit.
     */
    public boolean isBodyFatUnitPercent() {
        return "1".compareToIgnoreCase(String.valueOf(bodyFatUnit)) == 0;
    }

    public boolean isBodyWaterUnitPercent() {
        return "1".compareToIgnoreCase(String.valueOf(bodyWaterUnit)) == 0;
    }

    public boolean isBoneMassUnitPercent() {
        return "1".compareToIgnoreCase(String.valueOf(boneMassUnit)) == 0;
    }

    public boolean isMuscleMassUnitPercent() {
        return "1".compareToIgnoreCase(String.valueOf(muscleMassUnit)) == 0;
    }

    public boolean isMale() {
        return this.sex == SEX_MALE;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBodyFatUnit(int bodyFatUnit) {
        this.bodyFatUnit = bodyFatUnit;
    }

    public void setBodyWaterUnit(int bodyWaterUnit) {
        this.bodyWaterUnit = bodyWaterUnit;
    }

    public void setBoneMassUnit(int boneMassUnit) {
        this.boneMassUnit = boneMassUnit;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    /**
     * Reads the current row only, so the caller must position the cursor first. A null or empty
     * cursor keeps the defaults.
     */
    public UserProfile(Context context, Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            this.id = cursor.getInt(cursor.getColumnIndex("_id"));
            this.age = cursor.getInt(cursor.getColumnIndex("age"));
            this.height = cursor.getInt(cursor.getColumnIndex("height"));
            this.sex = cursor.getInt(cursor.getColumnIndex("sex"));
            this.goal = cursor.getInt(cursor.getColumnIndex("goal"));
            this.muscleMassUnit = cursor.getInt(cursor.getColumnIndex("muscle_mass_unit"));
            this.bodyFatUnit = cursor.getInt(cursor.getColumnIndex("body_fat_unit"));
            this.bodyWaterUnit = cursor.getInt(cursor.getColumnIndex("body_water_unit"));
            this.boneMassUnit = cursor.getInt(cursor.getColumnIndex("bone_mass_unit"));
            this.userBodyMassReferenceId = cursor.getInt(cursor.getColumnIndex("user_body_mass_reference_id"));
        }
        initContext(context);
    }
}
