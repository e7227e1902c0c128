package com.xinlan.discview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring of the disc. value (0-360) is how far the arc has run: it sweeps value/360 of
 * angleRotateSpan degrees, starting startRotateAngle degrees clockwise from the top, and the
 * indicator bitmap sits at its end. circleMode 0 draws the arc as a stroke, 1 as a filled sector.
 * The optional outer and inner circles are thin rings outerCirclePad outside and innerCirclePad inside
 * the arc; the bottom circle is the arc's full track, faded. Everything is drawn in strokenColor
 * (setRadiusColor), so a transparent colour hides the whole ring.
 */
public class CircleView extends View {

    int strokenWidth;
    int circleMode;
    boolean outerCircleShow;
    int outerCirclePad;
    int strokenColor = 0xFF1E88E5;
    boolean innerCircleShow;
    int innerCirclePad;
    boolean bottomCircleShow;
    int startRotateAngle;
    int angleRotateSpan = 360;

    private Bitmap indicatorBit;
    private int value;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default stroke of 4 dp in pixels, e.g. 12 px at density 3.
        strokenWidth = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setStrokenWidth(int strokenWidth) {
        this.strokenWidth = strokenWidth;
        invalidate();
    }

    public void setCircleMode(int circleMode) {
        this.circleMode = circleMode;
        invalidate();
    }

    public void setOuterCircle(boolean show, int pad) {
        this.outerCircleShow = show;
        this.outerCirclePad = pad;
        invalidate();
    }

    public void setRadiusColor(int color) {
        this.strokenColor = color;
        invalidate();
    }

    public void setInnerCircle(boolean show, int pad) {
        this.innerCircleShow = show;
        this.innerCirclePad = pad;
        invalidate();
    }

    public void setBottomCircleShow(boolean show) {
        this.bottomCircleShow = show;
        invalidate();
    }

    public void setIndicatorBit(Bitmap indicatorBit) {
        this.indicatorBit = indicatorBit;
        invalidate();
    }

    public void setStartRotateAngle(int startRotateAngle) {
        this.startRotateAngle = startRotateAngle;
        invalidate();
    }

    public void setAngleRotateSpan(int angleRotateSpan) {
        this.angleRotateSpan = angleRotateSpan;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    /**
     * Not clamped: above 360 the arc sweeps past angleRotateSpan.
     */
    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The indicator (or the stroke) must fit inside the view at the arc's radius.
        int edge = indicatorBit != null ? Math.max(indicatorBit.getWidth(), strokenWidth) : strokenWidth;
        // E.g. a 200x300 view, stroke 12, no indicator: radius = 100 - 6 = 94. The outer pad is
        // subtracted too, so the outer circle still fits.
        float radius = Math.min(cx, cy) - edge / 2f - (outerCircleShow ? outerCirclePad : 0);
        paint.setColor(strokenColor);
        paint.setStyle(Paint.Style.STROKE);

        // Outer and inner rings use a quarter of the stroke width, at least 1 px.
        paint.setStrokeWidth(Math.max(1, strokenWidth / 4));
        if (outerCircleShow) {
            canvas.drawCircle(cx, cy, radius + outerCirclePad, paint);
        }
        if (innerCircleShow) {
            canvas.drawCircle(cx, cy, radius - innerCirclePad, paint);
        }

        paint.setStrokeWidth(strokenWidth);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Canvas angles start at 3 o'clock; minus 90 puts angle 0 at the top.
        float start = startRotateAngle - 90;
        if (bottomCircleShow) {
            // Keeps the colour and sets a quarter of its alpha, e.g. 0xFF becomes 63.
            paint.setAlpha(Color.alpha(strokenColor) / 4);
            canvas.drawArc(oval, start, angleRotateSpan, false, paint);
            // Restores the full alpha for the value arc drawn next.
            paint.setColor(strokenColor);
        }
        // E.g. value 180 with span 270 sweeps 135 degrees.
        float sweep = value * angleRotateSpan / 360f;
        // Mode 1 fills a sector through the centre; any other mode draws a stroke.
        paint.setStyle(circleMode == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawArc(oval, start, sweep, circleMode == 1, paint);

        if (indicatorBit != null) {
            // End point of the value arc, where the indicator is centred.
            double end = Math.toRadians(start + sweep);
            float x = cx + radius * (float) Math.cos(end);
            float y = cy + radius * (float) Math.sin(end);
            // Drawn with the ring's paint so it takes the ring colour's alpha.
            canvas.drawBitmap(indicatorBit, x - indicatorBit.getWidth() / 2f, y - indicatorBit.getHeight() / 2f, paint);
        }
    }
}
