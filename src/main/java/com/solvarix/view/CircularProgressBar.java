/*
 * Custom view that draws a full background ring and, on top, a progress arc sweeping clockwise
 * from twelve o'clock in proportion to the progress value out of a fixed maximum of 100. A title
 * and, when the title is not empty, a subtitle below it are drawn centred inside the ring.
 * Progress changes either at once through setProgress or over time through animateProgressTo,
 * whose update listener calls setProgress and notifies an optional listener. Setting either text
 * re-runs a binary search that picks each text size from the view's current width, so a text set
 * before layout keeps the previous size.
 */
package com.solvarix.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import tw.com.brideren.R;

public class CircularProgressBar extends View {
    public interface ProgressAnimationListener {
        public void onAnimationStart();

        public void onAnimationFinish();

        public void onAnimationProgress(int progress);
    }

    /**
     * Ring thickness in dp; init converts it to pixels once, and both ring paints and the arc
     * inset in onDraw use that pixel value.
     */
    private static final int STROKE_WIDTH_IN_DP = 5;

    private float m_stroke_width_in_px;

    private String mTitle = "";

    private String mSubTitle = "";

    private int mProgress = 0;

    private final Paint mProgressColorPaint = new Paint();
    private final Paint mBackgroundColorPaint = new Paint();
    private final Paint mFillColorPaint = new Paint();
    private final Paint mTitlePaint = new Paint();
    private final Paint mSubtitlePaint = new Paint();

    private boolean mHasShadow = true;
    private int mShadowColor = Color.BLACK;

