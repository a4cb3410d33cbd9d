// Stands in for pl.aprilapps.easyphotopicker.EasyImage (easyimage, not served): opens the gallery
// and hands the picked image back as a file copied from its content Uri.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class EasyImage {
    private static final int REQ_PICK_PICTURE_FROM_GALLERY = 7458;
    private static final String PREFS = "EasyImage";
    private static final String KEY_TYPE = "type";

    public enum ImageSource {
        GALLERY, CAMERA
    }

    /** Opens the gallery; type comes back unchanged in the callbacks. */
    public static void openGallery(Activity activity, int type) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_TYPE, type).apply();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQ_PICK_PICTURE_FROM_GALLERY);
    }

    /** Handles the gallery's result; results of other requests are left alone. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callbacks) {
        // Only the gallery request is handled; the library's camera, documents and chooser
        // requests are ignored here.
        if (requestCode != REQ_PICK_PICTURE_FROM_GALLERY) {
            return;
        }
        int type = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_TYPE, 0);
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            callbacks.onCanceled(ImageSource.GALLERY, type);
            return;
        }
        try {
            File dir = new File(activity.getCacheDir(), "EasyImage");
            dir.mkdirs();
            File file = File.createTempFile("picked", ".jpg", dir);
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            callbacks.onImagesPicked(Collections.singletonList(file), ImageSource.GALLERY, type);
        } catch (IOException e) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, type);
        }
    }

    /**
     * The photo the camera took before its capture was cancelled. This stand-in opens no camera
     * (nothing calls openCamera), so no such photo exists and the answer is null.
     */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        return null;
    }
}
