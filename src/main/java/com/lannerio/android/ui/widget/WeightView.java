/*
 * Draws a round dial with a face circle, an inner ring, 12 ticks and the labels 0 to 55. Over that
 * it draws an orange arc for the current weight, the formatted weight in the centre and an
 * optional title above it. onMeasure makes the view square and fixes the radius, centre and arc
 * oval that every draw method reads. On first draw onDraw paints the static face into a cached
 * bitmap and then repaints only the title, arc and value on each invalidate from setWeight or
 * setTitle. Nothing in this class clears the cached bitmap, so it keeps the size it had at first
 * draw.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lannerio.android.R;

public class WeightView extends View {

    private static final String TAG = "WeightView";
    
    /**
     * Subtracted from the radius so the outer ring's stroke stays inside the view bounds.
     */
    private static final int STROKE_WIDTH = 5;
    
    private Paint mPaint = new Paint();
    private float mWeight = 0f;
    private int mRadius;
    private int mCx, mCy;
    /**
     * Arc bounds at 0.65 of the radius, matching the inner ring drawn in drawCircle.
     */
    RectF mOval = new RectF();
    private Rect mRect = new Rect();
    String mTitle = "";
    boolean mHasDrawedTitle;

    private Bitmap mBackground;

    /**
     * Read from the faceColor attribute; it defaults to 0, which is fully transparent.
     */
    private final int mFaceColor;

    public WeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.WeightView);
        mFaceColor = a.getColor(R.styleable.WeightView_faceColor, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // createBitmap throws if the width or height is still 0, so the first draw must come after
        // a non-empty layout.
        if (mBackground == null) {
            mBackground = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas backgroundCanvas = new Canvas(mBackground);

            //draw background
            drawCircle(backgroundCanvas);
            //draw pin points
            drawWeights(backgroundCanvas);
        }
        canvas.drawBitmap(mBackground, 0, 0, null);

        drawTitle(canvas);

        // draw the weight arc
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(20);
        mPaint.setColor(getResources().getColor(android.R.color.holo_orange_light));
        // Sixty dial units span 360 degrees, so weight 10 sweeps 60 degrees. Start angle 90 is the
        // bottom of the circle, and positive weights sweep clockwise, the same way the labels run.
        float range = mWeight * 6;
        canvas.drawArc(mOval, 90, range, false, mPaint);
        
        // draw the weight value centered
        String display = getContext().getString(R.string.display, mWeight);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        // Radius 195 gives 39px text.
        int textSize = (int) (mRadius * 0.2);
        mPaint.setTextSize(textSize);
        mPaint.setColor(getResources().getColor(R.color.title_bg));
        mPaint.getTextBounds(display, 0, display.length(), mRect);
        // Centres horizontally by bounds width and vertically by shifting the baseline down half
        // the bounds height.
        canvas.drawText(display, mCx - mRect.width() / 2, mCy + mRect.height() / 2, mPaint);

    }
    
    /**
     * Squares the view from the specs. For example, width EXACTLY 400 with height AT_MOST 600
     * gives 400 by 400, radius 400/2-5=195 and centre (200,200). An UNSPECIFIED side with a zero
     * suggested minimum takes the other side's size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        Log.d(TAG, "widthSpec: " + MeasureSpec.toString(widthMeasureSpec));
        Log.d(TAG, "heightSpec: " + MeasureSpec.toString(heightMeasureSpec));
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = getSuggestedMinimumWidth();

            if (widthSize == 0) {
                widthSize = heightSize;
            }
            else if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = widthSize;
            }
        }

        if (heightMode == MeasureSpec.UNSPECIFIED) {        
            heightSize = getSuggestedMinimumHeight();

            if (heightSize == 0) {
                heightSize = widthSize;
            }
            else if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = heightSize;
            }
        }

        if (widthMode == MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                heightSize = widthSize;
            }
            else if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(widthSize, heightSize);
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                widthSize = heightSize;
            }
            else if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(widthSize, heightSize);
            }
        }

        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(widthSize, heightSize);
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(widthSize, heightSize);
        }

        mRadius = Math.min(widthSize, heightSize) / 2 - STROKE_WIDTH;
        mCx = widthSize / 2;
        mCy = heightSize / 2;
        setMeasuredDimension(widthSize, heightSize);
        
        // With radius 195 the oval half-size is 126.75, so the weight arc lies on the inner ring.
        mOval.set((float) (mCx - mRadius * 0.65), (float) (mCy - mRadius * 0.65),
                (float) (mCx + mRadius * 0.65), (float)(mCy + mRadius * 0.65));
    }

    /**
     * Fills the face, then strokes the outer and inner rings. This leaves mPaint in STROKE style,
     * which onDraw resets before its own drawing.
     */
    private void drawCircle(Canvas canvas) {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mFaceColor);

        canvas.drawCircle(mCx, mCy, mRadius, mPaint);
        
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        canvas.drawCircle(mCx, mCy, mRadius, mPaint);
        
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        canvas.drawCircle(mCx, mCy, (float) (mRadius * 0.65), mPaint);
    }

    /**
     * Each tick runs inward from the top of the outer circle for 5% of the radius. Rotating the
     * canvas 30 degrees about the centre after each tick spaces 12 of them around the dial, and
     * restore removes the rotation before the labels are drawn.
     */
    private void drawWeights(Canvas canvas) {
        //draw pin points
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        canvas.save();

        int offset = (int) (mRadius * 0.05);

        for (int idx = 0; idx < 12; idx++) {
            //draw one line 
            canvas.drawLine(mCx, mCy - mRadius, mCx, mCy - mRadius + offset, paint);
            canvas.rotate(30, mCx, mCy);
        }
        canvas.restore();
        
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        int textSize = (int) (mRadius * 0.1);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.GRAY);
        
        //draw the labels
        int r = (int) (mRadius * 0.8);
        for (int idx = 0; idx < 12; idx++) {
            final Point point = getPoint(idx * 5, r , mCx, mCy);
            
            String text = String.valueOf(idx % 12 * 5);
            final Rect mRect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), mRect);
            canvas.drawText(text, point.x-mRect.width()/2, point.y+mRect.height()/2, textPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
    }

    /**
     * Converts dial units to a point, at 6 degrees per unit plus 90 so that 0 is at the bottom,
     * since screen y grows downward. For example, snap 15 gives 180 degrees, which is (cx - rad,
     * cy).
     */
    private Point getPoint(float snap, int rad, int cx, int cy) {
        double a = Math.toRadians(snap * 6 + 90);
        int x = cx + (int) (Math.cos(a) * rad);
        int y = cy + (int) (Math.sin(a) * rad);
        return new Point(x, y);
    }

    /**
     * Only the arc and text change; the cached face bitmap is reused.
     */
    public void setWeight(float weight) {
        mWeight = weight;
        invalidate();
    }

    public void setTitle(String title) {
        mTitle = title;
        invalidate();
    }

    /**
     * A null or empty title is skipped. Otherwise the title is centred horizontally and raised
     * 0.25 of the radius above the centre line, clear of the value text.
     */
    public void drawTitle(Canvas canvas) {
        if(TextUtils.isEmpty(mTitle))
            return; 
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        int textSize = (int) (mRadius * 0.15);
        mPaint.setTextSize(textSize);
        mPaint.setStrokeWidth(20);
        mPaint.setColor(getResources().getColor(R.color.title_bg));
        mPaint.getTextBounds(mTitle, 0, mTitle.length(), mRect);
        mHasDrawedTitle = true;
        canvas.drawText(mTitle, mCx - mRect.width() / 2, (float) (mCy + mRect.height() / 2 - mRadius * 0.25), mPaint);
    }
}
