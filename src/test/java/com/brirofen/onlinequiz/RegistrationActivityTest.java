/*
 * Drives the sign-up screen against the quiz server that QuizTestBase starts. A helper fills the
 * three fields and clicks register, and each test then checks the shared preferences and what the
 * screen did next. A good sign-up must log the user in and start CategoriesActivity. An empty
 * field must stop at a toast before any request is sent. An address the server already holds must
 * show the server's own message and leave the user logged out.
 */
package com.brirofen.onlinequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-up on the server stores the user. */
public class RegistrationActivityTest extends QuizTestBase {

    /**
     * Fills every field, even with an empty string, so a test can leave out exactly one input.
     */
    static void signUp(RegistrationActivity activity, String username, String email, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.register).performClick();
    }

    @Test
    public void signUpStoresTheUserAndOpensTheCategories() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        signUp(activity, "erin", "erin@example.com", "secret");
        // The server's reply reaches the app only while waitFor idles the main looper, so the
        // login is polled rather than checked at once.
        waitFor(prefs::isLoggedIn);
        assertEquals("erin@example.com", prefs.getUser().getEmail());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyFieldShowsAMessageAndSendsNothing() throws InterruptedException {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        signUp(activity, "erin", "", "secret");
        assertEquals(activity.getString(R.string.checkInputs), ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to come back and be handled, so the logged-out check below
        // would also catch a request that was sent.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(SharedPrefManager.getInstance(activity).isLoggedIn());
    }

    @Test
    public void takenEmailShowsTheServerMessage() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        signUp(activity, "alice2", "alice@example.com", "secret");
        // The toast comes only once the server's reply is handled, so it is waited for before its
        // text is compared.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Email already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPrefManager.getInstance(activity).isLoggedIn());
    }
}
