// Stand-in for the CaptchaImageView library's CaptchaImageView: an image view that makes a random
// four-character code of the captcha type (digits, letters, or both), draws it with tilted
// characters over noise lines, tells it through getCaptchaCode() and makes a new one on regenerate().
package test.jinesh.captchaimageviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * Keeps one random four-character code and one draw seed, renewed together by regenerate(), which
 * the constructor and setCaptchaType also call; onDraw seeds a fresh Random from that seed, so
 * every redraw of a code repeats the same lines, colours and tilts until the next regenerate().
 */
public class CaptchaImageView extends ImageView {

    private static final int NUMERIC = 1;
    private static final int ALPHABETIC = 2;
    private static final int ALPHANUMERIC = 3;

    private static final String DIGITS = "0123456789";
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int captchaType = ALPHANUMERIC;
    private String code;
    private long drawSeed;

    public CaptchaImageView(Context context) {
        this(context, null);
    }

    public CaptchaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        regenerate();
    }

    public void setCaptchaType(int type) {
        this.captchaType = type;
        regenerate();
    }

    public String getCaptchaCode() {
        return code;
    }

    public void regenerate() {
        String chars = captchaType == NUMERIC ? DIGITS : captchaType == ALPHABETIC ? LETTERS : DIGITS + LETTERS;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        code = sb.toString();
        drawSeed = random.nextLong();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (100 * dp), widthMeasureSpec), resolveSize((int) (40 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Random r = new Random(drawSeed);
        int w = getWidth(), h = getHeight();
        canvas.drawColor(Color.rgb(235, 235, 235));
        paint.setStrokeWidth(2);
        for (int i = 0; i < 6; i++) {
            paint.setColor(Color.rgb(r.nextInt(200), r.nextInt(200), r.nextInt(200)));
            canvas.drawLine(r.nextInt(w + 1), r.nextInt(h + 1), r.nextInt(w + 1), r.nextInt(h + 1), paint);
        }
        paint.setTextSize(h * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        float step = w / (float) (code.length() + 1);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(Color.rgb(r.nextInt(150), r.nextInt(150), r.nextInt(150)));
            float x = step * (i + 1), y = h * 0.7f;
            canvas.save();
            canvas.rotate(r.nextInt(41) - 20, x, y);
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
            canvas.restore();
        }
    }
}
