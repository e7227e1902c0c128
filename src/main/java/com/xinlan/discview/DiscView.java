/*
 * A FrameLayout that inflates a layout holding a CircleView, an icon image, a halo ProgressBar and
 * a name label, copies styled XML attributes onto the CircleView, and animates the circle's
 * integer value. setOpen(true) starts a loop in which stepRotation reposts itself every 300 ms and
 * each time animates the value forward by a random step that shrinks as the value grows. finish()
 * only sets a flag; the next tick then animates to 360 and later shows the halo. setOpen(false)
 * animates back to 0, stops the loop and clears the flag. The shared handler and the isFinishing
 * flag tie these calls together.
 */
package com.xinlan.discview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.Random;

public class DiscView extends FrameLayout {

    private Context context;

    private Animation scaleAnimation;

    /**
     * Starts as an ofInt(0, 0) animator so animateValue can call isRunning() without a null check;
     * each forward call to animateValue replaces it.
     */
    private ValueAnimator animator;

    /**
     * Runs during construction, before the view can be attached, so it normally falls back to a
     * new Handler on the constructing thread; rotateRunnable is posted and removed through this
     * one instance.
     */
    private Handler handler = getHandler() != null ? getHandler() : new Handler();

    /**
     * Set by finish() and read on the next stepRotation tick; only setOpen(false) clears it.
     */
    private boolean isFinishing = false;

