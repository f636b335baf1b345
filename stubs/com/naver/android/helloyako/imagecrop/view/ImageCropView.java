// Small working replacement for the image crop view of the helloyako "imagecropview" library,
// which no registry here serves. Written from its callers (Page_UploadPhoto/ImageEditActivity and
// ImageEditBaseActivity): it shows a bitmap, pans (drag) and zooms (pinch) it with a Matrix,
// keeps a crop frame of the set aspect ratio centred in the view, and returns the part of the
// bitmap inside that frame. The bitmap is shown through a plain Drawable, not a BitmapDrawable,
// so ImageEditActivity.recycleBitmap() leaves the shown bitmap alone.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageCropView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private int mAspectX = 1, mAspectY = 1;
    private float mMinScale = 1f;
    private boolean mChangingScale = false;
    private boolean mDragReset = true;
    private float mLastX, mLastY;
    private final ScaleGestureDetector mScaleDetector;
    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint();

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mDimPaint.setColor(0x88000000);
        mFramePaint.setColor(0xFFFFFFFF);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2f);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mChangingScale = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = Math.max(mMinScale / scale, Math.min(detector.getScaleFactor(), mMinScale * MAX_ZOOM / scale));
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                mChangingScale = false;
            }
        });
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        mAspectX = aspectX;
        mAspectY = aspectY;
        resetMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        setImageDrawable(bitmap == null ? null : new ShownBitmap(bitmap));
        resetMatrix();
    }

    /** The bitmap last given to setImageBitmap. */
    public Bitmap getViewBitmap() {
        return mBitmap;
    }

    /** True while a pinch is in progress. */
    public boolean isChangingScale() {
        return mChangingScale;
    }

    /** Back to the start position: the image just covers the crop frame, centred. */
    public void resetMatrix() {
        mMatrix.reset();
        RectF frame = getFrame();
        if (mBitmap != null && frame != null) {
            int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
            mMinScale = Math.max(frame.width() / bw, frame.height() / bh);
            mMatrix.postScale(mMinScale, mMinScale);
            mMatrix.postTranslate(frame.centerX() - bw * mMinScale / 2f, frame.centerY() - bh * mMinScale / 2f);
        }
        setImageMatrix(mMatrix);
        invalidate();
    }

    /**
     * The part of the bitmap inside the crop frame, as a new bitmap. Without a laid-out size the
     * whole bitmap is cut to the frame's ratio around its centre. Null when there is no bitmap.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) return null;
        int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
        Rect area;
        RectF frame = getFrame();
        if (frame == null) {
            int w = bw, h = bw * mAspectY / mAspectX;
            if (h > bh) {
                h = bh;
                w = bh * mAspectX / mAspectY;
            }
            area = new Rect((bw - w) / 2, (bh - h) / 2, (bw - w) / 2 + w, (bh - h) / 2 + h);
        } else {
            Matrix inverse = new Matrix();
            mMatrix.invert(inverse);
            inverse.mapRect(frame);
            area = new Rect();
            frame.round(area);
            if (!area.intersect(0, 0, bw, bh)) return null;
        }
        if (area.width() < 1 || area.height() < 1) return null;
        Bitmap out = Bitmap.createBitmap(mBitmap, area.left, area.top, area.width(), area.height());
        return out == mBitmap ? mBitmap.copy(Bitmap.Config.ARGB_8888, false) : out;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mDragReset = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScaleDetector.isInProgress() || event.getPointerCount() > 1) {
                    mDragReset = true;
                } else if (mDragReset) {
                    mDragReset = false;
                } else {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    applyMatrix();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF f = getFrame();
        if (f == null) return;
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, f.top, mDimPaint);
        canvas.drawRect(0, f.bottom, w, h, mDimPaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, mDimPaint);
        canvas.drawRect(f.right, f.top, w, f.bottom, mDimPaint);
        canvas.drawRect(f, mFramePaint);
    }

    /** The crop frame: the largest rectangle of the set ratio centred in the view; null before layout. */
    private RectF getFrame() {
        int vw = getWidth(), vh = getHeight();
        if (vw < 1 || vh < 1) return null;
        float fw = vw, fh = vw * (float) mAspectY / mAspectX;
        if (fh > vh) {
            fh = vh;
            fw = vh * (float) mAspectX / mAspectY;
        }
        return new RectF((vw - fw) / 2f, (vh - fh) / 2f, (vw + fw) / 2f, (vh + fh) / 2f);
    }

    private float currentScale() {
        float[] v = new float[9];
        mMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** Keeps the crop frame covered by the image, then shows the matrix. */
    private void applyMatrix() {
        RectF frame = getFrame();
        if (mBitmap != null && frame != null) {
            RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(r);
            float dx = r.left > frame.left ? frame.left - r.left : (r.right < frame.right ? frame.right - r.right : 0);
            float dy = r.top > frame.top ? frame.top - r.top : (r.bottom < frame.bottom ? frame.bottom - r.bottom : 0);
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
        invalidate();
    }

    /** Draws the bitmap at its own size; ImageView places it with the image matrix. */
    private static class ShownBitmap extends Drawable {
        private final Bitmap mShown;
        private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        ShownBitmap(Bitmap bitmap) {
            mShown = bitmap;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawBitmap(mShown, 0, 0, mPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return mShown.getWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return mShown.getHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
