// Stands in for lal.adhish.gifprogressbar.GifView (gifprogressbar, on no registry): an ImageView
// showing the image resource it is given.
package lal.adhish.gifprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A GIF resource shows as a still image here, not animated.
 */
public class GifView extends ImageView {

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
