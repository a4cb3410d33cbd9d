// Stands in for com.theartofdev.edmodo.cropper.CropImageView (android-image-cropper, not served):
// only its Guidelines option, which the code passes to CropImage's builder.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    /** When the crop window shows its guidelines. */
    public enum Guidelines {
        /**
         * Only ON here; the library's Guidelines also has OFF and ON_TOUCH.
         */
        ON
    }
}
