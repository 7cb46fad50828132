package com.example.administrator.me.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 点击动画
 */
public class AniUtil {

    /**
     * Shrinks the view a little and back again, repeat times, duration ms each way.
     */
    public static void forView(View view, double duration, double repeat) {
        ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration((long) duration);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount((int) (2 * repeat) - 1);
        view.startAnimation(animation);
    }
}
