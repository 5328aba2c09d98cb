/*
 * Extends a muscle group with an ordered list of exercises that starts empty, copying id and name
 * from the given group; getExercise returns null for any index outside the list.
 */
package app.repository;

import java.util.ArrayList;

public class MuscleGroupWithExercises extends MuscleGroup{
    ArrayList<Exercise> exercises;

    public MuscleGroupWithExercises(MuscleGroup muscleGroup) {
        super(muscleGroup.getId(), muscleGroup.getName());
        exercises = new ArrayList<>();
    }

    public void addExercise(Exercise mExercise) {
        exercises.add(mExercise);
    }

    public Exercise getExercise(int exerciseIndex) {
        if (exercises.size() > 0 && exerciseIndex >=0 && exerciseIndex <exercises.size())
            return exercises.get(exerciseIndex);
        else
            return null;
    }

    public int getExerciseCount() {
        return exercises.size();
    }
}
