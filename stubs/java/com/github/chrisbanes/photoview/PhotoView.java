// Stand-in for the PhotoView library's zoomable image view, which is not served here. It is a
// plain ImageView that shows the picture it is given; zooming is left out.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaximumScale(float maximumScale) {
        // No zoom, so no scale limit to keep.
    }
}
