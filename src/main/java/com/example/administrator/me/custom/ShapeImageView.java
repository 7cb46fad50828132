/*
 * Draws an ordinary ImageView through a circular clip that is recomputed on every draw.
 */
package com.example.administrator.me.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片 (avatars and round icons): the picture is clipped to the largest circle in the view.
 */
public class ShapeImageView extends ImageView {
    /**
     * One Path is reused across draws, so no new one is allocated per frame; it is reset before
     * each use.
     */
    private Path path = new Path();

    public ShapeImageView(Context context) {
        super(context);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset comes first so that circles from earlier draws, for example before a resize, do
        // not add to the clip. For a 200 by 100 view, the circle is centred at (100, 50) with
        // radius 50.
        path.reset();
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore bracket the clip, so it ends with this view's drawing and leaves later
        // drawing on the same canvas unclipped.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
