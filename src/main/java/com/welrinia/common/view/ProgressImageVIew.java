/*
 * Draws a circular progress indicator over the image: a full ring in one colour, a progress arc or
 * pie slice in another, and an optional centred percentage. Colours, sizes, maximum and style come
 * from the RoundProgressBar styleable attributes in the constructor, and the progress starts at
 * 45. setCurrentProgress clamps its value and requests a redraw from any thread, while the other
 * setters only store theirs until the next redraw. onDraw paints in a fixed order (ring, then
 * progress, then text) with one shared Paint whose style, width and colour are reset before each
 * part.
 */
package com.welrinia.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrinia.R;

public class ProgressImageVIew extends ImageView {

    /**
     * 画笔对象
     */
    private Paint mPaint;

    /**
     * 圆环的颜色
     */
    private int mRoundColor;

    /**
     * 圆环进度条颜色
     */
    private int mProgressColor;

    /**
     * 中间进度百分比的字符串的颜色
     */
    private int mTextColor;

    /**
     * 中间进度百分比的字符串的字体
     */
    private int mTextSize;

    /**
     * 圆环的宽度
     */
    private float mRounWidth;

    /**
     * 最大进度
     */
    private int mMaxProgress;

    /**
     * 当前进度
     */
    private int mCurrentProgress;

    /**
     * 是否显示中间的进度
     */
    private boolean mTextIsDisplayable;

    /**
     * 进度条的风格，空心圆弧还是实心扇形
     */
    private int mStyle;
    /**
     * Values for mStyle. The style attribute defaults to 0, so the style is STROKE unless the layout
     * sets it.
     */
    private static final int STROKE = 0;
    private static final int FILL = 1;

