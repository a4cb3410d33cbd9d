package com.briririx.betterguide.helpers;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.briririx.betterguide.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for the profile pictures: decoding, scaling down, mirroring and caching.
 */
public class ImageHelper
{
    public static Bitmap decodeBitmap(String path)
    {
        // Returns null when the file is missing or cannot be decoded; no exception is thrown.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Mirrors the picture left to right, as a front camera photo is seen as a mirror image.
     */
    public static Bitmap processBitmap(Bitmap bitmap)
    {
        Matrix matrix = new Matrix();
        // The negative x scale flips the picture horizontally. The source bitmap is not changed
        // and a new one is returned.
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the image at uri with the largest power-of-two sample size that keeps both sides at
     * least reqSize pixels; for example 4000x3000 with 500 decodes at 1/4, as 1000x750.
     */
    public static Bitmap decodeSampledBitmap(ContentResolver resolver, Uri uri, int reqSize) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, with no pixels in memory.
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        int sampleSize = 1;
        // Doubles only while the next halving still leaves both sides at reqSize or more. An image
        // already smaller than reqSize on a side decodes at full size.
        while (options.outWidth / (sampleSize * 2) >= reqSize && options.outHeight / (sampleSize * 2) >= reqSize)
        {
            sampleSize *= 2;
        }
        // The first stream was read and closed, so the second pass opens the uri again.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;

        in = resolver.openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        // A null decode becomes an IOException, so callers have one failure path.
        if (bitmap == null)
        {
            throw new IOException("Cannot decode the image " + uri);
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG to a new file in the app's cache folder and returns the file.
     */
    public static File saveToFile(Bitmap bitmap) throws IOException
    {
        // createTempFile picks a new unique name on each call, so earlier files are never
        // overwritten. Nothing here deletes them.
        File file = File.createTempFile("image", ".jpg", MyApplication.getInstance().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        }
        finally
        {
            out.close();
        }
        return file;
    }
}
