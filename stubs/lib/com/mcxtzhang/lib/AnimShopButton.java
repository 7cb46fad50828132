// Stand-in for the AnimShopButton library's AnimShopButton: a minus circle, the count and a plus
// circle. A tap on the plus raises the count up to the max count, a tap on the minus lowers it down
// to one; each tap is reported to the IOnAddDelListener, as a success with the new count or, at the
// bounds, as a failure with the count kept.
package com.mcxtzhang.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AnimShopButton extends View {

    private int count;
    private int maxCount = Integer.MAX_VALUE;
    private IOnAddDelListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnimShopButton(Context context) {
        this(context, null);
    }

    public AnimShopButton(Context context, AttributeSet attrs) {
        // The stub passes XML attributes only to View and reads none of its own. The library reads
        // custom attributes such as its colours and max count.
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setOnAddDelListener(IOnAddDelListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cell = (int) (28 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(cell * 3, widthMeasureSpec), resolveSize(cell, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 3f, cy = getHeight() / 2f, r = Math.min(cell, getHeight()) / 2f - 2;
        paint.setStrokeWidth(3);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cell / 2, cy, r, paint);
        canvas.drawLine(cell / 2 - r / 2, cy, cell / 2 + r / 2, cy, paint);
        paint.setColor(Color.RED);
        canvas.drawCircle(cell * 2.5f, cy, r, paint);
        canvas.drawLine(cell * 2.5f - r / 2, cy, cell * 2.5f + r / 2, cy, paint);
        canvas.drawLine(cell * 2.5f, cy - r / 2, cell * 2.5f, cy + r / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(r * 1.2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(count), cell * 1.5f, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float cell = getWidth() / 3f;
            if (event.getX() < cell) {
                del();
            } else if (event.getX() > cell * 2) {
                add();
            }
            performClick();
        }
        return true;
    }

    private void add() {
        if (count >= maxCount) {
            if (listener != null) {
                listener.onAddFailed(count, IOnAddDelListener.FailType.COUNT_MAX);
            }
            return;
        }
        count++;
        invalidate();
        if (listener != null) {
            listener.onAddSuccess(count);
        }
    }

    private void del() {
        // The stub never lowers the count below one. The library goes down to zero, and at zero it
        // hides the minus and the count.
        if (count <= 1) {
            if (listener != null) {
                listener.onDelFaild(count, IOnAddDelListener.FailType.COUNT_MIN);
            }
            return;
        }
        count--;
        invalidate();
        if (listener != null) {
            listener.onDelSuccess(count);
        }
    }
}
