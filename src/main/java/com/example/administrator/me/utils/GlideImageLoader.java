package com.example.administrator.me.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads pictures with Glide, for the banner and for the screens' own image views.
 */
public class GlideImageLoader extends ImageLoader {

    /**
     * path is an address or a drawable resource id.
     */
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }

    /**
     * Loads the picture as the view's background, so it fills the view.
     */
    public void setBackground(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(new ViewTarget<ImageView, GlideDrawable>(imageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                view.setBackground(resource);
            }
        });
    }
}
