/*
 * Robolectric tests for the unlock, feedback, course-registration and shop screens, each run
 * against the real activities. Before each test, setUp disables the database upgrade screen,
 * registers the content provider and runs a license check with an empty callback; tearDown runs
 * that check again. Tests that need the network first store a local server's URL in a preference
 * with pointAt, then build the screen that reads it. Work that finishes off the main thread is
 * awaited with the shared waitFor, and idle() runs posted main-looper tasks so that the dialogs
 * and views the code under test shows can be checked.
 */
package com.norvera.hercule;

import static com.norvera.hercule.AddOrEditExerciseToListActivityTest.registerProvider;
import static com.norvera.hercule.AddOrEditExerciseToListActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.android.vending.billing.IabHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;
import com.norvera.hercule.database.DatabaseHelper;
import com.norvera.hercule.tools.AlarmReceiver;
import com.norvera.hercule.tools.LicenseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;

import servers.CourseServer;
import servers.PromotionsServer;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * Application context, set in setUp and used for resources, preferences and system services.
     */
    private Application app;

    @Before
    public void setUp() {
        // This is set before the provider is registered and the application is fetched, so
        // database use during the test runs with the upgrade screen disabled.
        DatabaseHelper.setUpgradeActivityDisabled(true);
        registerProvider();
        app = ApplicationProvider.getApplicationContext();
        LicenseManager.check(app, new LicenseManager.StartupCallback() {
        });
    }

    @After
    public void tearDown() {
        LicenseManager.check(app, new LicenseManager.StartupCallback() {
        });
    }

    /**
     * Runs every task posted to the main looper, so a dialog shown from a click handler exists
     * before ShadowDialog.getLatestDialog() is read.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores url under the preference key whose name is the string resource setting. commit()
     * writes synchronously, so a screen built right afterwards already reads the new URL.
     */
    private void pointAt(int setting, String url) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(setting), url).commit();
    }

    /**
     * Either the stored "paid" flag in the "license" preferences or LicenseManager.isPaid() counts
     * as paid, so assertFalse(paid()) checks both sources at once.
     */
    private boolean paid() {
        return app.getSharedPreferences("license", 0).getBoolean("paid", false) || LicenseManager.isPaid();
    }

    /**
     * Clicking unlock shows a dialog and leaves the app unpaid. A purchase then reported through
     * the screen's billing helper ends in a dialog whose message starts with the
     * authentication-failed text, and the app is still unpaid.
     */
    @Test
    public void purchasesLeaveTheAppUnpaidAsNoneCanBeVerified() throws Exception {
        UnlockActivity screen = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        screen.unlockButtonClicked(null);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(paid());

        // A purchase the billing service reports still fails the app's verification.
        java.lang.reflect.Field helper = UnlockActivity.class.getDeclaredField("billingHelper");
        // getDeclaredField can return a field that is not public; setAccessible lets get() read it
        // from the screen.
        helper.setAccessible(true);
        ((IabHelper) helper.get(screen)).reportPurchase("trial_period_unlock");
        idle();
        // android.R.id.message is the platform id of the text view that shows an AlertDialog's
        // message.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith(app.getString(R.string.iab_purchase_authentication_failed)));
        assertFalse(paid());
    }

    /**
     * An unknown tester code typed into the dialog and confirmed with the positive button leaves
     * the dialog showing, with the invalid-code error on its input layout. Nothing is unlocked,
     * and the tester-code button on the screen stays enabled.
     */
    @Test
    public void invalidTesterCodeKeepsTheDialogOpen() throws Exception {
        SendFeedbackActivity screen = Robolectric.buildActivity(SendFeedbackActivity.class).setup().get();
        screen.testerCodeButtonClicked(null);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.testers_code)).setText("TESTER-2016");
        // The assertions that follow require this click to keep the dialog open instead of
        // dismissing it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.trial_period_testers_code_invalid_code),
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.testers_code_text_input_layout)).getError()));
        assertFalse(LicenseManager.isUnlocked());
        assertTrue(screen.findViewById(R.id.activity_help_hercule_tester_code_button).isEnabled());
    }

    /**
     * Builds a fresh registration screen, types the address and clicks its button. The screen is
     * returned so the caller can watch the button text or the field error.
     */
    private GetUserEmailActivity register(String email) throws Exception {
        GetUserEmailActivity screen = Robolectric.buildActivity(GetUserEmailActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.activity_get_user_email_email_value)).setText(email);
        screen.onButtonClicked(screen.findViewById(R.id.activity_get_user_email_button));
        return screen;
    }

    /**
     * The alarm receiver posts notification -2, which opens the registration screen. Registering a
     * mixed-case address stores it lowercased on the server, while the preference keeps the
     * address as it was typed. A second registration that differs only in case shows the
     * already-registered label.
     */
    @Test
    public void courseNotificationOpensTheScreenThatRegistersAnAddressOnce() throws Exception {
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(-2);
        assertEquals(GetUserEmailActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        CourseServer server = new CourseServer();
        try {
            pointAt(R.string.preferences_key_course_server_url, server.url());
            Button first = register("John.Doe@gmail.com").findViewById(R.id.activity_get_user_email_button);
            waitFor(() -> first.getText().toString().equals(app.getString(R.string.activity_get_user_email_button_registered)));
            assertTrue(server.addresses().contains("john.doe@gmail.com"));
            assertEquals("John.Doe@gmail.com", PreferenceManager.getDefaultSharedPreferences(app)
                    .getString(app.getString(R.string.preferences_key_user_email_for_course), null));

            // Only the letter case differs from the first registration, and the screen shows the
            // already-registered label.
            Button second = register("john.doe@gmail.com").findViewById(R.id.activity_get_user_email_button);
            waitFor(() -> second.getText().toString().equals(app.getString(R.string.activity_get_user_email_button_already_registered)));
        } finally {
            server.stop();
        }
    }

    /**
     * One address has a domain one letter off gmail.com and the other has no @. Both show the
     * email error on the input layout, and neither reaches the server.
     */
    @Test
    public void malformedAddressIsRefused() throws Exception {
        CourseServer server = new CourseServer();
        try {
            pointAt(R.string.preferences_key_course_server_url, server.url());
            for (String email : new String[]{"john.doe@gmal.com", "john.doe.example"}) {
                GetUserEmailActivity screen = register(email);
                assertEquals(app.getString(R.string.activity_get_user_email_error_email),
                        String.valueOf(((TextInputLayout) screen.findViewById(R.id.activity_get_user_email_email_value_input_layout)).getError()));
            }
            // An empty address set shows that no registration request was sent for either refused
            // address.
            assertTrue(server.addresses().isEmpty());
        } finally {
            server.stop();
        }
    }

    /**
     * A server that answers 200 with no body makes registration fail. The button is disabled while
     * the request runs, then is enabled again with its original label.
     */
    @Test
    public void addressOnASubdomainIsSentAndAnEmptyAnswerIsAFailure() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // A response length of -1 tells HttpExchange that no body follows.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            // The URL uses the port the server was actually bound to, read back from getAddress().
            pointAt(R.string.preferences_key_course_server_url, "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
            Button button = register("jane@mail.example.org").findViewById(R.id.activity_get_user_email_button);
            // Checked at once after the click, before the background request has answered.
            assertFalse(button.isEnabled());
            waitFor(button::isEnabled);
            assertEquals(app.getString(R.string.activity_get_user_email_button), button.getText().toString());
        } finally {
            empty.stop(0);
        }
    }

    /**
     * The shop lists the two promotions the local server returns, and the first one's button shows
     * the code SPRING20. After the server stops, a newly built shop shows its error panel.
     */
    @Test
    public void nutritionShopListsThePromotionsOrItsErrorPanel() throws Exception {
        PromotionsServer server = new PromotionsServer();
        pointAt(R.string.preferences_key_promotions_url, server.url());
        ShopNutritionActivity shop = Robolectric.buildActivity(ShopNutritionActivity.class).setup().get();
        LinearLayout promotions = shop.findViewById(R.id.activity_shop_nutrition_nutrition_myprotein_promotions_layout);
        // Promotions are filled in after a network load, so the test waits for both rows.
        waitFor(() -> promotions.getChildCount() == 2);
        assertEquals(app.getString(R.string.activity_shop_nutrition_promotion_button_code, "SPRING20"),
                ((TextView) promotions.getChildAt(0).findViewById(R.id.promotion_code_button)).getText().toString());

        // The server stops before the second shop is built, so that shop's load fails.
        server.stop();
        ShopNutritionActivity offline = Robolectric.buildActivity(ShopNutritionActivity.class).setup().get();
        android.view.View error = offline.findViewById(R.id.activity_shop_nutrition_nutrition_error_layout);
        waitFor(() -> error.getVisibility() == android.view.View.VISIBLE);
    }

    /**
     * Clicking the lose-fat card starts an ACTION_VIEW intent whose data is an http or https link.
     */
    @Test
    public void shopCardOpensItsLink() throws Exception {
        ShopWorkoutsActivity shop = Robolectric.buildActivity(ShopWorkoutsActivity.class).setup().get();
        shop.findViewById(R.id.activity_shop_workouts_lose_fat_card_view).performClick();
        Intent opened = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("http"));
    }
}
