/*
 * Tests the password change screen, where each fill call types the three fields and submits. A
 * successful change is checked on the server by logging in with the new password. Pressing OK then
 * starts SignIn on a cleared task. The other tests cover an unknown e-mail, the input checks that
 * send nothing, a server error and a missing network.
 */
package com.briririx.betterguide;

import android.content.Intent;
import android.widget.EditText;

import com.briririx.betterguide.activities.ChangePassword;
import com.briririx.betterguide.activities.SignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ChangePasswordTest extends AccountTest {

    /**
     * Submitting inside fill makes each call one full attempt, so the tests repeat it with new
     * values.
     */
    private static void fill(ChangePassword screen, String email, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.emailField)).setText(email);
        ((EditText) screen.findViewById(R.id.passwordField)).setText(password);
        ((EditText) screen.findViewById(R.id.confirmPasswordField)).setText(confirm);
        screen.findViewById(R.id.submitLayout).performClick();
    }

    @Test
    public void changingThePasswordTakesEffectAndLogsOut() throws Exception {
        String email = newEmail();
        // Registering first gives the server an account whose password can change.
        register(email, "secret1", "Ann Lee");
        ChangePassword screen = launch(ChangePassword.class);
        fill(screen, email, "better2", "better2");

        assertEquals("Congratulations!: You have changed your password.", awaitMessage());
        // The server's login answer confirms the new password, not just the dialog text.
        assertEquals("success", post("users/api_login", "email", email, "password", "better2").getString("message"));
        pressOk();
        Intent next = started(screen);
        assertEquals(SignIn.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly these two, so the sign-in screen opens on a cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void unknownEmailShowsTheServerMessage() {
        ChangePassword screen = launch(ChangePassword.class);
        // A fresh e-mail is never registered, so the server's own refusal text is shown.
        fill(screen, newEmail(), "better2", "better2");
        assertEquals("Oops!: No account is registered with this Email ID.", awaitMessage());
    }

    @Test
    public void inputChecksShowTheirMessagesAndSendNothing() {
        ChangePassword screen = launch(ChangePassword.class);
        // All three fields empty set all three errors on one submit.
        fill(screen, "", "", "");
        assertEquals("Please enter a valid email address", String.valueOf(((EditText) screen.findViewById(R.id.emailField)).getError()));
        assertEquals("Please enter password", String.valueOf(((EditText) screen.findViewById(R.id.passwordField)).getError()));
        assertEquals("Please enter password again", String.valueOf(((EditText) screen.findViewById(R.id.confirmPasswordField)).getError()));

        fill(screen, "ann@mail.example", "better2", "better3");
        // A valid e-mail clears its earlier error even though the passwords still fail.
        assertNull(((EditText) screen.findViewById(R.id.emailField)).getError());
        assertEquals("Passwords must be match", String.valueOf(((EditText) screen.findViewById(R.id.confirmPasswordField)).getError()));
        // Case counts: passwords differing only in one capital letter are still rejected.
        fill(screen, "ann@mail.example", "better2", "Better2");
        assertEquals("Passwords must be match", String.valueOf(((EditText) screen.findViewById(R.id.confirmPasswordField)).getError()));
        idle(1000);
        // After a second of looper time no dialog exists, so the failed checks opened no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aServerErrorShowsItsMessage() {
        // The error answer is arranged before the screen opens, so the first submit meets it.
        serverAnswersNotFound();
        ChangePassword screen = launch(ChangePassword.class);
        fill(screen, "ann@mail.example", "better2", "better2");
        assertEquals(SERVER_ERROR, awaitMessage());
    }

    @Test
    public void withoutNetworkShowsItsMessage() {
        ChangePassword screen = launch(ChangePassword.class);
        noNetwork(screen);
        fill(screen, "ann@mail.example", "better2", "better2");
        // This screen uses its own no-network text resource.
        assertEquals("No Internet Connection!: " + screen.getString(R.string.internetNotAvailable), message());
    }
}
