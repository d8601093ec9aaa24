/*
 * Each sticker keeps its bitmap and a Matrix from bitmap to view coordinates, and drawing,
 * hit-testing and gestures all go through that matrix. Touches feed the scale detector first and
 * then the action switch. The first finger picks the topmost sticker under it for dragging. A
 * second finger hands control to the pinch, which scales the last selected sticker around the
 * focus point. Placement waits for the first draw with a non-zero size.
 */
package com.dalvonex.docreadermain.app.signature.signatureView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

/**
 * Layer over a page that holds signature stickers. A sticker is dragged with one finger and
 * resized with two (pinch). setLocked(true) locks the layer: stickers stay put, touches pass
 * through and the frames are no longer drawn, so the layer can be captured onto the page. A
 * sticker added to a locked layer starts a new round: the locked stickers are dropped.
 */
public class SignatureView extends View {

    private static class Sticker {
        final Bitmap bitmap;
        final Matrix matrix = new Matrix();
        boolean placed;

        Sticker(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private final ArrayList<Sticker> stickers = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /**
     * selected is the pinch target and persists between gestures; dragged is set only while one
     * finger moves a sticker.
     */
    private Sticker selected;
    private Sticker dragged;
    /**
     * The last pointer position, so each move translates by the change since the previous event.
     */
    private float lastX;
    private float lastY;
    private boolean locked;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.BLUE);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // With nothing selected, returning false leaves the detector accumulating the
                // factor instead of consuming it.
                if (selected == null) return false;
                float factor = detector.getScaleFactor();
                // Scaling about the focus keeps the point between the fingers fixed; factors
                // compound, e.g. 1.1 twice gives 1.21.
                selected.matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    public void addSticker(Bitmap bitmap) {
        if (locked) {
            stickers.clear();
            locked = false;
        }
        selected = new Sticker(bitmap);
        stickers.add(selected);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        // Also called off the main thread, while the page is being saved.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            // Waits until the view has a size, because place would compute a scale of 0 before
            // layout.
            if (!sticker.placed && getWidth() > 0 && getHeight() > 0) {
                place(sticker);
            }
            canvas.drawBitmap(sticker.bitmap, sticker.matrix, null);
            if (!locked) {
                // The frame is the bitmap bounds mapped through the matrix, so it follows moves
                // and pinches.
                RectF frame = new RectF(0, 0, sticker.bitmap.getWidth(), sticker.bitmap.getHeight());
                sticker.matrix.mapRect(frame);
                canvas.drawRect(frame, framePaint);
            }
        }
    }

    /**
     * A new sticker is centred, at most half the view's width and height.
     */
    private void place(Sticker sticker) {
        // Takes the tighter fit: an 800x200 bitmap in a 1000x1000 view gives min(500/800, 500/200)
        // = 0.625, so it is drawn 500x125 at offset (250, 437.5).
        float scale = Math.min(getWidth() / 2f / sticker.bitmap.getWidth(), getHeight() / 2f / sticker.bitmap.getHeight());
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.bitmap.getWidth() * scale) / 2f,
                (getHeight() - sticker.bitmap.getHeight() * scale) / 2f);
        sticker.placed = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while locked or empty lets the touch reach views underneath.
        if (locked || stickers.isEmpty()) return false;
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = stickerAt(event.getX(), event.getY());
                // A touch on empty space keeps the previous selection, so a pinch still resizes
                // the last sticker.
                if (dragged != null) selected = dragged;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Two fingers resize; the drag ends until the next first touch.
                dragged = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                break;
        }
        return true;
    }

    /**
     * The topmost sticker under the point, or null.
     */
    private Sticker stickerAt(float x, float y) {
        Matrix inverse = new Matrix();
        // Walks from the end because later stickers are drawn on top.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            float[] point = {x, y};
            // A singular matrix, e.g. one scaled to zero, cannot map back, so that sticker is
            // skipped.
            if (!sticker.matrix.invert(inverse)) continue;
            inverse.mapPoints(point);
            // The point is mapped into bitmap pixels, so the test is a plain bounds check whatever
            // the sticker's scale and position.
            if (point[0] >= 0 && point[1] >= 0 && point[0] < sticker.bitmap.getWidth() && point[1] < sticker.bitmap.getHeight()) {
                return sticker;
            }
        }
        return null;
    }
}
