/*
 * Image view that clips its drawing to a shape with a straight top and sides and a curved bottom
 * edge whose depth comes from the arcHeight attribute.
 */
package com.teltebex.otpauth.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.teltebex.otpauth.R;

public class ArcImageView extends androidx.appcompat.widget.AppCompatImageView {
    //弧形高度
    private int mArcHeight;

    private ValueAnimator valueAnimator;
    public ArcImageView(Context context) {
        this(context, null);
    }

    public ArcImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcImageView);
        // Defaults to 0, giving a plain rectangle.
        mArcHeight = typedArray.getDimensionPixelSize(R.styleable.ArcImageView_arcHeight, 0);
        typedArray.recycle();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping must come before super.onDraw so the image itself is drawn inside the curved
        // path.
        clipPath(canvas);
        super.onDraw(canvas);
    }

    /**
     * 剪切path
     * @param canvas 要裁剪的画布
     */
    private void clipPath(Canvas canvas) {
        // Sides stop 2*mArcHeight above the bottom and the control point sits on the bottom edge,
        // so the curve's lowest point is mArcHeight below the side ends: with height 200 and arc
        // 20, the sides end at 160 and the curve dips to 180.
        Path path=new Path();
        //起点
        path.moveTo(0,0);
        //左边线
        path.lineTo(0,getHeight()-2*mArcHeight);

        //底部弧线，控制点位于底边中点
        path.quadTo(getWidth()/2,getHeight(),getWidth(),getHeight()-2*mArcHeight);
        //右上角
        path.lineTo(getWidth(),0);
        path.close();
        canvas.clipPath(path);
    }
}
