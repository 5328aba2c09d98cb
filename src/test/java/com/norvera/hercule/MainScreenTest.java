package com.norvera.hercule;

import static com.norvera.hercule.AddOrEditExerciseToListActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.norvera.hercule.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() {
        DatabaseHelper.setUpgradeActivityDisabled(true);
        app = ApplicationProvider.getApplicationContext();
    }

    @Test
    public void startsFromTheSplashToTheMainScreen() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(() -> screen.findViewById(R.id.button_run).getVisibility() == android.view.View.VISIBLE);
    }
}
