package com.briririx.betterguide.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * An image view that loads its picture from a Uri with Picasso and keeps the picture's aspect
 * ratio, so a wrap_content side follows the image.
 */
public class WrapContentDraweeView extends ImageView {

    public WrapContentDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the picture's aspect ratio when one side is wrap_content.
        setAdjustViewBounds(true);
    }

    /**
     * callerContext is the screen asking for the image; it tags the request.
     */
    public void setImageURI(Uri uri, Object callerContext) {
        // Loads asynchronously; the tag lets the calling screen's requests be paused or cancelled
        // together.
        Picasso.with(getContext()).load(uri).tag(callerContext).into(this);
    }
}
