/*
 * Draws an optional text label centered over an image button, sizing the view from the label's
 * font metrics when a label is set and from the image otherwise. Label text, color state list and
 * size come from the itb styled attributes, with a black color and 12sp size as defaults. The
 * button starts disabled, unfocusable and unclickable, and becomes interactive only once a click
 * listener is attached. Text and size setters request a new layout because they change the
 * measured size, while color setters only redraw.
 */
package com.jallevel.speed.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jallevel.speed.R;
import com.jallevel.speed.utils.ResUtils;

/**
 * 图片-文字按钮
 */
public class ImageTextButton extends AppCompatImageButton {

    private String text;
    private ColorStateList textColor;
    private TextPaint paint;
    private Rect textBounds;
    private int textSize;

    public ImageTextButton(Context context) {
        this(context, null);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.ImageTextButton, 0, 0);
        text = a.getString(R.styleable.ImageTextButton_itbText);
        textColor = a.getColorStateList(R.styleable.ImageTextButton_itbTextColor);
        if (textColor == null) {
            textColor = ColorStateList.valueOf(ResUtils
                    .getColorById(R.color.text_black));
        }
        textSize = a.getDimensionPixelSize(R.styleable.ImageTextButton_itbTextSize, ResUtils
                .getDimenPixelSize(R.dimen.text_12sp));
        a.recycle();

        paint = new TextPaint();
        // The color is resolved against the current drawable state here and again on every draw,
        // so state-specific colors such as pressed or disabled take effect.
        paint.setColor(textColor.getColorForState(getDrawableState(), 0));
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);

        textBounds = new Rect();

        // Until setOnClickListener is called the view takes no clicks or focus, acting as a plain
        // image with a label.
        setEnabled(false);
        setFocusable(false);
        setClickable(false);
        setPressed(false);
    }

    /**
     * Determines the width of this view
     * 
     * @param measureSpec
     *            A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;

        // Turning null into an empty string keeps measureText from receiving null.
        if (text == null) {
            text = "";
        }
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
        case MeasureSpec.UNSPECIFIED:
            // Width is the label's advance width plus horizontal padding, truncated to int;
            // AT_MOST caps it at the parent's limit, and EXACTLY ignores the text.
            result = (int) paint.measureText(text) + getPaddingLeft() + getPaddingRight();
            break;
        case MeasureSpec.AT_MOST:
            result = Math.min((int) paint.measureText(text) + getPaddingLeft()
                    + getPaddingRight(), specSize);
            break;
        case MeasureSpec.EXACTLY:
            result = specSize;
            break;
        }
        return result;
    }

    /**
     * Determines the height of this view
     * 
     * @param measureSpec
     *            A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int ascent = (int) paint.ascent();

        switch (specMode) {
        case MeasureSpec.UNSPECIFIED:
            // Height is descent minus ascent (ascent is negative) plus vertical padding, so it
            // fits one line of text whatever the image size.
            result = (int) (paint.descent() - ascent) + getPaddingTop() + getPaddingBottom();
            break;
        case MeasureSpec.AT_MOST:
            result = Math.min((int) (paint.descent() - ascent) + getPaddingTop()
                    + getPaddingBottom(), specSize);
            break;
        case MeasureSpec.EXACTLY:
            result = specSize;
            break;

        }
        return result;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(text)) {

            int left = getPaddingLeft();
            int top = getPaddingTop();
            int right = getWidth() - getPaddingRight();
            int bottom = getHeight() - getPaddingBottom();
            textBounds.set(left, top, right, bottom);

            // Draw the text in middle of the bounding box.
            paint.setColor(textColor.getColorForState(getDrawableState(), 0));
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);

            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();

            // Centers the text box vertically: with bounds 0 to 40 and font top -12, bottom 3, the
            // baseline is (40 + 0 - 3 + 12) / 2 = 24, so the glyphs span 12 to 27 around the
            // middle.
            int baseline = (textBounds.bottom + textBounds.top - fontMetrics.bottom - fontMetrics.top)
                    / 2;
            canvas.drawText(text, textBounds.centerX(), baseline, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a label the image button's own measurement is used, so the image decides the
        // size.
        if (text != null && !"".equals(text)) {
            int width = measureWidth(widthMeasureSpec);
            int height = measureHeight(heightMeasureSpec);

            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        // Attaching a listener is what turns clicks and focus on.
        setEnabled(true);
        setFocusable(true);
        setClickable(true);
        setPressed(false);
    }

    public void setText(int resid) {
        text = ResUtils.getStringById(resid);
        // A new label can change both width and height, so layout is requested.
        requestLayout();
    }

    public void setText(String text) {
        this.text = text;
        requestLayout();
    }

    public void setTextColor(int color) {
        textColor = ColorStateList.valueOf(color);
        // Color does not affect size, so only a redraw is needed.
        invalidate();
    }

    public void setTextColor(ColorStateList colors) {
        this.textColor = colors;
        invalidate();
    }

    public void setTextSize(int size) {
        this.textSize = size;
        requestLayout();
    }
}
