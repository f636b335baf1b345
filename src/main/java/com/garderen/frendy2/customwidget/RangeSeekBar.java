/*
 * Draws and drives a two-thumb range slider. Values are kept normalized to 0..1 between the
 * absolute min and max given to the constructor; normalize and denormalize convert between T and
 * that scale, and toX and toNormalized convert between the scale and pixels. A touch moves the
 * nearer thumb, keeps min at or below max, redraws, and reports both values as T to the listener
 * on every down and move.
 */
package com.garderen.frendy2.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 최소/최대 두 개의 손잡이로 범위를 고르는 SeekBar (검색 설정의 나이 범위).
 * 값은 생성자에 준 min~max 사이이고 T 의 타입(Integer 등)으로 돌려준다.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final T mAbsMin, mAbsMax;
    private final double mMin, mMax;
    /**
     * Invariant 0 <= mSelMin <= mSelMax <= 1; each setter and the touch path clamp to keep it.
     */
    private double mSelMin, mSelMax;    // 0~1 로 정규화한 선택값

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSelectedLineColor = Color.BLUE;
    private int mDefaultLineColor = Color.GRAY;
    private int mLineThickness = 3;
    private final float mThumbRadius;

    private boolean mDraggingMin;
    private OnRangeSeekBarChangeListener<T> mListener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        mAbsMin = absoluteMinValue;
        mAbsMax = absoluteMaxValue;
        mMin = absoluteMinValue.doubleValue();
        mMax = absoluteMaxValue.doubleValue();
        mSelMin = 0;
        mSelMax = 1;
        // Thumb radius is 12dp in pixels, e.g. 24px at density 2.
        mThumbRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    public void setSelectedMinValue(T value) {
        // Clamped to the current max, so to move the whole range upward set the max first;
        // otherwise the new min stops at the old max.
        mSelMin = Math.min(normalize(value), mSelMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        mSelMax = Math.max(normalize(value), mSelMin);
        invalidate();
    }

    public void setSelectedLineColor(int color) {
        mSelectedLineColor = color;
        invalidate();
    }

    public void setDefaultLineColor(int color) {
        mDefaultLineColor = color;
        invalidate();
    }

    public void setLineThickness(int thickness) {
        mLineThickness = thickness;
        invalidate();
    }

    private double normalize(T value) {
        // A zero-width range maps every value to 0 instead of dividing by zero.
        if (mMax == mMin) return 0;
        // With min 17 and max 55, 36 gives (36 - 17) / 38 = 0.5; values outside the range clamp to
        // 0 or 1.
        return Math.max(0, Math.min(1, (value.doubleValue() - mMin) / (mMax - mMin)));
    }

    @SuppressWarnings("unchecked")
    private T denormalize(double normalized) {
        double v = mMin + normalized * (mMax - mMin);
        Number n;
        // The result is rebuilt as the same boxed type as the absolute min, rounding for Integer
        // and Long; 0.5 on 17..55 gives 36.
        if (mAbsMin instanceof Integer) n = (int) Math.round(v);
        else if (mAbsMin instanceof Long) n = Math.round(v);
        else if (mAbsMin instanceof Float) n = (float) v;
        else n = v;
        return (T) n;
    }

    private float toX(double normalized) {
        // Thumb centres stay one radius inside each edge: with width 300 and radius 24, 0.5 maps
        // to 24 + 0.5 * 252 = 150.
        return (float) (mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius));
    }

    private double toNormalized(float x) {
        float width = getWidth() - 2 * mThumbRadius;
        // A view no wider than two thumb radii maps every touch to 0.
        if (width <= 0) return 0;
        return Math.max(0, Math.min(1, (x - mThumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the bar asks for 200px; its height is one thumb diameter plus
        // vertical padding.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (mThumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float minX = toX(mSelMin), maxX = toX(mSelMax);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mLineThickness);
        mPaint.setColor(mDefaultLineColor);
        canvas.drawLine(mThumbRadius, cy, getWidth() - mThumbRadius, cy, mPaint);
        mPaint.setColor(mSelectedLineColor);
        canvas.drawLine(minX, cy, maxX, cy, mPaint);

        for (float x : new float[]{minX, maxX}) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            // Each thumb is a white disc outlined in the selected colour, shrunk by the line
            // thickness.
            canvas.drawCircle(x, cy, mThumbRadius - mLineThickness, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mSelectedLineColor);
            canvas.drawCircle(x, cy, mThumbRadius - mLineThickness, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        double pos = toNormalized(event.getX());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 가까운 손잡이를 잡는다 (겹쳐 있으면 움직일 수 있는 쪽)
                double dMin = Math.abs(pos - mSelMin), dMax = Math.abs(pos - mSelMax);
                // On a tie, such as both thumbs at one spot, the min thumb is taken only when the
                // touch is left of it, so the thumbs can always be pulled apart.
                mDraggingMin = dMin < dMax || (dMin == dMax && pos < mSelMin);
                // Stops parents such as scrolling containers from taking over the gesture until up
                // or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (mDraggingMin) mSelMin = Math.min(pos, mSelMax);
                else mSelMax = Math.max(pos, mSelMin);
                invalidate();
                notifyListener();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onRangeSeekBarValuesChanged(this, denormalize(mSelMin), denormalize(mSelMax));
        }
    }
}
