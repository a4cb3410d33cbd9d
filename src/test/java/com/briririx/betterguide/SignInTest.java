package com.briririx.betterguide;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.briririx.betterguide.activities.AwaitActivationActivity;
import com.briririx.betterguide.activities.ProfileActivity;
import com.briririx.betterguide.activities.SignIn;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Prefs1;
import com.briririx.betterguide.manager.PrefsManager;
import com.briririx.betterguide.models.DataLogin;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs the SignIn activity against the account backend that the AccountTest base sets up. Each
 * test registers accounts, launches the screen, taps login and reads the resulting dialog as one
 * "title: body" string. A successful login stores the login data in Prefs. Depending on the
 * Remember me box, it also stores the email, the password and the autoLogin flag in Prefs1. Other
 * tests cover the form checks, a wrong password, a server error, no network, the hidden
 * development-mode switch and the exit prompt.
 */
public class SignInTest extends AccountTest {

    private static void fill(SignIn signIn, String email, String password) {
        ((EditText) signIn.findViewById(R.id.email)).setText(email);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
    }

    private static CharSequence error(SignIn signIn, int id) {
        return ((EditText) signIn.findViewById(id)).getError();
    }

    @Test
    public void signInWithoutKeyStoresTheLoginAndAwaitsActivation() throws Exception {
        String email = newEmail();
        // Two profile names give two profiles in the stored login, in the order given, so index 1
        // is "Bob Lee".
        register(email, "secret1", "Ann Lee", "Bob Lee");
        SignIn signIn = launch(SignIn.class);
        fill(signIn, email, "secret1");
        ((CheckBox) signIn.findViewById(R.id.rememberMe)).setChecked(true);
        signIn.findViewById(R.id.login).performClick();

        assertEquals("Success!: Congratulations! You have been successfully logged in.", awaitMessage());
        DataLogin stored = Prefs.getInstance(signIn).getObject("dataLogin", DataLogin.class);
        assertEquals(2, stored.getProfiles().size());
        assertEquals("Bob Lee", stored.getProfiles().get(1).getName());
        assertEquals(email, Prefs.getInstance(signIn).getString("email", ""));
        // The null default makes this a check that the key is written with an empty value, not
        // merely that it is absent.
        assertEquals("", Prefs.getInstance(signIn).getString("isActivated", null));
        assertEquals(email, Prefs1.getInstance(signIn).getString("prefSavedEmail", ""));
        assertEquals("secret1", Prefs1.getInstance(signIn).getString("prefSavedPassword", ""));
        assertTrue(Prefs1.getInstance(signIn).getBoolean("autoLogin", false));

        pressOk();
        // The activation screen starts and SignIn finishes only after OK is pressed.
        assertEquals(AwaitActivationActivity.class.getName(), started(signIn).getComponent().getClassName());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void savedCredentialsFillTheFormAndSigningInWithoutRememberMeClearsThem() throws Exception {
        String email = newEmail();
        register(email, "secret1", "Ann Lee");
        // Credentials saved in Prefs1 before launch are what fill the form and tick Remember me.
        Prefs1.getInstance(app()).putString("prefSavedEmail", email);
        Prefs1.getInstance(app()).putString("prefSavedPassword", "secret1");
        SignIn signIn = launch(SignIn.class);
        CheckBox rememberMe = signIn.findViewById(R.id.rememberMe);
        assertEquals(email, ((EditText) signIn.findViewById(R.id.email)).getText().toString());
        assertEquals("secret1", ((EditText) signIn.findViewById(R.id.password)).getText().toString());
        assertTrue(rememberMe.isChecked());

        rememberMe.setChecked(false);
        signIn.findViewById(R.id.login).performClick();
        awaitMessage();
        // Unticking Remember me leaves both keys as empty strings rather than removing them, as
        // the null defaults show.
        assertEquals("", Prefs1.getInstance(signIn).getString("prefSavedEmail", null));
        assertEquals("", Prefs1.getInstance(signIn).getString("prefSavedPassword", null));
        assertFalse(Prefs1.getInstance(signIn).getBoolean("autoLogin", true));
    }

    @Test
    public void emptyOrMalformedInputGetsItsMessageAndSendsNothing() {
        SignIn signIn = launch(SignIn.class);
        signIn.findViewById(R.id.login).performClick();
        // the e-mail pattern is checked again after the emptiness check, and its message stands
        assertEquals("Please enter a valid email address", String.valueOf(error(signIn, R.id.email)));
        assertEquals("Please enter password", String.valueOf(error(signIn, R.id.password)));

        // "ann@mail" has no dot after the @, and "12345" is one character short of the
        // six-character minimum.
        fill(signIn, "ann@mail", "12345");
        signIn.findViewById(R.id.login).performClick();
        assertEquals("Please enter a valid email address", String.valueOf(error(signIn, R.id.email)));
        assertEquals("Please enter at least 6 characters", String.valueOf(error(signIn, R.id.password)));
        // A full second of idle time with no dialog and no stored login shows that no request was
        // sent for the rejected form.
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Prefs.getInstance(signIn).getObject("dataLogin", DataLogin.class));
    }

