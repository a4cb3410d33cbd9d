// Stands in for com.thebrownarrow.customfont.CustomFontTextView (customfont, on no registry): a
// TextView.
package com.thebrownarrow.customfont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
