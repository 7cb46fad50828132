// Stand-in for the ZoomPreviewPicture library's GPreviewBuilder: opens a full-screen preview of the
// images (loaded by their getUrl() with Glide), paged from the index given, with a row of dots
// marking the image shown. With single fling a tap closes it; with drag, pulling an image down by a
// quarter of the screen closes it.
package com.previewlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

public class GPreviewBuilder {

    public enum IndicatorType {
        /**
         * Only Dot exists in this stub, while the library also offers a Number indicator.
         */
        Dot
    }

    private final Activity activity;
    private final List<IThumbViewInfo> images = new ArrayList<>();
    private int currentIndex;
    private boolean singleFling;
    private boolean drag;
    private IndicatorType type = IndicatorType.Dot;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> data) {
        images.clear();
        images.addAll(data);
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) {
        this.currentIndex = index;
        return this;
    }

    public GPreviewBuilder setSingleFling(boolean singleFling) {
        this.singleFling = singleFling;
        return this;
    }

    public GPreviewBuilder setDrag(boolean drag) {
        this.drag = drag;
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        this.type = type;
        return this;
    }

    public void start() {
        // The stub shows the images in a full-screen dialog and never reads getBounds or
        // getVideoUrl. The library starts its own preview activity, zooms each image out from its
        // thumbnail's bounds and can play a video address.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final float dp = activity.getResources().getDisplayMetrics().density;
        final ViewPager pager = new ViewPager(activity);
        final int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        FrameLayout root = new FrameLayout(activity) {
            float downY;

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downY = ev.getY();
                }
                return drag && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > slop;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                float dy = Math.max(0, ev.getY() - downY);
                if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    pager.setTranslationY(dy);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    if (dy > getHeight() / 4f) {
                        dialog.dismiss();
                    } else {
                        pager.setTranslationY(0);
                    }
                }
                return true;
            }
        };
        root.setBackgroundColor(Color.BLACK);
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        final LinearLayout dots = new LinearLayout(activity);
        int pad = (int) (16 * dp);
        dots.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(activity);
            GradientDrawable round = new GradientDrawable();
            round.setShape(GradientDrawable.OVAL);
            dot.setBackground(round);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (8 * dp), (int) (8 * dp));
            lp.leftMargin = lp.rightMargin = (int) (3 * dp);
            dots.addView(dot, lp);
        }
        dots.setVisibility(type == IndicatorType.Dot && images.size() > 1 ? View.VISIBLE : View.GONE);
        root.addView(dots, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Context context = container.getContext();
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The stub loads images with Glide directly. The library loads them through the
                // image loader the app registers with it.
                Glide.with(activity).load(images.get(position).getUrl()).into(image);
                if (singleFling) {
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        ViewPager.SimpleOnPageChangeListener marker = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dots.getChildCount(); i++) {
                    ((GradientDrawable) dots.getChildAt(i).getBackground())
                            .setColor(i == position ? Color.WHITE : Color.GRAY);
                }
            }
        };
        pager.addOnPageChangeListener(marker);
        pager.setCurrentItem(currentIndex, false);
        marker.onPageSelected(pager.getCurrentItem());

        dialog.setContentView(root);
        dialog.show();
    }
}
