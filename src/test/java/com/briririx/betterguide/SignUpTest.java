package com.briririx.betterguide;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.briririx.betterguide.activities.AwaitActivationActivity;
import com.briririx.betterguide.activities.CameraActivity;
import com.briririx.betterguide.activities.SignUp;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.models.DataLogin;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the SignUp activity. Before each test, camera and storage permissions are granted and a
 * gallery is installed. The happy path fills the form, picks a gender from the list dialog and
 * picks a profile photo through the tile picker, which ends at the crop screen. A complete form
 * uploads the photo, registers the account and shows the same success message as sign-in, storing
 * the login data and the gender. Other tests cover each field's error message, a denied
 * permission, a photo that cannot be compressed, an address already registered and no network.
 */
public class SignUpTest extends AccountTest {

    @Before
    public void cameraAndStorageGranted() {
        // These are granted here so that tapping the photo goes straight to the picker; the
        // permission test below denies them again before launch.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installGallery();
    }

    private static void fill(SignUp signUp, String name, String email, String password, String confirm) {
        ((EditText) signUp.findViewById(R.id.fNameInput)).setText(name);
        ((EditText) signUp.findViewById(R.id.emailInput)).setText(email);
        ((EditText) signUp.findViewById(R.id.passwordInput)).setText(password);
        ((EditText) signUp.findViewById(R.id.confirmPasswordInput)).setText(confirm);
    }

    private static void chooseFemale(SignUp signUp) {
        signUp.findViewById(R.id.lnrGender).performClick();
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the gender list; the first test shows that it stores "Female" and sends
        // "F" to the server.
        genders.getListView().performItemClick(null, 1, 1);
    }

    /** The gallery tile, the gallery's pick, the compression and the crop. */
    private static void choosePhotoFromGallery(SignUp signUp) throws Exception {
        signUp.findViewById(R.id.profileImage).performClick();
        pickTile(signUp, "Gallery");
        answerGallery(signUp, photo());
        // The crop screen being started is the last step this helper checks; the tests then submit
        // with the photo chosen.
        assertEquals(CropImageActivity.class.getName(), runStartedForResult(signUp).intent.getComponent().getClassName());
    }

    private static CharSequence error(SignUp signUp, int id) {
        return ((TextView) signUp.findViewById(id)).getError();
    }

    @Test
    public void signUpWithPhotoUploadsRegistersAndAwaitsActivation() throws Exception {
        String email = newEmail();
        SignUp signUp = launch(SignUp.class);
        fill(signUp, "Ann Lee", email, "secret1", "secret1");
        chooseFemale(signUp);
        choosePhotoFromGallery(signUp);
        signUp.findViewById(R.id.btnPostSignUp).performClick();

        assertEquals("Success!: Congratulations! You have been successfully logged in.", awaitMessage());
        DataLogin stored = Prefs.getInstance(signUp).getObject("dataLogin", DataLogin.class);
        assertEquals("Ann Lee", stored.getProfiles().get(0).getName());
        // The stored profile image is a URL under the backend's uploads folder, which shows that
        // the photo was uploaded as part of signing up.
        assertTrue(stored.getProfiles().get(0).getImage().startsWith(backend.getBaseUrl() + "uploads/"));
        assertEquals("", Prefs.getInstance(signUp).getString("isActivated", null));
        assertEquals("Female", Prefs.getInstance(signUp).getString("Gender", ""));
        // Logs in again to read the account back, showing that the server keeps the gender as a
        // single letter.
        assertEquals("F", post("users/api_login", "email", email, "password", "secret1").getString("gender"));
        pressOk();
        assertEquals(AwaitActivationActivity.class.getName(), started(signUp).getComponent().getClassName());
    }

