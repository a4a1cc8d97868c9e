/*
 * Draws a circular countdown: a full background ring, a coloured arc that shrinks as time passes,
 * and the remaining seconds centred inside. startCountDown runs a linear animator over
 * countdownTime seconds; each frame turns its value into elapsed degrees in mCurrentProgress and
 * invalidates, and onDraw derives the remaining seconds from that. When the remaining seconds fall
 * to endTime or below, the ring and text switch to the end colour and the listener gets
 * countDownNotify once; at the animator's end it gets countDownFinished once. The view is
 * unclickable while a countdown runs.
 */
package com.teltebex.otpauth.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.teltebex.otpauth.R;

public class CountDownView extends View {
    private Paint mPaint;
    /**
     * Elapsed degrees, 0 to 360; written by the animator and read by onDraw.
     */
    private float mCurrentProgress;
    private int mRingColor;
    private int mBackgroundRingcolor;
    private int mRingEndColor;
    /**
     * Read as a plain float and used directly as the stroke width in pixels, 6 by default.
     */
    private float mRingWidth;
    private int mProgessTextColor;
    private int mRingProgessTextSize;
    private int mCountdownTime;
    private int mWidth, mHeight;
    private RectF mRectF;
    //剩余多少秒时开始提醒
    private int endTime = 4;
    /**
     * Both flags are reset by startCountDown so each callback fires once per run.
     */
    private boolean hasNotify = false;
    private boolean hasCountDown = false;
    private OnCountDownListener mListener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        @SuppressLint("CustomViewStyleable")
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        mRingColor = typedArray.getColor(R.styleable.CountDownView_ringColor, context.getResources().getColor(R.color.ring));
        mRingWidth = typedArray.getFloat(R.styleable.CountDownView_ringWidth, 6f);
        mRingProgessTextSize = typedArray.getDimensionPixelSize(R.styleable.CountDownView_progressTextSize, sp2px(16));
        mProgessTextColor = typedArray.getColor(R.styleable.CountDownView_progressTextColor, context.getResources().getColor(R.color.text));
        mCountdownTime = typedArray.getInteger(R.styleable.CountDownView_countdownTime, 60);
        mRingEndColor = context.getResources().getColor(R.color.ringred);
        mBackgroundRingcolor = context.getResources().getColor(R.color.ringback);
        typedArray.recycle();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        setWillNotDraw(false);
    }

    /**
     * The new time sets the animation length only at the next startCountDown, but onDraw reads it
     * on every frame.
     */
    public void setCountdownTime(int countdownTime) {
        this.mCountdownTime = countdownTime;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Inset by half the stroke so the ring stays inside the view: a 100x100 view with width 6
        // gives a rect from 3 to 97.
        mRectF = new RectF(0 + mRingWidth / 2, 0 + mRingWidth / 2, mWidth - mRingWidth / 2, mHeight - mRingWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);
        mPaint.setColor(mBackgroundRingcolor);
        // The background ring is drawn first so the progress arc paints over it.
        canvas.drawArc(mRectF, 0, 360, false, mPaint);


        // With a 60 s countdown at 90 degrees elapsed this gives 60 - 15 = 45, shown as 46; at 360
        // degrees it is 0, shown as 1.
        int leftTime = mCountdownTime - (int) ((mCurrentProgress / 360) * mCountdownTime);
        if (leftTime <= endTime) {
            mPaint.setColor(mRingEndColor);
            if (!hasNotify && mListener != null) {
                mListener.countDownNotify();
                hasNotify = true;
            }
        } else {
            mPaint.setColor(mRingColor);
        }

        // Remaining degrees are scaled by (time + 1) / 30, so with a 29 s countdown the sweep
        // starts at exactly 360 and shrinks to 0.
        float degree = (360 - mCurrentProgress) * ((mCountdownTime + 1) / 30f);
        // Starting at -90 puts the arc at twelve o'clock, and the negative sweep draws it
        // counter-clockwise.
        canvas.drawArc(mRectF, -90, -degree, false, mPaint);


        Paint mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        String text = leftTime + 1 +"";
        mTextPaint.setTextSize(mRingProgessTextSize);
        if (leftTime <= endTime) {
            mTextPaint.setColor(mRingEndColor);
        }else {
            mTextPaint.setColor(mProgessTextColor);
        }
        Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
        // Moves the baseline down by half the font's top-to-bottom span so the text is vertically
        // centred in the ring.
        int baseline = (int) ((mRectF.bottom + mRectF.top - fontMetrics.bottom - fontMetrics.top) / 2);
        canvas.drawText(text, mRectF.centerX(), baseline, mTextPaint);
    }

    private ValueAnimator getValA(long duration) {
        // Runs 0 to 100 linearly, once; the update listener converts this to degrees.
        ValueAnimator ringAnimator = ValueAnimator.ofFloat(0, 100);
        ringAnimator.setDuration(duration);
        ringAnimator.setInterpolator(new LinearInterpolator());
        ringAnimator.setRepeatCount(0);
        return ringAnimator;
    }

    public void startCountDown() {
        setClickable(false);
        hasNotify = false;
        hasCountDown = false;
        // Seconds become milliseconds with long arithmetic, so the product is not limited to the
        // int range.
        ValueAnimator ringAnimator = getValA(mCountdownTime * 1000L);
        ringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value arrives as an Object and is converted to float through its
                // string form.
                float progress = Float.parseFloat(String.valueOf(animation.getAnimatedValue()));
                mCurrentProgress = progress / 100 * 360;
                invalidate();
            }
        });
        ringAnimator.start();
        // hasCountDown keeps countDownFinished to one call per run even if the end event repeats.
        ringAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mListener != null && !hasCountDown) {
                    mListener.countDownFinished();
                    hasCountDown = true;
                }
                // Re-enables clicks that were turned off when the countdown started.
                setClickable(true);
            }
        });
    }

    public interface OnCountDownListener {

        /**
         * countdown end
         */
        void countDownFinished();

        /**
         * countdown will finish
         */
        void countDownNotify();
    }

    /**
     * Replaces any previous listener; null stops both callbacks.
     */
    public void setAddCountDownListener(OnCountDownListener listener) {
        this.mListener = listener;
    }

    /**
     * Uses the current scaled density: 16 sp at a scale of 2.0 gives 32 px.
     */
    protected int sp2px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Seconds left at which the warning colour and countDownNotify begin; fixed at 4.
     */
    public int getEndTime() {
        return endTime;
    }
}
