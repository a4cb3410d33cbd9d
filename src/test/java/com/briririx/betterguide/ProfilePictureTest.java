/*
 * Drives the profile-picture flow from the main screen's drawer header. A tap on the header image
 * opens a choice of source tiles. The gallery or camera photo then goes to the crop screen, and
 * the result is uploaded to the server. Each test stores a registered login through the inherited
 * account helpers, launches the main activity and acts on the view that headerImage finds. The
 * first two tests follow the flow with permissions granted up front or granted one request at a
 * time. The last two hand the header tap to shared helpers that cover denial and compression
 * failure.
 */
package com.briririx.betterguide;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.briririx.betterguide.activities.CameraActivity;
import com.briririx.betterguide.activities.MainActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile picture, changed from the drawer header of the main screen. */
public class ProfilePictureTest extends AccountTest {

    /**
     * The header is taken as position 0 of the drawer's adapter, with no recycled view passed to
     * getView, and the image is then looked up inside that row.
     */
    private static ImageView headerImage(MainActivity main) {
        ListView drawer = main.findViewById(R.id.drawer);
        return drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.iv_header_profile_image);
    }

    @Test
    public void changingThePictureUploadsItAndUpdatesTheProfile() throws Exception {
        String email = newEmail();
        // The login is stored with index 1. The assertions below expect the second profile's image
        // to change while the first profile's image stays empty.
        storeLogin(app(), register(email, "secret1", "Ann Lee", "Bob Lee"), 1);
        // Both permissions are granted before launch, so the header tap goes straight to the
        // source choice without any permission request.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installGallery();
        MainActivity main = launch(MainActivity.class);
        ImageView header = headerImage(main);
        header.performClick();
        pickTile(main, "Gallery");
        answerGallery(main, photo());
        // Answering the gallery must start the crop screen for a result before the upload outcome
        // is awaited.
        assertEquals(CropImageActivity.class.getName(), runStartedForResult(main).intent.getComponent().getClassName());

        // The message is awaited first so that the upload and the profile update have finished
        // before the stored login is read.
        assertEquals("Success!: Congratulations! You have Updated Your Profile.", awaitMessage());
        String image = storedLogin().getProfiles().get(1).getImage();
        // The stored image must be a server URL under the uploads path rather than the local
        // photo's path.
        assertTrue(image.startsWith(backend.getBaseUrl() + "uploads/"));
        // A fresh login fetches the server's copy of the profiles, so the second profile's image
        // there can be compared with the stored one.
        JSONObject onServer = post("users/api_login", "email", email, "password", "secret1").getJSONArray("profile").getJSONObject(1);
        assertEquals(image, onServer.getString("image"));
        assertEquals("", storedLogin().getProfiles().get(0).getImage());
        // Picasso loads the picture asynchronously, so the test polls until the header holds a
        // drawable of Picasso's own class.
        waitFor(() -> header.getDrawable() != null && header.getDrawable().getClass().getName().equals("com.squareup.picasso.PicassoDrawable"));
    }

    @Test
    public void withoutPermissionsItAsksForCameraThenStorageThenTheCameraPhotoGoesToTheCrop() throws Exception {
        storeLogin(app(), register(newEmail(), "secret1", "Ann Lee", "Bob Lee"), 0);
        MainActivity main = launch(MainActivity.class);
        headerImage(main).performClick();
        // With nothing granted, the camera permission is requested first, and the storage
        // permission is requested only after the camera request is answered.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissionRequest(main, true);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissionRequest(main, true);

        pickTile(main, "Camera");
        ShadowActivity.IntentForResult camera = awaitStartedForResult(main);
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(9001, camera.requestCode);
        // CameraActivity keeps its photo at a device path; here the photo is one in the sandbox.
        File taken = photo();
        // The camera result carries the photo's path in the extra that CameraActivity defines. The
        // crop screen must then receive that same file as its source URI.
        shadowOf(main).receiveResult(camera.intent, MainActivity.RESULT_OK, new Intent().putExtra(CameraActivity.filePathExtra, taken.getPath()));
        ShadowActivity.IntentForResult crop = awaitStartedForResult(main);
        assertEquals(203, crop.requestCode);
        assertEquals(Uri.fromFile(taken), crop.intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
    }

    @Test
    public void aDeniedPermissionIsAskedAgainOnlyAtTheNextTap() throws Exception {
        storeLogin(app(), register(newEmail(), "secret1", "Ann Lee"), 0);
        MainActivity main = launch(MainActivity.class);
        // The header tap is passed as the action the shared helper repeats for each denial and
        // each later grant.
        denyThenGrantEachPermission(main, () -> headerImage(main).performClick());
    }

    @Test
    public void aPictureThatCannotBeCompressedStartsNoCrop() throws Exception {
        storeLogin(app(), register(newEmail(), "secret1", "Ann Lee"), 0);
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installGallery();
        MainActivity main = launch(MainActivity.class);
        compressionFailsForGalleryAndCamera(main, () -> headerImage(main).performClick());
    }
}
