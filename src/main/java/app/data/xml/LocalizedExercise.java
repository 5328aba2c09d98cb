/*
 * Holds one exercise's text as a base version plus variants for the fr, it, es, de and ru language
 * codes, and picks a variant each time getName or getDescription is called. setPicture turns a
 * drawable name into an android.resource URI. getPictureUrl returns that URI as a string, and
 * toContentValues writes it to the picture column. toContentValues writes only the id, the muscle
 * group id and the picture, so names, descriptions and equipment stay out of it. clone gives a
 * shallow copy whose fields start equal to the original's.
 */
package app.data.xml;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.Locale;

public class LocalizedExercise implements Cloneable {
    private String name = "";
    private String nameFr = "";
    private String nameIt = "";
    private String nameEs = "";
    private String nameDe = "";
    private String nameRu = "";
    private String descriptionFr = "";
    private String description = "";
    private String descriptionIt = "";
    private String descriptionEs = "";
    private String descriptionDe = "";
    private String descriptionRu = "";
    /**
     * Both ids start at -1 and are written as -1 by toContentValues if no setter has run.
     */
    private long muscleGroupId = -1;
    private long id = -1;
    private String equipment = "";
    private Uri pictureUri;

    public String getName() {
        // The default locale is read on every call, so a locale change shows on the next call. Any
        // language code other than the five listed returns the base name. A variant left at its
        // empty default is returned empty, with no fallback to the base name.
        String lang = Locale.getDefault().getLanguage();
        if (lang.equalsIgnoreCase("fr")) return nameFr;
        if (lang.equalsIgnoreCase("it")) return nameIt;
        if (lang.equalsIgnoreCase("es")) return nameEs;
        if (lang.equalsIgnoreCase("de")) return nameDe;
        if (lang.equalsIgnoreCase("ru")) return nameRu;
        return name;
    }

    public String getDescription() {
        String lang = Locale.getDefault().getLanguage();
        if (lang.equalsIgnoreCase("fr")) return descriptionFr;
        if (lang.equalsIgnoreCase("it")) return descriptionIt;
        if (lang.equalsIgnoreCase("es")) return descriptionEs;
        if (lang.equalsIgnoreCase("de")) return descriptionDe;
        if (lang.equalsIgnoreCase("ru")) return descriptionRu;
        return description;
    }

    public long getId() {
        return id;
    }

    public void setName(String name) { this.name = name; }
    public void setNameFr(String nameFr) { this.nameFr = nameFr; }
    public void setNameIt(String nameIt) { this.nameIt = nameIt; }
    public void setNameEs(String nameEs) { this.nameEs = nameEs; }
    public void setNameDe(String nameDe) { this.nameDe = nameDe; }
    public void setNameRu(String nameRu) { this.nameRu = nameRu; }
    public void setDescriptionFr(String d) { this.descriptionFr = d; }
    public void setDescription(String description) { this.description = description; }
    public void setDescriptionIt(String d) { this.descriptionIt = d; }
    public void setDescriptionEs(String d) { this.descriptionEs = d; }
    public void setDescriptionDe(String d) { this.descriptionDe = d; }
    public void setDescriptionRu(String d) { this.descriptionRu = d; }
    public void setMuscleGroupId(long muscleGroupId) { this.muscleGroupId = muscleGroupId; }
    public void setId(long id) { this.id = id; }
    public void setEquipment(String equipment) { this.equipment = equipment; }

    public void setPicture(Context context, String pictureName) {
        if (pictureName != null && pictureName.length() > 0) {
            this.pictureUri = Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/drawable/" + pictureName);
        }
    }

    public String getEquipment() { return equipment; }

    public String getPictureUrl() {
        return pictureUri != null ? pictureUri.toString() : null;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("muscle_group_id", muscleGroupId);
        // Without a picture the column is still put, as an explicit null, so the picture key is
        // present in every result.
        if (pictureUri != null) {
            cv.put("picture", pictureUri.toString());
        } else {
            cv.putNull("picture");
        }
        return cv;
    }

    @Override
    public Object clone() {
        try {
            // Because the class implements Cloneable, Object.clone does not throw here, so the
            // null return below is not reached.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
