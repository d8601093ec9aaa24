/**
 * Small replacement for the StepView library (not served here): a row of numbered circles
 * joined by lines, with each step's name below. Steps before the current one (and the current
 * one once done) show a tick; the line to a new step fills over the animation duration.
 */
package com.shuhart.stepview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StepView extends View {

    private static final int ACTIVE_COLOR = Color.rgb(0x21, 0x96, 0xF3);
    private static final int IDLE_COLOR = Color.LTGRAY;
    private static final int ANIMATION_NONE = 3;

    private final State state = new State();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private List<String> steps = new ArrayList<>();
    private int stepsNumber;
    private int animationType;
    private int animationDuration;
    private int currentStep;
    private boolean done;
    private float lineFraction = 1f;
    private ValueAnimator animator;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 14 * density;
        linePaint.setStrokeWidth(2 * density);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(14 * density);
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(12 * density);
    }

    public State getState() {
        return state;
    }

    public void go(int step, boolean animate) {
        if (step < 0 || step >= count()) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        boolean forward = step > currentStep;
        currentStep = step;
        done = false;
        if (animate && forward && animationType != ANIMATION_NONE && animationDuration > 0) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(animationDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    lineFraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            lineFraction = 1f;
            invalidate();
        }
    }

    public void done(boolean done) {
        this.done = done;
        invalidate();
    }

    private int count() {
        return Math.max(stepsNumber, steps.size());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius
                + radius / 2 + labelPaint.getFontSpacing() + 1);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = count();
        if (n == 0) {
            return;
        }
        float slot = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / n;
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < n - 1; i++) {
            float startX = getPaddingLeft() + slot * (i + 0.5f) + radius;
            float endX = getPaddingLeft() + slot * (i + 1.5f) - radius;
            linePaint.setColor(IDLE_COLOR);
            canvas.drawLine(startX, cy, endX, cy, linePaint);
            if (i < currentStep) {
                float fraction = i == currentStep - 1 ? lineFraction : 1f;
                linePaint.setColor(ACTIVE_COLOR);
                canvas.drawLine(startX, cy, startX + (endX - startX) * fraction, cy, linePaint);
            }
        }
        float numberY = cy - (numberPaint.descent() + numberPaint.ascent()) / 2;
        float labelY = cy + radius + radius / 2 - labelPaint.ascent();
        for (int i = 0; i < n; i++) {
            float cx = getPaddingLeft() + slot * (i + 0.5f);
            circlePaint.setColor(i <= currentStep ? ACTIVE_COLOR : IDLE_COLOR);
            canvas.drawCircle(cx, cy, radius, circlePaint);
            boolean ticked = i < currentStep || (i == currentStep && done);
            canvas.drawText(ticked ? "\u2713" : String.valueOf(i + 1), cx, numberY, numberPaint);
            if (i < steps.size()) {
                canvas.drawText(steps.get(i), cx, labelY, labelPaint);
            }
        }
    }

    public class State {

        private List<String> steps = new ArrayList<>();
        private int stepsNumber;
        private int animationType;
        private int animationDuration;

        public State animationType(int animationType) {
            this.animationType = animationType;
            return this;
        }

        public State steps(List<String> steps) {
            this.steps = new ArrayList<>(steps);
            return this;
        }

        public State stepsNumber(int stepsNumber) {
            this.stepsNumber = stepsNumber;
            return this;
        }

        public State animationDuration(int animationDuration) {
            this.animationDuration = animationDuration;
            return this;
        }

        public void commit() {
            StepView.this.steps = steps;
            StepView.this.stepsNumber = stepsNumber;
            StepView.this.animationType = animationType;
            StepView.this.animationDuration = animationDuration;
            currentStep = 0;
            done = false;
            lineFraction = 1f;
            requestLayout();
            invalidate();
        }
    }
}