    /**
     * The other two constructors end here. With null attrs the typed array yields the defaults
     * given below: a grey ring, yellow progress, blue 18 px text, a 5 px ring, max 100, text shown
     * and stroke style.
     */
    public ProgressImageVIew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Starting value before any setter runs, so a fresh view with the default max shows 45%.
        mCurrentProgress = 45;
        mStyle = ProgressImageVIew.FILL;
        mPaint = new Paint();
        // Attributes are read by their generated R.styleable.RoundProgressBar_* indices.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // 获取自定义属性和默认值
        mRoundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.GRAY);
        mProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.YELLOW);
        mTextColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.BLUE);
        mTextSize = mTypedArray.getDimensionPixelSize(R.styleable.RoundProgressBar_textSize, 18);
        mRounWidth = mTypedArray.getDimensionPixelSize(R.styleable.RoundProgressBar_roundWidth, 5);
        mMaxProgress = mTypedArray.getInt(R.styleable.RoundProgressBar_max, 100);
        mTextIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        mStyle = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);

        // Returns the typed array to the framework's pool, so it must not be read after this.
        mTypedArray.recycle();
    }

    public ProgressImageVIew(Context context) {
        this(context, null);
    }

    public ProgressImageVIew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /**
         * 画最外层的大圆环
         */
        int centre = getWidth() / 2; // 获取圆心的x坐标
        // Both centre coordinates come from the width, so the ring is centred vertically only in a
        // square view. Half the ring width is subtracted because a stroke is centred on its path.
        // For width 100 and ring width 5, centre is 50 and radius is (int)47.5 = 47, which keeps
        // the outer edge inside the view.
        int radius = (int) (centre - mRounWidth / 2); // 圆环的半径
        mPaint.setColor(mRoundColor); // 设置圆环的颜色
        mPaint.setStyle(Paint.Style.STROKE); // 设置空心
        mPaint.setStrokeWidth(mRounWidth); // 设置圆环的宽度
        mPaint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, mPaint); // 画出圆环


        /**
         * 画圆环的进度
         */
        // 设置进度的圆环的宽度
        mPaint.setStrokeWidth(mRounWidth);
        // 设置进度的颜色
        mPaint.setColor(mProgressColor);
        // Bounds of the same circle as the ring, so the progress arc lies exactly on top of it.
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);  // 用于定义的圆弧的形状和大小的界限

        // Any style value other than STROKE or FILL draws no progress, only the background ring.
        switch (mStyle) {
            case STROKE:{
                mPaint.setStyle(Paint.Style.STROKE);
                // The sweep starts at 0 degrees (three o'clock) and runs clockwise. Integer maths
                // truncates, so 45 of 100 sweeps 360*45/100 = 162 degrees, while 1 of 1000 sweeps
                // 0.
                canvas.drawArc(oval, 0, 360 * mCurrentProgress / mMaxProgress, false, mPaint); // 根据进度画圆弧
                break;
            }
            case FILL:{
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                if(mCurrentProgress !=0){
                    // Passing true joins both arc ends to the centre, which gives a filled pie
                    // slice; at zero progress nothing is drawn.
                    canvas.drawArc(oval, 0, 360 * mCurrentProgress / mMaxProgress, true, mPaint);  // 根据进度画圆弧
                }
                break;
            }
        }

        /**
         * 画进度百分比
         */
        mPaint.setStrokeWidth(0);
        // The paint keeps the previous style, so its width was zeroed just above to keep the
        // ring's stroke width off the glyphs.
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        mPaint.setTypeface(Typeface.DEFAULT); // 设置字体
        // Computed in float, then truncated: 45 of 100 gives 45, while 1 of 300 gives 0.33, which
        // truncates to 0 and hides the text below.
        int percent = (int)(((float)mCurrentProgress / (float)mMaxProgress) * 100);  // 中间的进度百分比
        float textWidth = mPaint.measureText(percent + "%");   // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间

        if(percent != 0 && mTextIsDisplayable){
            // x centres the measured text. The baseline sits half the text size (integer halving)
            // below the centre, which roughly centres the glyphs vertically.
            canvas.drawText(percent + "%", centre - textWidth / 2, mTextSize / 2 + centre, mPaint); // 画进度百分比
        }

    }

    public int getRoundColor() {
        return mRoundColor;
    }

    /**
     * This and the other colour, size, width and text-visibility setters request no invalidation,
     * so the value shows only on the next redraw.
     */
    public void setRoundColor(int mRoundColor) {
        this.mRoundColor = mRoundColor;
    }

    public int getProgressColor() {
        return mProgressColor;
    }

    public void setProgressColor(int mProgressColor) {
        this.mProgressColor = mProgressColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int mTextSize) {
        this.mTextSize = mTextSize;
    }

    public float getRounWidth() {
        return mRounWidth;
    }

    public void setmRounWidth(float mRounWidth) {
        this.mRounWidth = mRounWidth;
    }

    public synchronized int getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * Zero and negative values are rejected because onDraw divides by the maximum. This setter
     * neither redraws nor adjusts the current progress.
     */
    public synchronized void setMaxProgress(int mMaxProgress) {
        if(mMaxProgress <= 0){
            throw new IllegalArgumentException("Max Progress must be greater than 0");
        }
        this.mMaxProgress = mMaxProgress;
    }

    public synchronized int getCurrentProgress() {
        return mCurrentProgress;
    }

    /**
     * Negative values throw, and values above the maximum are clamped to it, so 150 with max 100
     * stores 100. postInvalidate schedules onDraw and may be called off the UI thread.
     */
    public synchronized void setCurrentProgress(int progress) {
        if(progress < 0){
            throw new IllegalArgumentException("Progress not less than 0");
        }
        if(progress > mMaxProgress){
            progress = mMaxProgress;
        }
        if(progress <= mMaxProgress){
            mCurrentProgress = progress;
            postInvalidate();
        }
    }

    public boolean isTextIsDisplayable() {
        return mTextIsDisplayable;
    }

    public void setTextDisplayable(boolean mTextIsDisplayable) {
        this.mTextIsDisplayable = mTextIsDisplayable;
    }

    public int getStyle() {
        return mStyle;
    }

    /**
     * Expects STROKE (0) or FILL (1); no redraw is requested.
     */
    public void setStyle(int mStyle) {
        this.mStyle = mStyle;
    }
}
