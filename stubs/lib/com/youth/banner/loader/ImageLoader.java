// Stand-in for the Banner library's ImageLoader: the app's way of putting an image (a path or a URL)
// into an ImageView, which Banner calls for each page.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
