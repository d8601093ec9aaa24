/**
 * Small replacement for the CircleProgressBar library (not served here): a view that draws a
 * progress arc on a grey ring with the formatted progress text in the middle.
 */
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    /**
     * Max is fixed at 100 in this stub, whereas the library's bar lets it be changed with setMax.
     */
    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ProgressFormatter progressFormatter;
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
    }

    public void setProgressFormatter(ProgressFormatter progressFormatter) {
        this.progressFormatter = progressFormatter;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawOval(bounds, ringPaint);
        canvas.drawArc(bounds, -90, 360f * progress / MAX, false, arcPaint);
        // With no formatter set, this stub draws no text, whereas the library's bar starts with a
        // default formatter that shows a percentage.
        if (progressFormatter != null) {
            CharSequence text = progressFormatter.format(progress, MAX);
            if (text != null) {
                float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(text.toString(), bounds.centerX(), y, textPaint);
            }
        }
    }

    public interface ProgressFormatter {
        CharSequence format(int progress, int max);
    }
}