    public CircularProgressBar(Context context) {
        super(context);
        init(null, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void init(AttributeSet attrs, int defStyle) {
        // Disable hardware acceleration
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        // Shadow is switched off here even though the field starts true, so it appears only after
        // setHasShadow(true).
        mHasShadow = false ;
        mFillColorPaint.setColor(this.getContext().getResources().getColor(R.color.white));
        mProgressColorPaint.setColor(this.getContext().getResources().getColor(R.color.subtextcolor));
        mBackgroundColorPaint.setColor(this.getContext().getResources().getColor(R.color.white));
        mTitlePaint.setColor(this.getContext().getResources().getColor(R.color.textcolor));
        mSubtitlePaint.setColor(this.getContext().getResources().getColor(R.color.white));
        // At densityDpi 480 the factor is 480/160 = 3, so 5 dp becomes a 15 px stroke.
        m_stroke_width_in_px = convertDpToPixel(STROKE_WIDTH_IN_DP, this.getContext());

        mFillColorPaint.setAntiAlias(true);
        mFillColorPaint.setStyle(Style.FILL);

        mProgressColorPaint.setAntiAlias(true);
        mProgressColorPaint.setStyle(Style.STROKE);
        mProgressColorPaint.setStrokeWidth(m_stroke_width_in_px);

        mBackgroundColorPaint.setAntiAlias(true);
        mBackgroundColorPaint.setStyle(Style.STROKE);
        mBackgroundColorPaint.setStrokeWidth(m_stroke_width_in_px);

        // These fixed sizes apply until setTitle or setSubTitle runs refitText on a view with a
        // positive width.
        mTitlePaint.setTextSize(80);
        mTitlePaint.setStyle(Style.FILL);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTypeface(Typeface.create("Roboto-Thin", Typeface.NORMAL));
        mTitlePaint.setShadowLayer(0.1f, 0, 1.0f, Color.GRAY);

        mSubtitlePaint.setTextSize(40);
        mSubtitlePaint.setStyle(Style.FILL);
        mSubtitlePaint.setAntiAlias(true);
        mSubtitlePaint.setTypeface(Typeface.create("Roboto-Thin", Typeface.NORMAL));

    }

    public static float convertDpToPixel(float dp, Context context) {
        // One dp is one pixel at 160 dpi; at 320 dpi, 5 dp gives 5 * 2 = 10 px.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    private void refitText(Paint textPaint, String text,
                                  int textWidth) {
        // Before layout the width is 0, so the paint keeps its current size rather than shrinking
        // to nothing.
        if (textWidth <= 0)
            return;

        // Leaves 10 px on each side; a 300 px width gives a 280 px target.
        int targetWidth = textWidth - 10 * 2;

        // Binary search for the largest text size that fits the target width

        float low = 2f;
        float high = 100f;
        float precision = .5f;

        float size = (high + low) / 2;

        // The range starts 98 wide and halves each pass, so the loop ends after 8 passes once it
        // is under 0.5.
        while (high - low > precision) {
            size = (high + low) / 2;
            textPaint.setTextSize(size);
            if (textPaint.measureText(text) >= targetWidth) {
                high = size; // too big
            } else {
                // low only rises to sizes whose measured width stayed under the target; if none
                // did, it stays at 2.
                low = size; // too small
            }
        }

        // Use the largest size found to fit.

        textPaint.setTextSize(low);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        final float width = canvas.getWidth() - getPaddingLeft()
                - getPaddingRight();
        final float height = canvas.getHeight() - getPaddingTop()
                - getPaddingBottom();
        final float xPos = getPaddingLeft() + width / 2;
        final float yPos = getPaddingTop() + height / 2;

        // Outer radius.
        float outer_radius = Math.min(width, height) / 2;

        // The stroke is centred on the arc's path, so the rectangle is inset by half the stroke to
        // keep it inside the view: for a 200 px square with a 10 px stroke, the rect runs from 5
        // to 195.
        float left = xPos - outer_radius + m_stroke_width_in_px / 2;
        float top = yPos - outer_radius + m_stroke_width_in_px / 2;
        float right = left + outer_radius * 2 - m_stroke_width_in_px;
        float bottom = top + outer_radius * 2 - m_stroke_width_in_px;

        final RectF arcRect = new RectF(left, top, right, bottom);

        // Draw background ring
        canvas.drawArc(arcRect, 0, 360, false, mBackgroundColorPaint);

        // Calculate sweep angle.
        float sweep;
        // With the fixed maximum of 100, a progress of 25 gives a sweep of 0.25 * 360 = 90
        // degrees.
        if (this.getMax() > 0)
            sweep = ((float) mProgress / this.getMax()) * 360f;
        else
            sweep = 0f;
        // The shadow is set or cleared on every draw, so setHasShadow and setShadow take effect on
        // the next invalidate.
        if (mHasShadow) {
            mProgressColorPaint.setShadowLayer(3.0f, 0, 1.0f, mShadowColor);
        } else {
            mProgressColorPaint.clearShadowLayer();
        }

        // Draw the progress arc.
        canvas.drawArc(arcRect, -90, sweep, false, mProgressColorPaint);

        if (!TextUtils.isEmpty(mTitle)) {
            // Text is centred on the measured size, not the padded area used for the ring.
            int titleX = (int)((getMeasuredWidth()/2) - mTitlePaint.measureText(mTitle)/2);
            // ascent is negative, so the absolute value of descent plus ascent approximates the
            // glyph height; adding half of it to the centre puts the baseline so that the text
            // sits centred vertically.
            float titleHeight = Math.abs(mTitlePaint.descent() + mTitlePaint.ascent());
            int titleY = (int) (getMeasuredHeight()/2 + titleHeight/2);
            canvas.drawText(mTitle, titleX, titleY, mTitlePaint);

            // The subtitle baseline sits halfway between the title baseline and the bottom edge,
            // lowered by half the subtitle's own height.
            int subTitleY = titleY + ((getMeasuredHeight()-titleY)/2 + (int)(Math.abs(mSubtitlePaint.descent()+mSubtitlePaint.ascent()))/2);
            int subTitleX = (int) (getMeasuredWidth()/2 - mSubtitlePaint.measureText(mSubTitle)/2);
            canvas.drawText(mSubTitle, subTitleX, subTitleY, mSubtitlePaint);
        }

        super.onDraw(canvas);
    }

    public void setProgress(int i) {
        mProgress = i;
        invalidate();
    }

    public void animateProgressTo(int start, final int end,
                                  final ProgressAnimationListener listener) {

        // A non-zero start is shown at once, so the ring does not keep drawing the old value until
        // the first animation frame.
        if (start != 0) {
            setProgress(start);
        }

        final ObjectAnimator anim = ObjectAnimator.ofFloat(this,
                "animateProgress", start, end);

        // Lasts 1.5 seconds at constant speed, so progress grows evenly over time.
        anim.setDuration(1500L);
        anim.setInterpolator(new LinearInterpolator());

        anim.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null)
                    listener.onAnimationStart();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Truncating animated floats to int can leave the last frame below end, so the
                // final value is set exactly here.
                setProgress(end);

                if (listener != null)
                    listener.onAnimationFinish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        anim.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                final int value = ((Float) animation.getAnimatedValue())
                        .intValue();

                // Many frames truncate to the same integer; only changes redraw the view and reach
                // the listener.
                if (value != mProgress) {
                    setProgress(value);

                    if (listener != null)
                        listener.onAnimationProgress(value);
                }
            }
        });

        anim.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void refitAllText() {
        // The subtitle gets 50 dp less width than the title, on top of the 20 px that refitText
        // always leaves.
        int subtitle_left_margin = (int) convertDpToPixel(50, this.getContext());
        refitText(mTitlePaint, mTitle, this.getWidth());
        refitText(mSubtitlePaint, mSubTitle, this.getWidth()-subtitle_left_margin);
    }

    /**
     * Both text sizes are refitted on every text change, using the width the view has at that
     * moment.
     */
    public synchronized void setTitle(String title) {
        mTitle = title;
        refitAllText();
        invalidate();
    }

    public synchronized void setSubTitle(String subtitle) {
        mSubTitle = subtitle;
        refitAllText();
        invalidate();
    }

    public synchronized void setSubTitleColor(int color) {
        mSubtitlePaint.setColor(color);
        invalidate();
    }

    public synchronized void setTitleColor(int color) {
        mTitlePaint.setColor(color);
        invalidate();
    }

    public synchronized void setHasShadow(boolean has_shadow){
        mHasShadow = has_shadow;
        invalidate();
    }

    public synchronized void setShadow(int shadow_color){
        mShadowColor = shadow_color ;
        invalidate();
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean getHasShadow() {
        return mHasShadow;
    }

    /**
     * Fixed maximum, so progress values are read as percentages; the zero check in onDraw only
     * guards the division.
     */
    public int getMax() {
        return 100;
    }
}