    @Test
    public void cameraPhotoGoesToTheCrop() throws Exception {
        SignUp signUp = launch(SignUp.class);
        signUp.findViewById(R.id.profileImage).performClick();
        pickTile(signUp, "Camera");
        ShadowActivity.IntentForResult camera = awaitStartedForResult(signUp);
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The test pins the request codes the activity uses: 9001 for the camera here and 203 for
        // the crop below.
        assertEquals(9001, camera.requestCode);
        // Building CameraActivity from the same intent checks that it sets itself up with its
        // "camera" fragment.
        CameraActivity cameraScreen = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        assertNotNull(cameraScreen.getSupportFragmentManager().findFragmentByTag("camera"));

        // CameraActivity keeps its photo at a device path; here the photo is one in the sandbox.
        File taken = photo();
        // The reply carries the photo's path under CameraActivity.filePathExtra, and the crop's
        // source below is that same file as a file Uri.
        shadowOf(signUp).receiveResult(camera.intent, SignUp.RESULT_OK,
                new Intent().putExtra(CameraActivity.filePathExtra, taken.getPath()));
        ShadowActivity.IntentForResult crop = awaitStartedForResult(signUp);
        assertEquals(203, crop.requestCode);
        assertEquals(Uri.fromFile(taken), crop.intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
    }

    @Test
    public void formChecksShowTheirMessagesAndSendNothing() throws Exception {
        SignUp signUp = launch(SignUp.class);
        // An empty form sets an error on every field at once, including the gender label, rather
        // than stopping at the first one.
        signUp.findViewById(R.id.btnPostSignUp).performClick();
        assertEquals("Please enter first name", String.valueOf(error(signUp, R.id.fNameInput)));
        assertEquals("Please enter a valid email address", String.valueOf(error(signUp, R.id.emailInput)));
        assertEquals("Please enter password", String.valueOf(error(signUp, R.id.passwordInput)));
        assertEquals("Please enter password again", String.valueOf(error(signUp, R.id.confirmPasswordInput)));
        assertEquals("Please select Gender", String.valueOf(error(signUp, R.id.txtGender)));

        fill(signUp, "Ann Lee", newEmail(), "secret1", "secret2");
        chooseFemale(signUp);
        signUp.findViewById(R.id.btnPostSignUp).performClick();
        assertEquals("Oops! Passwords must match", String.valueOf(error(signUp, R.id.confirmPasswordInput)));
        // Choosing a gender clears its error even though the form still fails on the passwords.
        assertNull(error(signUp, R.id.txtGender));
        ((EditText) signUp.findViewById(R.id.confirmPasswordInput)).setText("Secret1");
        signUp.findViewById(R.id.btnPostSignUp).performClick();
        assertEquals("Oops! Passwords must match", String.valueOf(error(signUp, R.id.confirmPasswordInput)));

        ((EditText) signUp.findViewById(R.id.confirmPasswordInput)).setText("secret1");
        signUp.findViewById(R.id.btnPostSignUp).performClick();
        // With every field valid, the missing photo is reported in a dialog rather than as a field
        // error.
        assertEquals("Oops!: Please choose Your Profile Picture", message());
    }

    @Test
    public void aDeniedPermissionIsAskedAgainOnlyAtTheNextTap() throws Exception {
        shadowOf((Application) app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignUp signUp = launch(SignUp.class);
        denyThenGrantEachPermission(signUp, () -> signUp.findViewById(R.id.profileImage).performClick());
    }

    @Test
    public void aPhotoThatCannotBeCompressedStartsNoCrop() throws Exception {
        SignUp signUp = launch(SignUp.class);
        compressionFailsForGalleryAndCamera(signUp, () -> signUp.findViewById(R.id.profileImage).performClick());
    }

    @Test
    public void alreadyRegisteredEmailShowsTheServerMessage() throws Exception {
        String email = newEmail();
        register(email, "secret1", "Ann Lee");
        SignUp signUp = launch(SignUp.class);
        fill(signUp, "Ann Lee", email, "secret1", "secret1");
        chooseFemale(signUp);
        choosePhotoFromGallery(signUp);
        signUp.findViewById(R.id.btnPostSignUp).performClick();
        // The server's refusal is shown as its message, and no login data is stored.
        assertEquals("Oops!: This Email ID is already registered.", awaitMessage());
        assertNull(Prefs.getInstance(signUp).getObject("dataLogin", DataLogin.class));
    }

    @Test
    public void withoutNetworkShowsItsMessage() throws Exception {
        SignUp signUp = launch(SignUp.class);
        fill(signUp, "Ann Lee", newEmail(), "secret1", "secret1");
        chooseFemale(signUp);
        choosePhotoFromGallery(signUp);
        // The network is removed after the photo is chosen, so the form and photo are complete
        // when the tap meets the missing connection.
        noNetwork(signUp);
        signUp.findViewById(R.id.btnPostSignUp).performClick();
        // The text differs from SignIn's: it uses pls_check_network_connection rather than
        // no_internet_error.
        assertEquals("No Internet Connection!: " + signUp.getString(R.string.pls_check_network_connection), message());
    }
}
