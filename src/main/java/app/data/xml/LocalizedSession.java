/*
 * Holds one session's localized names and descriptions, its sessions group id and an ordered list
 * of exercises added through addExercise. getName and getDescription return the text for the
 * current default locale language, and the base text for any language outside fr, it, es, de and
 * ru. toContentValues carries only the id and the sessions group id, the latter under
 * id_sessions_group, so names, descriptions and exercises are not in it.
 */
package app.data.xml;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.repository.SessionExerciseData;

/**
 * A session with localized text and the list of its exercises. sessionsGroupId defaults to
 * 0, not -1 as id does.
 */
public class LocalizedSession implements Cloneable {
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
    private long sessionsGroupId;
    private long id = -1;
    /**
     * The list is final and shared by clone(), so a cloned session and its original add to and see
     * the same exercises.
     */
    private final ArrayList<SessionExerciseData> exercises = new ArrayList<>();

    public String getName() {
        String lang = Locale.getDefault().getLanguage();
        if (lang.equalsIgnoreCase("fr")) return nameFr;
        if (lang.equalsIgnoreCase("it")) return nameIt;
        if (lang.equalsIgnoreCase("es")) return nameEs;
        if (lang.equalsIgnoreCase("de")) return nameDe;
        if (lang.equalsIgnoreCase("ru")) return nameRu;
        return name;
    }

    public String getDescription() {
        // The locale is read on every call, so the same object can return different text after the
        // default locale changes. An empty variant is returned as it is.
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

    /**
     * Exercises keep insertion order, and because the list is a plain ArrayList, the same exercise
     * can be added more than once.
     */
    public void addExercise(SessionExerciseData exercise) {
        exercises.add(exercise);
    }

    /**
     * Returns the live list, not a copy, so a caller that modifies it changes this session's
     * exercises.
     */
    public List<SessionExerciseData> getExercises() {
        return exercises;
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
    public void setSessionsGroupId(long sessionsGroupId) { this.sessionsGroupId = sessionsGroupId; }
    public void setId(long id) { this.id = id; }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // An id that was never set is written as -1, while an unset sessions group id is written
        // as 0.
        cv.put("_id", id);
        cv.put("id_sessions_group", sessionsGroupId);
        return cv;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone cannot throw here because the class implements Cloneable, so the null
            // return is not reached.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
