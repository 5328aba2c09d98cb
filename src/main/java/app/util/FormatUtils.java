/*
 * Static helpers that turn stored workout data into display text, read user settings and wrap
 * Android system services. Repeated values such as "10-10-8" are stored as dash-separated strings:
 * parseIntList and parseFloatList split them, joinValues, repeatValues and formatPaddedValues
 * build them, and formatSeries, formatValues and formatTimes render them. The renderers shorten a
 * run of equal values to a count and one value. Zero becomes a resource string through
 * formatValueOrDash, and the unit symbol from getUnitSymbol is then left off. Settings come from
 * the default SharedPreferences, keyed by string resources, and choose the theme, units, sounds,
 * vibration and orientation. The only shared state is one DecimalFormat and one Random held in
 * static fields.
 */
package app.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.repository.SessionExercise;

import com.norvera.hercule.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class FormatUtils {
    /**
     * Pattern "0.##" prints at most two decimals and drops trailing zeros, so 2.5f gives "2.5" and
     * 3.0f gives "3". Every formatDecimal call reuses this one instance.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.##");
    /**
     * One generator is shared by every randomInt call rather than created per call.
     */
    private static Random random = new Random();

    /**
     * The decimal separator depends on the default locale and may be a comma, so it is replaced
     * with '.' to keep output in one form. That form is what parseFloatList reads back after it
     * splits on '-'.
     */
    public static String formatDecimal(float value) {
        return decimalFormat.format(value).replace(',', '.');
    }

    /**
     * Whole feet are truncated first, and the leftover centimetres are rounded to inches. For 180
     * cm: feet = (int) 5.9 = 5, and inches = round((180 - 152.4) / 2.54) = round(10.87) = 11,
     * which gives [5, 11].
     */
    public static int[] cmToFeetInches(int cm) {
        int feet = (int)(cm / 30.48f);
        int inches = Math.round((cm - feet*12*2.54f) / 2.54f);
        // Rounding can reach a full foot. For 182 cm the leftover rounds from 11.65 to 12, so the
        // result is carried to [6, 0] instead of showing 5'12".
        if (inches == 12) {
            feet += 1;
            inches = 0;
        }
        return new int[]{feet, inches};
    }

    /**
     * Truncates rather than rounds. For example, 5 ft 11 in is 71 in, which is 180.34 cm and
     * returns 180. That is the same 180 that cmToFeetInches maps back to [5, 11].
     */
    public static int feetInchesToCm(int feet, int inches) {
        int totalInches = feet * 12 + inches;
        float curCmValue = totalInches * 2.54f;
        return (int) curCmValue;
    }

    /**
     * Shifts a day number that starts at 1 so that 2 becomes 0, 3 becomes 1 and so on, while 1
     * wraps to the last slot, 6.
     */
    public static int toMondayFirstIndex(int dow) {
        return (dow == 1) ? 6 : dow - 2;
    }

    public static String combineTime(int hours, int minutes) {
        // Hours and minutes are packed as hours * 100 + minutes, so 100 minutes or more would
        // overflow into the hours. For example, 3 hours 2 minutes gives "302".
        return String.valueOf(hours * 100 + minutes);
    }

    /**
     * Copies a first and then b into a new array of the combined length, so the order is kept.
     * Neither argument may be null.
     */
    public static String[] concatArrays(String[] a, String[] b) {
        String[] formatsArray = new String[a.length + b.length];
        int i = 0;
        for (String s: a) {
            formatsArray[i] = s;
            i++;
        }
        for(String s: b) {
            formatsArray[i] = s;
            i++;
        }
        return formatsArray;
    }

    /**
     * Splits on '-' and adds the parts. "3-4-5" gives 12, and a null or empty string gives 0
     * because parseIntList returns an empty list.
     */
    public static int sumDashed(String lst) {
        return sumValues(parseIntList(lst));
    }

    public static void showKeyboardDelayed(@NonNull final Activity activity, @NonNull final EditText editText) {
        // The request is posted to run 50 ms later on the view's message queue instead of at once,
        // so the keyboard is asked for after the current UI work has run.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 50);
    }

    /**
     * bound must be positive. Random.nextInt throws IllegalArgumentException otherwise, and the
     * result lies in 0..bound-1.
     */
    public static int randomInt(int bound) {
        return random.nextInt(bound);
    }

    /**
     * Only ids 1 through 15 map to a drawable resource id. Any other id, including those at or
     * above the threshold that toIntId also uses, falls through to -1, which callers must check.
     */
    public static int getIconResource(long id) {
        if (id < 4611686018427387903L) {
            switch ((int) id) {
                case 1:
                    return 2131231735;
                case 2:
                    return 2131231721;
                case 3:
                    return 2131231728;
                case 4:
                    return 2131231723;
                case 5:
                    return 2131231731;
                case 6:
                    return 2131231722;
                case 7:
                    return 2131231732;
                case 8:
                    return 2131231724;
                case 9:
                    return 2131231729;
                case 10:
                    return 2131231730;
                case 11:
                    return 2131231725;
                case 12:
                    return 2131231727;
                case 13:
                    return 2131231733;
                case 14:
                    return 2131231734;
                case 15:
                    return 2131231726;
                default:
                    break;
            }
        }
        return -1;
    }

    // "HHMM"-style value (hundreds = first part) as "HH:MM"
    public static String formatTime(String value) {
        // A null or empty value makes both parts 0, so the result is "00:00". "930" gives 9 and
        // 30, formatted as "09:30".
        int hours = parseHours(value);
        int minutes = parseMinutes(value);
        // A fixed locale keeps the digits and the format the same whatever the device locale is.
        return String.format(Locale.FRENCH, "%02d:%02d", hours, minutes);
    }

    /**
     * Seconds are split into h, m and s. For example, 3725 gives 5 s and 62 minutes, which is 2
     * min and 1 h, so the result is "01:02:05". 125 gives "02:05", because the hour field only
     * appears when it is nonzero.
     */
    public static String formatDuration(int totalSeconds) {
        int seconds = totalSeconds % 60;
        int totalMinutes = totalSeconds / 60;
        int minutes = totalMinutes % 60;
        // Hours wrap at 24, so 90000 s (25 h) is shown as "01:00:00" and whole days are dropped.
        int hours = totalMinutes / 60 % 24;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * The sign is taken off first because formatDuration expects a non-negative count. For
     * example, -65 gives "-01:05" and 65 gives "+01:05".
     */
    public static String formatSignedDuration(int totalSeconds) {
        // Zero gets no sign at all and comes out as plain "00:00".
        if (totalSeconds == 0) {
            return formatDuration(totalSeconds);
        }
        return (totalSeconds < 0 ? "-" : "+") + formatDuration(Math.abs(totalSeconds));
    }

    /**
     * Joins a short weekday name and the medium date style of the default locale with a space. New
     * formatters are built on each call.
     */
    public static String formatDayAndDate(Date date) {
        Locale locale = Locale.getDefault();
        SimpleDateFormat simpleDate = new SimpleDateFormat("EEE", locale);
        DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        return simpleDate.format(date) + " " + mediumDateFormat.format(date);
    }

    public static String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }

    public static int toSeconds(int minutes, int seconds) {
        return minutes * 60 + seconds;
    }

    /**
     * minutesPart and secondsPart undo toSeconds. For example, 125 gives 2 here and 5 from
     * secondsPart.
     */
    public static int minutesPart(int time) {
        return time / 60;
    }

    public static int secondsPart(int time) {
        return time % 60;
    }

    /**
     * Builds a plain-text ACTION_SEND intent and wraps it in a chooser titled by a string
     * resource. It returns null when no installed activity can handle it, so callers must check
     * before starting it.
     */
    public static Intent createShareIntent(Context context, String subject, String message, String[] emails, Parcelable uri) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Recipients and an attachment stream are added only when they are given, so a share
        // without them carries only subject and text.
        if (emails != null) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        }
        if (uri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        boolean emailAppAvailable = emailAppAvailable(emailIntent, context);
        Intent openInChooser = null;
        if (emailAppAvailable) {
            openInChooser = Intent.createChooser(emailIntent, context.getResources().getString(2131952749));
        }
        return openInChooser;
    }

    /**
     * Asks the PackageManager for every activity that resolves the intent, with no flags. Any
     * match counts as available.
     */
    private static boolean emailAppAvailable(Intent emailIntent, Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> resolvedActivities = packageManager.queryIntentActivities(emailIntent, 0);
        boolean emailAppAvailable = false;
        if (resolvedActivities.size() > 0) {
            emailAppAvailable = true;
        }
        return emailAppAvailable;
    }

    /**
     * The parts are compared as strings, so "5-5-5" is true but "5-05" is false. An empty string
     * splits into one empty part and is therefore true.
     */
    public static boolean allValuesEqual(String lst) {
        String[] elements = lst.split("-");
        if (elements.length > 0) {
            String prevValue = elements[0];
            for (String value: elements) {
                if (prevValue.compareTo(value) != 0) {
                    return false;
                }
                prevValue = value;
            }
        }
        return true;
    }

    /**
     * Numbers are joined with '-' through formatDecimal. For example, [10, 12.5] gives "10-12.5",
     * and a null or empty list gives "".
     */
    public static <T extends Number> String joinValues(ArrayList<T> lst) {
        if (lst != null && lst.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(formatDecimal(lst.get(0).floatValue()));
            for (int i = 1; i < lst.size(); i++) {
                builder.append("-");
                builder.append(formatDecimal(lst.get(i).floatValue()));
            }
            return builder.toString();
        }
        return "";
    }

    /**
     * For example, count 3 and value 8 give "8-8-8". A count of zero or less still returns the
     * value once, "8", rather than an empty string.
     */
    public static String repeatValues(int count, int value) {
        StringBuilder builder = new StringBuilder();
        if (count <= 0) {
            return String.valueOf(value);
        }
        for (int i = 0; i < count; i++) {
            builder.append(value);
            if (i != count - 1) {
                builder.append("-");
            }
        }
        return builder.toString();
    }

    public static void applyTheme(Context context) {
        context.setTheme(FormatUtils.getThemeResource(context));
    }

    /**
     * A numeric string preference picks one of seven theme pairs, and a boolean preference picks
     * the variant within the pair. An unset theme value defaults to "0", which reaches the default
     * branch. A non-numeric stored value makes Integer.valueOf throw.
     */
    public static int getThemeResource(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean oledDisplay = preferences.getBoolean(context.getString(2131952620), false);
        switch (Integer.valueOf(preferences.getString(context.getString(2131952625), "0"))) {
            case 1:
                return oledDisplay ? 2132017493 : 2132017492;
            case 2:
                return oledDisplay ? 2132017485 : 2132017484;
            case 3:
                return oledDisplay ? 2132017495 : 2132017494;
            case 4:
                return oledDisplay ? 2132017491 : 2132017490;
            case 5:
                return oledDisplay ? 2132017487 : 2132017486;
            case 6:
                return oledDisplay ? 2132017489 : 2132017488;
            default:
                return oledDisplay ? 2132017483 : 2132017482;
        }
    }

    public static Drawable loadDrawable(Resources resources, int resourceId) {
        // A null theme is passed, so the drawable is resolved without any theme attributes.
        Resources.Theme theme = null;
        return resources.getDrawable(resourceId, theme);
    }

    public static Drawable makeColorBadge(Resources resources, long colorId) {
        Drawable badge = FormatUtils.loadDrawable(resources, 2131231094);
        int color;
        if (badge != null) {
            // The last decimal digit of the id picks one of ten color resources. For example, id
            // 23 gives case 3. A negative id gives a negative remainder and falls to the default
            // color.
            switch ((int)(colorId % 10)) {
                case 0:
                    color = resources.getColor(2131099774);
                    break;
                case 1:
                    color = resources.getColor(2131099775);
                    break;
                case 2:
                    color = resources.getColor(2131099776);
                    break;
                case 3:
                    color = resources.getColor(2131099777);
                    break;
                case 4:
                    color = resources.getColor(2131099778);
                    break;
                case 5:
                    color = resources.getColor(2131099779);
                    break;
                case 6:
                    color = resources.getColor(2131099780);
                    break;
                case 7:
                    color = resources.getColor(2131099781);
                    break;
                case 8:
                    color = resources.getColor(2131099782);
                    break;
                case 9:
                    color = resources.getColor(2131099783);
                    break;
                default:
                    color = resources.getColor(2131100221);
                    break;
            }
            // mutate() gives this drawable its own state, so setColor does not recolor other
            // drawables loaded from the same resource. The cast requires the resource to be a
            // GradientDrawable.
            badge.mutate();
            ((GradientDrawable) badge).setColor(color);
        }
        return badge;
    }

    public static String getUnitSymbol(Context context) {
        Resources resources = context.getResources();
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the stored unit symbol, or a string resource when it is unset.
        return preference.getString(resources.getString(2131952631), resources.getString(2131952585));
    }

    public static String getUnitName(Context context) {
        String unitPreference = getUnitPreference(context);
        // The unit preference is matched case-insensitively against one string resource, and the
        // match decides which of two display names is returned.
        boolean isMetric = unitPreference.compareToIgnoreCase(context.getString(2131952759)) == 0;
        return context.getString(isMetric ? 2131952760 : 2131952758);
    }

    public static String getUnitPreference(Context context) {
        Resources resources = context.getResources();
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(resources.getString(2131952622), resources.getString(2131952582));
    }

    /**
     * For example, [80, 80, 80] gives "3 x 80 <unit>" and [80, 85] gives "80 - 85 <unit>". An
     * empty list gives "".
     */
    public static String formatValues(Context context, ArrayList<Float> values) {
        if (values.isEmpty()) return "";

        StringBuilder builder = new StringBuilder();
        int size = values.size();
        int position = 0;
        boolean allEqual = true;
        float prevValue = values.get(0).floatValue();
        for (Float value: values) {
            float curValue = value;
            // prevValue is never updated, so every value is compared with the first, using exact
            // float equality.
            if (prevValue != curValue) allEqual = false;
            builder.append(formatValueOrDash(context.getResources(), curValue));
            builder.append((position != size - 1) ? " - " : "");
            position++;
        }
        // When all values are zero the text is "N x" plus the zero string, with no unit. A list
        // with some values differing always gets the unit.
        if (allEqual) {
            return values.size() + " x " +
                    formatValueOrDash(context.getResources(), prevValue) +
                    (prevValue != 0.0f ? " " + getUnitSymbol(context) : "");
        }
        return builder.toString() + " " + getUnitSymbol(context);
    }

    public static String formatDashedValues(Context context, String values) {
        ArrayList<Float> list = new ArrayList<>();
        String[] items = values.split("-");
        for (String item: items) {
            // Each part is trimmed, so "80 - 85" parses as well as "80-85". A part that is not a
            // number throws NumberFormatException.
            list.add(Float.valueOf(item.trim()));
        }
        return formatValues(context, list);
    }

    /**
     * Unlike formatValues, an all-equal array drops the count: ["60", "60"] gives "60 <unit>".
     * Equality is textual, so ["60", "60.0"] is rendered in full as "60 - 60 <unit>".
     */
    public static String formatValueArray(Context context, String[] values) {
        if (values == null) return "";

        int count = values.length;
        if (count > 0) {
            StringBuilder builder = new StringBuilder();
            String previous = values[0];
            int position = 0;
            boolean allEqual = true;
            for (String value: values) {
                if (previous.compareTo(value) != 0) {
                    allEqual = false;
                }
                float number = Float.valueOf(value);
                builder.append(formatValueOrDash(context.getResources(), number));
                builder.append((position != count - 1) ? " - " : "");
                position++;
                previous = value;
            }
            if (allEqual) {
                float number = Float.valueOf(values[0]);
                return formatValueOrDash(context.getResources(), number) +
                        (number != 0.0f ? " " + getUnitSymbol(context) : "");
            }
            return builder.toString() + " " + getUnitSymbol(context);
        }
        return "";
    }

    public static String formatSeries(Context context, String value) {
        if (value == null) return "";

        // split drops trailing empty parts, so a string made only of dashes yields no items and is
        // returned unchanged.
        String[] items = value.split("-");
        int count = items.length;
        if (count > 0) {
            boolean allEqual = true;
            String previous = items[0];
            // The loop stops at the first mismatch, because any difference sends the whole string
            // to joinRepetitions.
            for (String item: items) {
                if (previous.compareTo(item) != 0) {
                    allEqual = false;
                    break;
                }
                previous = item;
            }
            if (allEqual) {
                if (context != null) {
                    // For example, "10-10-10" gives "3 x 10". With a context, "0-0" gives "2 x"
                    // followed by a string resource. The parse here means a non-integer run throws
                    // NumberFormatException.
                    return count + " x " + (Integer.valueOf(previous) == 0 ? context.getString(2131952435) : previous);
                }
                return count + " x " + previous;
            }
            return joinRepetitions(context, value);
        }
        return value;
    }

    /**
     * Rewrites the separators with spaces around them. For example, "12-8" gives "12 - 8", and
     * with a context a 0 is swapped as in "12 - <zero string> - 8".
     */
    public static String joinRepetitions(Context context, String value) {
        if (value == null) return "";

        String[] items = value.split("-");
        StringBuilder builder = new StringBuilder();
        int count = items.length;
        if (count > 0) {
            int position = 0;
            for (String item: items) {
                // zero is shown as a word when resources are available
                if (context != null && Integer.valueOf(item) == 0) {
                    item = context.getString(2131952435);
                }
                builder.append(item);
                builder.append((position == count - 1) ? "" : " - ");
                position++;
            }
            return builder.toString();
        }
        return value;
    }

    /**
     * Zero gives "=". Otherwise the sign and absolute value are written, so -1.5 gives "-1.5".
     * When colored is set, the text is wrapped in bracket bold and color tags, with one color for
     * gains and another for losses.
     */
    public static String formatSignedValue(float value, boolean colored) {
        StringBuilder builder = new StringBuilder();
        if (value == 0.0f) {
            builder.append("=");
        } else {
            if (colored) {
                builder.append(value > 0.0f ? "[color=#008000]" : "[color=#FF0000]");
                builder.append("[b]");
            }
            builder.append(value > 0.0f ? "+" : "-");
            builder.append(formatDecimal(Math.abs(value)));
            if (colored) {
                builder.append("[/b]");
                builder.append("[/color]");
            }
        }
        return builder.toString();
    }

    public static String formatSignedWithUnit(Context context, float value, boolean colored) {
        // Zero is checked here too, so "=" is returned without the unit symbol.
        if (value == 0.0f) {
            return "=";
        }
        return formatSignedValue(value, colored) + " " + getUnitSymbol(context);
    }

    /**
     * The whole formatters rely on this: zero becomes a string resource and anything else goes
     * through formatDecimal.
     */
    public static String formatValueOrDash(Resources resources, float value) {
        return value != 0.0f ? formatDecimal(value) : resources.getString(2131952069);
    }

    /**
     * -1 gives "?" and 0 gives a string resource. Any other value, including other negatives, is
     * printed as a number.
     */
    public static String formatOptionalInt(Resources resources, int count) {
        if (count == -1) {
            return "?";
        }
        if (count == 0) {
            return resources.getString(2131952435);
        }
        return String.valueOf(count);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden by the window token of the given view, so the view must be
        // attached to a window for this to take effect.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @NonNull
    public static String formatWithUnit(Context context, float value) {
        // For example, 72.5 gives "72.5 <unit>" while 0 gives only the zero string, with no unit.
        return formatValueOrDash(context.getResources(), value) + (value != 0.0f ? " " + getUnitSymbol(context) : "");
    }

    /**
     * Gives the short weekday, the medium date and then a 24-hour "HH:mm" time, all in the default
     * locale.
     */
    public static String formatDateTime(Date date) {
        DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        SimpleDateFormat simpleDate = new SimpleDateFormat("EEE", Locale.getDefault());
        return simpleDate.format(date) + " " + mediumDateFormat.format(date) + " - " + timeFormat.format(date);
    }

    public static int getWarningSoundId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default "0" matches no case in mapPreferenceToSoundId, so an unset warning sound
        // gets the default sound id.
        String soundPreference = prefs.getString(context.getString(2131952614), "0");
        return mapPreferenceToSoundId(soundPreference);
    }

    public static int getFinishSoundId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default "1" here differs from the warning default, so an unset finish sound maps to
        // the case-1 sound.
        String soundPreference = prefs.getString(context.getString(2131952615), "1");
        return mapPreferenceToSoundId(soundPreference);
    }

    /**
     * Values 1 to 8 pick a specific raw resource and anything else gets the default. A non-numeric
     * string throws NumberFormatException.
     */
    public static int mapPreferenceToSoundId(@NonNull String preference) {
        switch (Integer.valueOf(preference)) {
            case 1:
                return 2131886085;
            case 2:
                return 2131886083;
            case 3:
                return 2131886084;
            case 4:
                return 2131886086;
            case 5:
                return 2131886087;
            case 6:
                return 2131886091;
            case 7:
                return 2131886097;
            case 8:
                return 2131886098;
            default:
                return 2131886096;
        }
    }

    /**
     * Returns 0 when there are no sets or when the reps and loads lists differ in length.
     * Otherwise it uses the set with the largest load, where the first one wins on a tie and index
     * 0 is used when no load is above zero.
     */
    public static float estimateOneRepMax(@NonNull SessionExercise exercise) {
        final float divisorMaxReps10 = 101.3f;
        final float divisorDecrement10 = 2.67123f;
        final float divisorIntercept =  52.2f;
        final float divisorAmplitude =  41.9f;
        final double divisorDecayRate = 0.055;

        ArrayList<Integer> reps = exercise.getReps();
        ArrayList<Float> loads = exercise.getLoads();
        int count = reps.size();
        if (count != 0 && count == loads.size()) {
            float maxLoad = 0.0f;
            int maxIndex = 0;
            for (int i = 0; i < count; i++) {
                float load = loads.get(i);
                if (load > maxLoad) {
                    maxLoad = load;
                    maxIndex = i;
                }
            }
            // estimate from the heaviest set: linear up to 10 reps, exponential above
            final int maxReps = reps.get(maxIndex);
            if (maxReps <= 10) {
                // With a load of 100 and 5 reps, the divisor is 101.3 - 5 * 2.67123 = 87.94, so
                // the result is about 113.7. At 10 reps the divisor is 74.59, giving about 134.1.
                return 100.0f * loads.get(maxIndex) / (divisorMaxReps10 - maxReps * divisorDecrement10);
            }
            // With a load of 100 and 12 reps, exp(-0.66) is about 0.517, so the divisor is 52.2 +
            // 41.9 * 0.517 = 73.86 and the result is about 135.4.
            return 100.0f * loads.get(maxIndex) /
                    (divisorIntercept + divisorAmplitude * (float) Math.exp(- divisorDecayRate * maxReps));
        }
        return 0.0f;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label comes from a string resource. The new clip replaces whatever was on the
        // primary clipboard.
        ClipData clip = ClipData.newPlainText(context.getString(2131952189), text);
        clipboard.setPrimaryClip(clip);
    }

    @SuppressWarnings("deprecation")
    public static void vibrateIfEnabled(Context context, long milliseconds) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The vibration preference defaults to false, so nothing happens until the user turns it
        // on. The null check covers devices that expose no vibrator service.
        if (preferences.getBoolean(context.getResources().getString(2131952630), false)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(milliseconds);
            }
        }
    }
    
    @Nullable
    public static String formatElapsedTime(Context context, Date beforeDate, Date afterDate) {
        Resources resources = context.getResources();
        // The gap is truncated to whole days and then split into 365-day years, 7-day weeks and
        // leftover days, so leap days are not counted. For example, 400 days gives 1 year, 5 weeks
        // and 0 days.
        long different = afterDate.getTime() - beforeDate.getTime();
        int totalDays = (int) TimeUnit.DAYS.convert(different, TimeUnit.MILLISECONDS);

        int years = totalDays / 365;
        int weeksInDays = totalDays - years * 365;
        int weeks = weeksInDays / 7;
        int leftDays = weeksInDays - weeks * 7;
        int unitToShow = 0;
        // Later checks override earlier ones, so unitToShow marks the smallest nonzero unit: 1 for
        // days, 2 for weeks and 3 for years.
        if (years > 0) unitToShow = 3;
        if (weeks > 0) unitToShow = 2;
        if (leftDays > 0) unitToShow = 1;

        StringBuilder builder = new StringBuilder();
        builder.append((years > 0) ? resources.getString(2131953028, years) : "");
        // A joining string resource is placed only before the last unit shown. For 400 days this
        // gives "<years> <joiner> <weeks>", and for 10 days it gives "<1 week> <joiner> <3 days>".
        builder.append((unitToShow == 2 && years > 0) ? (" " + resources.getString(2131952027)) : "");
        builder.append((weeks > 0) ? (((years > 0) ? " " : "") + resources.getString(2131952989, weeks)) : "");
        builder.append((unitToShow == 1 && (weeks > 0 || years > 0)) ? (" " + resources.getString(2131952027)) : "");
        builder.append((leftDays > 0) ? (((years > 0 || weeks > 0) ? " " : "") + resources.getString(2131952135, leftDays)) : "");
        // A gap of less than one day, or a negative gap, leaves every part empty and returns null.
        return (builder.length() == 0) ? null : builder.toString();
    }

    public static String getIntText(EditText editText) {
        // The text is passed through parseIntField, so invalid input comes back as "0" and the
        // field itself is also reset.
        return String.valueOf(parseIntField(editText));
    }

    public static float maxValue(ArrayList<Float> items) {
        // The maximum starts at 0, so an empty list or one with only negative values returns 0.
        float max = 0.0f;
        for (Float item: items) {
            float value = item;
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public static int parseIntField(EditText editText) {
        String text = editText.getText().toString();
        // An empty field returns 0 without being changed. Unparseable or overflowing text sets the
        // field to "0" and also returns 0.
        if (text.isEmpty()) return 0;
        try {
            return Integer.valueOf(text);
        } catch(NumberFormatException numberFormatException) {
            editText.setText(String.valueOf(0));
        }
        return 0;
    }

    public static boolean contains(long[] items, long needle) {
        for (long item: items) {
            if (needle == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses prime marks. For example, 75 gives "1'15''", while 5 gives "05''" because the minute
     * part is left out when it is zero.
     */
    public static String formatArcTime(int time) {
        int minutes = time / 60;
        int seconds = time % 60;
        return ((minutes == 0) ? "" : String.valueOf(minutes) + "'") +
                String.format("%02d", seconds) +
                "''";
    }

    /**
     * For example, 75 gives "01:15", and 5 gives "05\"", because below one minute the seconds get
     * an inch mark instead of a minute field.
     */
    public static String formatLapTime(int time) {
        int minutes = time / 60;
        int seconds = time % 60;
        if (minutes > 0) {
            return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        } else {
            return String.format("%02d", seconds) + "\"";
        }
    }

    /**
     * A null or empty list sums to 0. The total is an int and wraps on overflow.
     */
    public static int sumValues(ArrayList<Integer> lst) {
        int sum = 0;
        if (lst != null && lst.size() > 0) {
            for (Integer value: lst) sum += value;
        }
        return sum;
    }

    /**
     * Each entry is a number of seconds shown through formatArcTime. ["90", "90"] collapses to
     * "1'30''", while ["90", "60"] gives "1'30'' - 1'00''". Equality is textual, as in
     * formatValueArray.
     */
    public static String formatTimes(String[] values) {
        if (values == null) return "";

        int count = values.length;
        if (count > 0) {
            StringBuilder builder = new StringBuilder();
            String previous = values[0];
            int position = 0;
            boolean allEqual = true;
            for (String value: values) {
                if (previous.compareTo(value) != 0) {
                    allEqual = false;
                }
                int time = Integer.valueOf(value);
                builder.append(formatArcTime(time));
                builder.append((position != count - 1) ? " - " : "");
                position++;
                previous = value;
            }
            if (allEqual) {
                return formatArcTime(Integer.valueOf(values[0]));
            }
            return builder.toString();
        }
        return "";
    }

    /**
     * Always writes exactly length values: extra input is cut off, and missing positions get
     * fillValue. For example, ["5", "6"] with length 4 and fill 0 gives "5-6-0-0".
     */
    public static String formatPaddedValues(String[] values, int length, float fillValue) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            float value = (i < values.length) ? Float.valueOf(values[i]) : fillValue;
            builder.append(formatDecimal(value));
            builder.append((i == length - 1) ? "" : "-");
        }
        return builder.toString();
    }

    /**
     * A total of 0 returns "" before any division. Otherwise, for example, 1 of 3 is 33.33, which
     * prints as "(33.3%)" to one decimal.
     */
    public static String formatPercentage(int part, int total) {
        NumberFormat format = new DecimalFormat("0.#");
        if (total == 0) {
            return "";
        }
        return "(" + format.format(total == 0 ? 0.0 : (float) part / total * 100.0f) + "%)";
    }

    public static String getFloatText(EditText editText) {
        // Zero is written as "0" instead of Float's "0.0". Other values use Float.toString, so
        // 72.5 gives "72.5".
        return parseFloatField(editText) == 0.0f ? "0" : String.valueOf(parseFloatField(editText));
    }

    public static float parseFloatField(EditText editText) {
        // Commas are turned into dots, so "72,5" typed in a comma locale parses as 72.5. Invalid
        // text resets the field to "0", as parseIntField does.
        String text = editText.getText().toString().replace(',', '.');
        if (text.isEmpty()) return 0.0f;
        try {
            return Float.valueOf(text);
        } catch(NumberFormatException numberFormatException) {
            editText.setText(String.valueOf(0));
        }
        return 0.0f;
    }

    /**
     * A null or empty string gives an empty list. Because '-' is the separator, a leading minus
     * sign splits into an empty part, which Float.valueOf rejects.
     */
    public static ArrayList<Float> parseFloatList(String lst) {
        ArrayList<Float> values = new ArrayList<>();
        if (lst != null && lst.length() > 0) {
            String[] items = lst.split("-");
            for (String item: items) {
                values.add(Float.valueOf(item));
            }
        }
        return values;
    }

    /**
     * Works the same way as parseFloatList but with Integer.valueOf, so "10-8" gives [10, 8] and a
     * decimal part throws NumberFormatException.
     */
    public static ArrayList<Integer> parseIntList(String lst) {
        ArrayList<Integer> values = new ArrayList<>();
        if (lst != null && lst.length() > 0) {
            String[] items = lst.split("-");
            for (String item: items) {
                values.add(Integer.valueOf(item));
            }
        }
        return values;
    }

    // values from 2^62 - 1 upwards are shifted down to start at 2^30 - 1
    public static int toIntId(long value) {
        // Values below the threshold are only cast. The threshold itself maps to the start value,
        // and each step above it adds one.
        return (int) ((value < 4611686018427387903L) ? value : value - 4611686018427387903L + 1073741823L);
    }

    /**
     * A null or empty value gives 0, and a non-numeric one throws NumberFormatException.
     */
    public static int parseHours(String value) {
        if (value != null && value.length() > 0) {
            // The hundreds and above form the hours. For example, "1230" gives 12.
            return Integer.valueOf(value) / 100;
        }
        return 0;
    }

    public static int parseMinutes(String value) {
        if (value != null && value.length() > 0) {
            // The last two digits form the minutes. For example, "1230" gives 30.
            return Integer.valueOf(value) % 100;
        }
        return 0;
    }

    /**
     * The difference is truncated toward zero. For example, 36 hours gives 1. The result is
     * negative when afterDate is earlier.
     */
    public static long daysBetween(Date beforeDate, Date afterDate) {
        long different = afterDate.getTime() - beforeDate.getTime();
        return TimeUnit.DAYS.convert(different, TimeUnit.MILLISECONDS);
    }

    public static void lockLandscapeIfAllowed(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The same boolean preference, default false, gates both orientation helpers. When it is
        // off the activity's orientation is left as it is.
        if (preferences.getBoolean(activity.getString(2131952621), false)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public static void setOrientationIfAllowed(Activity activity, int orientation) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (preferences.getBoolean(activity.getString(2131952621), false)) {
            activity.setRequestedOrientation(orientation);
        }
    }

    public static void createNotificationChannel(Context context, String channelId, String channelName, int importance) {
        // Notification channels only exist from API 26. On earlier versions nothing is created and
        // callers need no separate check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = (importance == NotificationManager.IMPORTANCE_LOW) ? NotificationManager.IMPORTANCE_LOW :
                    ((importance == NotificationManager.IMPORTANCE_HIGH)) ? NotificationManager.IMPORTANCE_HIGH :
                    importance;
            // The channel description is the app name followed by a string resource, joined with a
            // space.
            String description = context.getString(R.string.app_name) + " " + context.getString(2131952540);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static boolean hasCamera(Context context) {
        // Checks the system feature flag for a camera rather than opening any camera.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean isSoundEnabled(@NonNull Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // Sound is on by default when the preference is unset, unlike vibration and orientation,
        // which default to off.
        return preference.getBoolean(context.getResources().getString(2131952619), true);
    }

    /**
     * Bounds are inclusive. For example, (5, 20, 5) gives [5, 10, 15, 20], and min greater than
     * max gives an empty list. step must be positive for the loop to end.
     */
    public static ArrayList<Integer> rangeList(int min, int max, int step) {
        ArrayList<Integer> values = new ArrayList<>();
        for (int i = min; i <= max; i += step) {
            values.add(i);
        }
        return values;
    }
}
