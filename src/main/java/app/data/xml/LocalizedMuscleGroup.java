/*
 * Stores a muscle group's names and returns the one for the current default locale language from
 * getName. Languages other than fr, it, es, de and ru get the base name. toContentValues carries
 * only the id, and clone makes a field-by-field copy.
 */
package app.data.xml;

import android.content.ContentValues;

import java.util.Locale;

/**
 * A muscle group with a base name and five localized names. The id defaults to -1 until set.
 */
public class LocalizedMuscleGroup implements Cloneable {
    private String name = "";
    private String nameFr = "";
    private String nameIt = "";
    private String nameEs = "";
    private String nameDe = "";
    private String nameRu = "";
    private long id = -1;

    public String getName() {
        // The locale is read on each call. A localized name left at its empty default is returned
        // empty rather than replaced by the base name.
        String lang = Locale.getDefault().getLanguage();
        if (lang.equalsIgnoreCase("fr")) return nameFr;
        if (lang.equalsIgnoreCase("it")) return nameIt;
        if (lang.equalsIgnoreCase("es")) return nameEs;
        if (lang.equalsIgnoreCase("de")) return nameDe;
        if (lang.equalsIgnoreCase("ru")) return nameRu;
        return name;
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
    public void setId(long id) { this.id = id; }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        return cv;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