    @Test
    public void wrongPasswordShowsItsMessageAndClearsTheSavedCredentials() throws Exception {
        String email = newEmail();
        register(email, "secret1", "Ann Lee");
        Prefs1.getInstance(app()).putString("prefSavedEmail", email);
        Prefs1.getInstance(app()).putString("prefSavedPassword", "secret1");
        Prefs1.getInstance(app()).putBoolean("autoLogin", true);
        SignIn signIn = launch(SignIn.class);
        fill(signIn, email, "secret2");
        signIn.findViewById(R.id.login).performClick();

        // As with unticking Remember me, a rejected password empties the saved email and turns
        // autoLogin off.
        assertEquals("Oops!: Please check your email or password and try again", awaitMessage());
        assertEquals("", Prefs1.getInstance(signIn).getString("prefSavedEmail", null));
        assertFalse(Prefs1.getInstance(signIn).getBoolean("autoLogin", true));
        assertNull(Prefs.getInstance(signIn).getObject("dataLogin", DataLogin.class));
    }

    @Test
    public void aServerErrorShowsItsMessage() {
        // This is set before launch, so the login request meets the server's not-found reply;
        // SERVER_ERROR comes from the base class.
        serverAnswersNotFound();
        SignIn signIn = launch(SignIn.class);
        fill(signIn, newEmail(), "secret1");
        signIn.findViewById(R.id.login).performClick();
        assertEquals(SERVER_ERROR, awaitMessage());
    }

    @Test
    public void withoutNetworkShowsItsMessage() {
        SignIn signIn = launch(SignIn.class);
        // The network is taken away after launch, so the check happens at the tap, and the message
        // is read through message() with no wait for a server reply.
        noNetwork(signIn);
        fill(signIn, newEmail(), "secret1");
        signIn.findViewById(R.id.login).performClick();
        assertEquals("No Internet Connection!: " + signIn.getString(R.string.no_internet_error), message());
    }

    @Test
    public void tappingTheHiddenSwitchTogglesDevelopmentMode() {
        SignIn signIn = launch(SignIn.class);
        View modeLabel = signIn.findViewById(R.id.mode);
        assertEquals(View.GONE, modeLabel.getVisibility());
        // The first eight taps on the dev view only count; the toast after the eighth says one
        // more is needed, and the ninth opens the confirmation dialog.
        for (int i = 0; i < 8; i++) {
            signIn.findViewById(R.id.dev).performClick();
        }
        assertEquals("One more click", ShadowToast.getTextOfLatestToast());
        signIn.findViewById(R.id.dev).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Switch to Development Mode", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);

        assertTrue(PrefsManager.getInstance().isDevMode());
        assertEquals(View.VISIBLE, modeLabel.getVisibility());
        // A fresh SignIn shows the label too, so the mode is kept in PrefsManager and not only on
        // this screen.
        assertEquals(View.VISIBLE, launch(SignIn.class).findViewById(R.id.mode).getVisibility());
    }

    @Test
    public void backAsksToExitAndOkClosesTheApp() {
        SignIn signIn = launch(SignIn.class);
        signIn.onBackPressed();
        // Back does not finish the activity at once: it asks first, and only OK finishes it.
        assertEquals("Are You Sure?: Do you want to exit Better Health Navigation?", message());
        pressOk();
        assertTrue(signIn.isFinishing());
    }

    /** The code a reply with a key leads to (the stand-in sends none): OK opens the profiles. */
    @Test
    public void activatedLoginCodeOpensTheProfiles() {
        SignIn signIn = launch(SignIn.class);
        // Calls BasicDialog directly with code 6. The first test showed the same title and text
        // and led to the activation screen, while this one leads to ProfileActivity, so the code
        // and not the text decides where OK goes.
        new BasicDialog().showDialog(signIn, "Success!", "Congratulations! You have been successfully logged in.", false, false, 6);
        pressOk();
        assertEquals(ProfileActivity.class.getName(), started(signIn).getComponent().getClassName());
        assertTrue(signIn.isFinishing());
    }
}
