// Stand-in for the ZLoading library's ZLoadingDialog: a dialog with a turning arc in the loading
// colour (one turn lasts the duration factor times a second) above the hint text, on a rounded
// background of the dialog colour; the setters chain and the dialog is built when first shown.
package com.zyao89.view.zloading;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ZLoadingDialog {

    private final Context context;
    private Dialog dialog;
    private int loadingColor = Color.WHITE;
    private String hintText = "";
    private boolean cancelOnTouchOutside = true;
    private float hintTextSize = 14;
    private int hintTextColor = Color.WHITE;
    private double durationTime = 1;
    private int backgroundColor = Color.BLACK;

    public ZLoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * The type is ignored, unlike the library, which builds the animation that the type names.
     */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        this.loadingColor = color;
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        this.hintText = text;
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        this.cancelOnTouchOutside = cancel;
        return this;
    }

    public ZLoadingDialog setHintTextSize(float size) {
        this.hintTextSize = size;
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        this.hintTextColor = color;
        return this;
    }

    /** The animation's duration as a factor of its normal one. */
    public ZLoadingDialog setDurationTime(double time) {
        this.durationTime = time;
        return this;
    }

    public ZLoadingDialog setDialogBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public void show() {
        if (dialog == null) {
            dialog = create();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private Dialog create() {
        final float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (20 * dp);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(backgroundColor);
        bg.setCornerRadius(8 * dp);
        box.setBackground(bg);

        // The one type the app uses (LEAF_ROTATE) is drawn as a turning arc in the loading colour.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(loadingColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * dp);
        View spinner = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                float inset = 4 * dp;
                canvas.drawArc(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), 0, 270, false, paint);
            }
        };
        box.addView(spinner, new LinearLayout.LayoutParams((int) (48 * dp), (int) (48 * dp)));
        final ObjectAnimator turn = ObjectAnimator.ofFloat(spinner, "rotation", 0f, 360f);
        turn.setDuration((long) (1000 * durationTime));
        turn.setRepeatCount(ValueAnimator.INFINITE);
        turn.setInterpolator(new LinearInterpolator());

        TextView hint = new TextView(context);
        hint.setText(hintText);
        hint.setTextColor(hintTextColor);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, hintTextSize);
        hint.setPadding(0, (int) (10 * dp), 0, 0);
        box.addView(hint);

        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(box);
        d.setCanceledOnTouchOutside(cancelOnTouchOutside);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                turn.start();
            }
        });
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                turn.cancel();
            }
        });
        return d;
    }
}
