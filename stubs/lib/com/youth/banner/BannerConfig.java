// Stand-in for the Banner library's BannerConfig: the position of the page indicator.
package com.youth.banner;

import android.view.Gravity;

public class BannerConfig {
    public static final int CENTER = Gravity.CENTER_HORIZONTAL;
}
