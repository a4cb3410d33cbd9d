// Stands in for com.theartofdev.edmodo.cropper.CropImageActivity (android-image-cropper, not
// served): with no crop window to drag, it crops the source image's centre to the fixed aspect
// ratio (or keeps it whole), writes it to a cache file and returns that file's Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the library's activity, which shows a crop window and waits for the user, this one
 * finishes at once, and nothing reads the guideline, rotation, auto-zoom or multi-touch options.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent options = getIntent();
        if (options.hasExtra(CropImage.EXTRA_TITLE)) {
            setTitle(options.getCharSequenceExtra(CropImage.EXTRA_TITLE));
        }
        Intent result = new Intent();
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream((Uri) options.getParcelableExtra(CropImage.EXTRA_SOURCE))) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) {
                throw new IOException("Not an image: " + options.getParcelableExtra(CropImage.EXTRA_SOURCE));
            }
            Bitmap cropped = source;
            if (options.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false)) {
                int ratioX = options.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1);
                int ratioY = options.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1);
                int width = Math.min(source.getWidth(), source.getHeight() * ratioX / ratioY);
                int height = width * ratioY / ratioX;
                cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            }
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file));
            setResult(RESULT_OK, result);
        } catch (IOException | RuntimeException e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
