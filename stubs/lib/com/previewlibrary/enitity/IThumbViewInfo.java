// Stand-in for the ZoomPreviewPicture library's IThumbViewInfo: what an image handed to
// GPreviewBuilder.setData tells of itself (its address, the thumbnail's bounds, a video address).
package com.previewlibrary.enitity;

import android.graphics.Rect;

public interface IThumbViewInfo {
    String getUrl();

    Rect getBounds();

    String getVideoUrl();
}
