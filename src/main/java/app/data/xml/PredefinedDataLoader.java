/*
 * Parses a raw XML resource into four lists (sessions groups, muscle groups, exercises and
 * sessions) and keeps one parsed loader per supported resource id in a static field. The private
 * constructor drives the parse. It walks the root's four section children in a fixed order and
 * hands each one to a section reader, which loops over child elements and delegates each item to a
 * per-item reader. Per-item readers copy recognized child tags into setters through readTaggedText
 * and step over unknown ones with skip. Callers reach the data only through the getters, which
 * return new lists of cloned entries.
 */
package app.data.xml;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.repository.SessionExerciseData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the lists of predefined sessions groups, muscle groups, exercises and sessions from
 * the raw xml resource passed to getInstance.
 * <p>
 * The implementation is not thread safe.
 * Each supported resource is parsed only once and the same instance is returned afterwards;
 * the getters return copies of the parsed lists.
 */
public class PredefinedDataLoader extends BaseXmlParser {
    /**
     * Each cache stays null until its resource parses without an exception, so a failed parse
     * leaves it null and the next getInstance call tries again.
     */
    private static PredefinedDataLoader cachedSecondary = null;
    private static PredefinedDataLoader cachedPrimary = null;

    /**
     * All four lists are assigned only in the constructor and are read only through the copying
     * getters.
     */
    private List<LocalizedSessionsGroup> sessionsGroups;
    private List<LocalizedMuscleGroup> muscleGroups;
    private List<LocalizedExercise> exercises;
    private List<LocalizedSession> sessions;
    /**
     * Parses the whole resource at once. Any section that is missing, misnamed or out of order
     * makes require throw, and the exception leaves the constructor, so no partly filled loader is
     * ever cached.
     */
    private PredefinedDataLoader(Context context, int id) throws XmlPullParserException, IOException {
        InputStream in = context.getResources().openRawResource(id);
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, tag names are compared exactly as written in the
            // file, prefixes included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(in, null);
            // The first nextTag reaches the root's start tag and the second reaches its first
            // child, which readSessionsGroups requires to be predefined-sessions-groups. The
            // root's own name is never checked.
            parser.nextTag();
            parser.nextTag();
            sessionsGroups = readSessionsGroups(parser);
            // Each section reader returns with the parser on that section's end tag, so one
            // nextTag moves to the next section's start tag. The file must therefore list the four
            // sections in exactly this order.
            parser.nextTag();
            muscleGroups = readMuscleGroups(parser);
            parser.nextTag();
            exercises = readExercises(context, parser);
            parser.nextTag();
            sessions = readSessions(parser);
            // Moves past the sessions section to the following tag, normally the root's end tag.
            // Nothing after it is read.
            parser.nextTag();
        } finally {
            // Closing in finally releases the stream whether the parse succeeds or throws.
            in.close();
        }
    }

    /**
     * Builds a new list of clone() results, so callers can add, remove or reorder entries without
     * affecting the list held by the loader.
     */
    private List<LocalizedExercise> copyExercises(List<LocalizedExercise> exercises) {
        List<LocalizedExercise> ret = new ArrayList<>();
        for (LocalizedExercise g : exercises) {
            ret.add((LocalizedExercise) g.clone());
        }
        return ret;
    }

    /**
     * Same copying scheme as copyExercises, applied to muscle groups.
     */
    private List<LocalizedMuscleGroup> copyMuscleGroups(List<LocalizedMuscleGroup> muscleGroups) {
        List<LocalizedMuscleGroup> ret = new ArrayList<>();
        for (LocalizedMuscleGroup g : muscleGroups) {
            ret.add((LocalizedMuscleGroup) g.clone());
        }
        return ret;
    }

    /**
     * Same copying scheme, applied to sessions.
     */
    private List<LocalizedSession> copySessions(List<LocalizedSession> sessions) {
        List<LocalizedSession> ret = new ArrayList<>();
        for (LocalizedSession g : sessions) {
            ret.add((LocalizedSession) g.clone());
        }
        return ret;
    }

    /**
     * Same copying scheme, applied to sessions groups.
     */
    private List<LocalizedSessionsGroup> copySessionsGroups(List<LocalizedSessionsGroup> sessionsGroups) {
        List<LocalizedSessionsGroup> ret = new ArrayList<>();
        for (LocalizedSessionsGroup g : sessionsGroups) {
            ret.add((LocalizedSessionsGroup) g.clone());
        }
        return ret;
    }

    // Only the two known raw resources are supported; any other id yields null.
    public static PredefinedDataLoader getInstance(Context context, int id)
            throws XmlPullParserException, IOException {
        // Each known id has its own cache slot, so the two resources are parsed independently. The
        // first call for an id pays for the full parse, and later calls return the same object and
        // ignore the context they pass.
        switch(id) {
            case 2131886093:
                if (cachedPrimary == null) {
                    cachedPrimary = new PredefinedDataLoader(context, id);
                }
                return cachedPrimary;
            case 2131886094:
                if (cachedSecondary == null) {
                    cachedSecondary = new PredefinedDataLoader(context, id);
                }
                return cachedSecondary;
            default:
                return null;
        }
    }

    // Reads an exercise element contained by predefined-exercises.
    private LocalizedExercise readExercise(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must be called on an exercise start tag. The loop ends at the first END_TAG that next()
        // returns, which is this element's own end tag, because readTaggedText or skip consumes
        // every child up to that child's end tag.
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "exercise");
        LocalizedExercise exercise = new LocalizedExercise();
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and whitespace between child elements are passed over, and only start tags are
            // dispatched.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            // If a child tag appears twice, its setter is called twice and the last occurrence
            // wins.
            if (tagName.equals("id")) {
                // An empty or non-numeric id makes Long.valueOf throw NumberFormatException, which
                // aborts the whole parse and so the whole getInstance call.
                exercise.setId(Long.valueOf(readTaggedText(parser, "id")));
            } else if (tagName.equals("muscle-group-id")) {
                exercise.setMuscleGroupId(Long.valueOf(readTaggedText(parser, "muscle-group-id")));
            } else if (tagName.equals("en-name")) {
                // Each language has its own setter. When a language's tag is absent, this reader
                // never calls the matching setter.
                exercise.setName(readTaggedText(parser, "en-name"));
            } else if (tagName.equals("en-description")) {
                exercise.setDescription(readTaggedText(parser, "en-description"));
            } else if (tagName.equals("fr-name")) {
                exercise.setNameFr(readTaggedText(parser, "fr-name"));
            } else if (tagName.equals("fr-description")) {
                exercise.setDescriptionFr(readTaggedText(parser, "fr-description"));
            } else if (tagName.equals("it-name")) {
                exercise.setNameIt(readTaggedText(parser, "it-name"));
            } else if (tagName.equals("it-description")) {
                exercise.setDescriptionIt(readTaggedText(parser, "it-description"));
            } else if (tagName.equals("es-name")) {
                exercise.setNameEs(readTaggedText(parser, "es-name"));
            } else if (tagName.equals("es-description")) {
                exercise.setDescriptionEs(readTaggedText(parser, "es-description"));
            } else if (tagName.equals("de-name")) {
                exercise.setNameDe(readTaggedText(parser, "de-name"));
            } else if (tagName.equals("de-description")) {
                exercise.setDescriptionDe(readTaggedText(parser, "de-description"));
            } else if (tagName.equals("ru-name")) {
                exercise.setNameRu(readTaggedText(parser, "ru-name"));
            } else if (tagName.equals("ru-description")) {
                exercise.setDescriptionRu(readTaggedText(parser, "ru-description"));
            } else if (tagName.equals("picture")) {
                // picture is the only field whose setter also takes the Context, which is why
                // readExercises passes the context down to this reader.
                exercise.setPicture(context, readTaggedText(parser, "picture"));
            } else if (tagName.equals("equipment")) {
                exercise.setEquipment(readTaggedText(parser, "equipment"));
            } else {
                // Unrecognized children are stepped over together with any nested elements, so
                // extra tags in the file do not stop the parse.
                skip(parser);
            }
        }
        return exercise;
    }

    /**
     * Requires the parser on predefined-exercises and returns with it on that section's end tag.
     * The list keeps document order and is empty when the section has no exercise children.
     */
    private List<LocalizedExercise> readExercises(Context context, XmlPullParser parser) throws XmlPullParserException, IOException  {
        List<LocalizedExercise> exercises = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "predefined-exercises");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("exercise")) {
                // Exercise children here are full exercise definitions read by readExercise,
                // unlike the exercise children of a session, which readExerciseDetails reads.
                exercises.add(readExercise(context, parser));
            } else {
                skip(parser);
            }
        }
        return exercises;
    }

    // Reads a muscle-group element contained by predefined-muscle-groups.
    private LocalizedMuscleGroup readMuscleGroup(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Same loop shape as readExercise, but a muscle group carries only an id and names in six
        // languages, with no descriptions or picture.
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "muscle-group");
        LocalizedMuscleGroup group = new LocalizedMuscleGroup();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("id")) {
                // An empty id element gives Long.valueOf an empty string, which throws
                // NumberFormatException.
                group.setId(Long.valueOf(readTaggedText(parser, "id")));
            } else if (tagName.equals("en-name")) {
                group.setName(readTaggedText(parser, "en-name"));
            } else if (tagName.equals("fr-name")) {
                group.setNameFr(readTaggedText(parser, "fr-name"));
            } else if (tagName.equals("it-name")) {
                group.setNameIt(readTaggedText(parser, "it-name"));
            } else if (tagName.equals("es-name")) {
                group.setNameEs(readTaggedText(parser, "es-name"));
            } else if (tagName.equals("de-name")) {
                group.setNameDe(readTaggedText(parser, "de-name"));
            } else if (tagName.equals("ru-name")) {
                group.setNameRu(readTaggedText(parser, "ru-name"));
            } else {
                skip(parser);
            }
        }
        return group;
    }

    /**
     * Collects muscle-group children in document order. Other children are skipped, and an empty
     * section yields an empty list.
     */
    private List<LocalizedMuscleGroup> readMuscleGroups(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<LocalizedMuscleGroup> muscleGroups = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "predefined-muscle-groups");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("muscle-group")) {
                muscleGroups.add(readMuscleGroup(parser));
            } else {
                skip(parser);
            }
        }
        return muscleGroups;
    }

    // Reads a session element contained by predefined-sessions, numbering its exercises in order.
    private LocalizedSession readSession(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "session");
        LocalizedSession session = new LocalizedSession();
        // Counts the exercise children seen so far and supplies the position of the next one, so
        // positions run 0, 1, 2 in document order. Other child tags do not advance it.
        int nbExercises = 0;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("id")) {
                session.setId(Long.valueOf(readTaggedText(parser, "id")));
            } else if (tagName.equals("id-sessions-group")) {
                session.setSessionsGroupId(Long.valueOf(readTaggedText(parser, "id-sessions-group")));
            } else if (tagName.equals("en-name")) {
                session.setName(readTaggedText(parser, "en-name"));
            } else if (tagName.equals("en-description")) {
                session.setDescription(readTaggedText(parser, "en-description"));
            } else if (tagName.equals("fr-name")) {
                session.setNameFr(readTaggedText(parser, "fr-name"));
            } else if (tagName.equals("fr-description")) {
                session.setDescriptionFr(readTaggedText(parser, "fr-description"));
            } else if (tagName.equals("it-name")) {
                session.setNameIt(readTaggedText(parser, "it-name"));
            } else if (tagName.equals("it-description")) {
                session.setDescriptionIt(readTaggedText(parser, "it-description"));
            } else if (tagName.equals("es-name")) {
                session.setNameEs(readTaggedText(parser, "es-name"));
            } else if (tagName.equals("es-description")) {
                session.setDescriptionEs(readTaggedText(parser, "es-description"));
            } else if (tagName.equals("de-name")) {
                session.setNameDe(readTaggedText(parser, "de-name"));
            } else if (tagName.equals("de-description")) {
                session.setDescriptionDe(readTaggedText(parser, "de-description"));
            } else if (tagName.equals("ru-name")) {
                session.setNameRu(readTaggedText(parser, "ru-name"));
            } else if (tagName.equals("ru-description")) {
                session.setDescriptionRu(readTaggedText(parser, "ru-description"));
            } else if (tagName.equals("exercise")) {
                SessionExerciseData sessionExercise = readExerciseDetails(parser);
                sessionExercise.setPosition(nbExercises);
                // getId() is read at this point, so an exercise receives the session's id only if
                // the id element comes before it in the file.
                sessionExercise.setSessionId(session.getId());
                session.addExercise(sessionExercise);
                nbExercises++;
            } else {
                skip(parser);
            }
        }
        return session;
    }

    /**
     * Reads one session's settings for an exercise. The referenced exercise id and the type,
     * countdown, set count and rest after the exercise are parsed as numbers. Reps, rest between
     * sets and loads are kept as the raw element text. Position and session id are left for
     * readSession to set.
     */
    private SessionExerciseData readExerciseDetails(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "exercise");
        SessionExerciseData exerciseDetails = new SessionExerciseData();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("id")) {
                exerciseDetails.setExerciseId(Long.valueOf(readTaggedText(parser, "id")));
            } else if (tagName.equals("type")) {
                // Integer.valueOf accepts only an optionally signed decimal integer: "3" parses,
                // while "3 " with a trailing space or "2.5" throws NumberFormatException.
                exerciseDetails.setType(Integer.valueOf(readTaggedText(parser, "type")));
            } else if (tagName.equals("countdown")) {
                exerciseDetails.setCountdown(Integer.valueOf(readTaggedText(parser, "countdown")));
            } else if (tagName.equals("number-of-sets")) {
                exerciseDetails.setNbSets(Integer.valueOf(readTaggedText(parser, "number-of-sets")));
            } else if (tagName.equals("number-of-reps")) {
                // Kept as text and not validated here, so the consumer of SessionExerciseData must
                // interpret its format.
                exerciseDetails.setNbReps(readTaggedText(parser, "number-of-reps"));
            } else if (tagName.equals("rest-times-between-sets")) {
                exerciseDetails.setRestTimeBetweenSets(readTaggedText(parser, "rest-times-between-sets"));
            } else if (tagName.equals("loads")) {
                exerciseDetails.setLoads(readTaggedText(parser, "loads"));
            } else if (tagName.equals("rest-time-after-exercise")) {
                exerciseDetails.setRestTimeEndOfExercise(Integer.valueOf(readTaggedText(parser, "rest-time-after-exercise")));
            } else {
                skip(parser);
            }
        }
        return exerciseDetails;
    }


    // Reads a sessions-group element contained by predefined-sessions-groups.
    private LocalizedSessionsGroup readSessionsGroup(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Mirrors readMuscleGroup for sessions-group elements: an id plus names in six languages.
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "sessions-group");
        LocalizedSessionsGroup group = new LocalizedSessionsGroup();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("id")) {
                group.setId(Long.valueOf(readTaggedText(parser, "id")));
            } else if (tagName.equals("en-name")) {
                group.setName(readTaggedText(parser, "en-name"));
            } else if (tagName.equals("fr-name")) {
                group.setNameFr(readTaggedText(parser, "fr-name"));
            } else if (tagName.equals("it-name")) {
                group.setNameIt(readTaggedText(parser, "it-name"));
            } else if (tagName.equals("es-name")) {
                group.setNameEs(readTaggedText(parser, "es-name"));
            } else if (tagName.equals("de-name")) {
                group.setNameDe(readTaggedText(parser, "de-name"));
            } else if (tagName.equals("ru-name")) {
                group.setNameRu(readTaggedText(parser, "ru-name"));
            } else {
                skip(parser);
            }
        }
        return group;
    }

    /**
     * Read first by the constructor, so this section must directly follow the root's start tag.
     */
    private List<LocalizedSessionsGroup> readSessionsGroups(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<LocalizedSessionsGroup> sessionsGroups = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "predefined-sessions-groups");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("sessions-group")) {
                sessionsGroups.add(readSessionsGroup(parser));
            } else {
                skip(parser);
            }
        }
        return sessionsGroups;
    }

    /**
     * Read last. Sessions come back in document order, each carrying its exercises in the order
     * readSession numbered them.
     */
    private List<LocalizedSession> readSessions(XmlPullParser parser) throws XmlPullParserException, IOException  {
        List<LocalizedSession> sessions = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "predefined-sessions");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("session")) {
                sessions.add(readSession(parser));
            } else {
                skip(parser);
            }
        }
        return sessions;
    }

    /**
     * Every call clones all exercises again, so repeated calls cost a full copy and return lists
     * that share no list object with the loader or with each other.
     */
    public List<LocalizedExercise> getExercises() {
        return copyExercises(exercises);
    }

    /**
     * Returns a fresh list of cloned muscle groups on every call.
     */
    public List<LocalizedMuscleGroup> getMuscleGroups() {
        return copyMuscleGroups(muscleGroups);
    }

    /**
     * Returns a fresh list of cloned sessions on every call.
     */
    public List<LocalizedSession> getSessions() {
        return copySessions(sessions);
    }

    /**
     * Returns a fresh list of cloned sessions groups on every call.
     */
    public List<LocalizedSessionsGroup> getSessionsGroups() {
        return copySessionsGroups(sessionsGroups);
    }
}