    private ProgressBar haloProgress;
    private CircleImageView gameIconView;

    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            stepRotation();
        }
    };

    private CircleView circleView;

    public DiscView(Context context) {
        super(context);
        initView(context, null);
    }

    public DiscView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DiscView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DiscView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Inflation must come before the lookups, and applyAttributes needs circleView already found.
     * With the one-argument constructor attrs is null, so every attribute getter returns its
     * default.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        animator = ValueAnimator.ofInt(0, 0);

        final View v = LayoutInflater.from(context).inflate
                (R.layout.view_new_disc_layout, this, true);

        circleView = v.findViewById(R.id.circle_view);

        gameIconView = findViewById(R.id.iv_game_icon);
        haloProgress = findViewById(R.id.pb_halo);

        applyAttributes(context, attrs);

        scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_animation);
    }

    /**
     * Most attributes default to the CircleView's current field value, but the bottom circle
     * defaults to false, the start angle to 0 and the span to 360. All values are read into fields
     * before recycle(), then pushed through the CircleView setters.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        // 获取初始化参数
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DiscView);
        circleView.strokenWidth = array.getDimensionPixelSize(R.styleable.DiscView_dvStrokenWidth, circleView.strokenWidth);
        circleView.circleMode = array.getInt(R.styleable.DiscView_dvCircleMode, circleView.circleMode);

        circleView.outerCircleShow = array.getBoolean(R.styleable.DiscView_dvOuterCircleShow, circleView.outerCircleShow);
        circleView.outerCirclePad = array.getDimensionPixelSize(R.styleable.DiscView_dvOuterCirclePad, circleView.outerCirclePad);
        circleView.strokenColor = array.getColor(R.styleable.DiscView_dvStrokenColor, circleView.strokenColor);

        circleView.innerCircleShow = array.getBoolean(R.styleable.DiscView_dvInnerCircleShow, circleView.innerCircleShow);
        circleView.innerCirclePad = array.getDimensionPixelSize(R.styleable.DiscView_dvInnerCirclePad, circleView.innerCirclePad);

        circleView.bottomCircleShow = array.getBoolean(R.styleable.DiscView_dvBottomCircleIsShow, false);

        Drawable indicatorDrawable = array.getDrawable(R.styleable.DiscView_dvIndicatorDraw);
        // An absent indicator attribute passes a null bitmap to setIndicatorBit.
        Bitmap indicatorBit = indicatorDrawable != null ?
                DrawableUtils.toBitmap(indicatorDrawable) : null;
        circleView.startRotateAngle = array.getInteger(R.styleable.DiscView_dvStartRotateAngle, 0);
        circleView.angleRotateSpan = array.getInteger(R.styleable.DiscView_dvAngleRotateSpan, 360);

        array.recycle();


        circleView.setStrokenWidth(circleView.strokenWidth);
        circleView.setCircleMode(circleView.circleMode);

        circleView.setOuterCircle(circleView.outerCircleShow, circleView.outerCirclePad);

        circleView.setRadiusColor(circleView.strokenColor);

        circleView.setInnerCircle(circleView.innerCircleShow, circleView.innerCirclePad);

        circleView.setBottomCircleShow(circleView.bottomCircleShow);
        circleView.setIndicatorBit(indicatorBit);

        circleView.setStartRotateAngle(circleView.startRotateAngle);
        circleView.setAngleRotateSpan(circleView.angleRotateSpan);
    }

    private void hideProgress() {
        haloProgress.setVisibility(View.GONE);
        this.circleView.setRadiusColor(getResources().getColor(R.color.round_color));
    }

    /**
     * Example: at value 200 the step is random.nextInt(20), 0 to 19, so the value animates from
     * 200 to at most 219 over 300 ms, and the next tick follows 300 ms later. From 350 upward the
     * step is 0, so the value holds until finish() is called.
     */
    private void stepRotation() {
        int currentValue = circleView.getValue();
        if (isFinishing) {
            // This branch does not repost, which ends the loop; the value then animates to 360
            // over 100 ms.
            handler.removeCallbacks(rotateRunnable);
            this.completeRotation(currentValue, 100);
        } else {
            hideProgress();
            Random random = new Random();
            // the random step shrinks as the value approaches a full circle
            int step =
                    currentValue < 180 ? random.nextInt(60) :
                            (currentValue < 270 ? random.nextInt(20) :
                                    (currentValue < 300 ? random.nextInt(10) :
                                            (currentValue < 330 ? random.nextInt(5) :
                                                    (currentValue < 350 ? 1 : 0))));
            this.animateValue(currentValue, (currentValue + step), 300);
            handler.postDelayed(rotateRunnable, 300);
        }
    }

    public void finish() {
        this.isFinishing = true;
    }

    /**
     * The halo appears after twice the duration, e.g. a 100 ms fill then progress at 200 ms. The
     * view's own handler is used when attached, otherwise a new Handler.
     */
    public void completeRotation(int currentValue, int duration) {
        animateValue(currentValue, 360, duration);
        (this.getHandler() != null ? this.getHandler() : new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        }, duration * 2);
    }

    /**
     * A running animation is cancelled first so that two animators never write the value at once.
     * When start exceeds end, the value jumps straight to end with no animation. Equal start and
     * end still builds and runs an animator.
     */
    public void animateValue(int start, int end, int duration) {
        if (animator.isRunning()) {
            animator.cancel();
            circleView.clearAnimation();
        }
        if (start > end) {
            circleView.setValue(end);
        } else {
            animator = ValueAnimator.ofInt(start, end);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(duration);
            animator.start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    circleView.setValue((Integer) animation.getAnimatedValue());
                }
            });
        }
    }

    public void showProgress() {
        this.haloProgress.setVisibility(View.VISIBLE);
        this.circleView.setRadiusColor(getResources().getColor(R.color.translation));
        this.circleView.invalidate();
    }

    public ImageView getImageView() {
        return gameIconView;
    }

    public void setOpen(boolean isOpen) {
        Log.i("DiscView", "isOpen " + isOpen);
        if (isOpen) {
            stepRotation();
        } else {
            // The current value is normally above 0, so animateValue jumps straight to 0 rather
            // than animating.
            this.animateValue(circleView.getValue(), 0, 300);
            handler.removeCallbacks(rotateRunnable);
            isFinishing = false;
            hideProgress();
        }
    }

    /**
     * Sets the value directly with no animation; an animator that is still running keeps writing
     * its own values afterwards.
     */
    public void setProgress(int progress) {
        circleView.setValue(progress);
    }

    /**
     * Sets the name label's text, not the circle's value; the TextView is looked up again on every
     * call.
     */
    public void setValue(String value) {
        ((TextView) findViewById(R.id.tv_game_name)).setText(value);
    }
}
