/*
 * Lets the user pick a photo to upload: a square crop view of the chosen photo sits above a
 * four-column grid of thumbnails from storage, and a photo comes from a grid tap or a camera
 * capture. Dragging the grid up slides both views up together until only a 50dp strip of the crop
 * view shows, and a downward drag or a tap slides them back. The touch listeners, the two
 * animations and the click handler share the flags mIsEditviewUpside, mIsOnAnimation, mIsTouched,
 * mHasGridReachedTop and mIsTopDraggingDown, which decide which gestures and buttons work. Target
 * positions are computed after the first layout pass. Rotate, crop and the post-crop step run
 * through the inherited helpers and the BITMAP_TO_UPLOAD family of fields.
 */
package com.garderen.frendy2.Page_UploadPhoto;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.garderen.frendy2.R;
import com.garderen.frendy2.util.DateHelper;
import com.garderen.frendy2.util.GeoDegree;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.PermissionRequest;
import com.garderen.frendy2.util.StringHelper;
import com.garderen.frendy2.util.WindowSizePixelDp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Upload 할 사진을 고르는 Activity
 * 카메라로 찍거나, 갤러리에서 가져옴
 *
 */

public class ImageEditActivity extends ImageEditBaseActivity
{
    /**
     * Lets the anonymous listeners and the inner adapter reach the activity, where this would mean
     * the listener itself.
     */
    public ImageEditActivity mActivity = this;

    GridView                mGridView;
    RelativeLayout          mPhotoEditView;

    /**
     * Request codes matched in onActivityResult; ACTIVITY_RESULT_IMAGE_CAPTURE is the one handed
     * to dispatchTakePictureIntent.
     */
    final int ACTIVITY_RESULT_IMAGE_CAPTURE = 1;
    final int ACTIVITY_RESULT_UPLOAD_DETAIL = 2;
    final int ACT_PHOTO_ALBUM = 3;
    private Dialog mProgress;

    /**
     * Values for the "aspectratio" intent extra; any value other than ASPECTRATIO_16_9 gives a 1:1
     * crop.
     */
    public static int ASPECTRATIO_1_1 = 1;
    public static int ASPECTRATIO_16_9 = 2;

    /**
     * Replaced in onCreate by the screen height in dp, then used by setupPositions to size the
     * grid in the raised state.
     */
    private int VIEW_HEIGHT_DP = 574;
    LinearLayout.LayoutParams gridParamHeightDp;

    private ImageButton mBtnRotate;
    private ImageButton mBtnDone;

    private ImageAdapter imageAdapter;

    /**
     * Gap between the finger's raw Y and the view's translation when a downward drag starts, so
     * the view follows the finger without jumping.
     */
    private float editViewDeltaY;
    private float gridViewDeltaY;
    int mPhotoRotate = 0;
    /**
     * A value of 1000 means "not computed yet"; setupPositions fills each such field once.
     * mEditViewDownY of 0 is the crop view's Y in the lowered state.
     */
    private float mEditViewUpY = 1000;
    private float mGridUpY = 1000;
    private float mEditViewDownY = 0;
    private float mGridDownY = 1000;
    /**
     * Raw Y where the current drag began; determineAnimDirection compares the release point with
     * it.
     */
    private float mStartDragPosY;
    private int mEditViewHeight;
    private float mEditViewPaddingPx;
    private float mBottomPaddingPx;
    /**
     * Height of the crop view strip that stays on screen when the views are raised.
     */
    final int EDITVIEW_BOTTOM_PADDING_DP = 50;
    final int ANIM_DURATION = 300;
    /**
     * True once the grid is scrolled fully to its top, which is required before a raised layout
     * may be dragged down.
     */
    private boolean mHasGridReachedTop = false;
    private boolean mIsEditviewUpside = false;
    private boolean mIsTouched = false;
    private boolean mIsTopDraggingDown = false;
    private boolean mIsOnAnimation = false;
    PermissionRequest mPermissionRequest;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageedit);

        // Cancelled is the default result, so exit and back report it; only an OK from the upload
        // detail screen replaces it.
        setResult(RESULT_CANCELED);

        // Drops any bitmap still held from an earlier pick before a new one is chosen.
        if(BITMAP_TO_UPLOAD != null)
        {
            BITMAP_TO_UPLOAD = null;
        }

        setPrefix();

        // Non-cancelable dialog that holds only a spinner; it is dismissed in onDestroy.
        mProgress = new Dialog(this, R.style.theme_progress_dialog);
        mProgress.setCancelable(false);
        mProgress.addContentView(new ProgressBar(this),
                                 new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                            ViewGroup.LayoutParams.WRAP_CONTENT));

        mBtnRotate = findViewById(R.id.btn_rotate);
        mBtnDone = findViewById(R.id.btn_upload_done);

        // The adapter reads this activity field directly, so refilling it and calling
        // notifyDataSetChanged updates the grid.
        imageUrls = new ArrayList<>();
        getImageFromStorage();

        // Screen size in pixels: the width sets the thumbnail size and the crop view height, and
        // the height becomes VIEW_HEIGHT_DP.
        Point size = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(size);
        VIEW_HEIGHT_DP = (int)WindowSizePixelDp.convertPixelsToDp(size.y, mActivity);

        imageAdapter = new ImageAdapter(this, imageUrls, size.x);

        mPhotoEditView = (RelativeLayout)findViewById(R.id.headerlayout);
        // Height equal to the screen width makes the crop area square.
        mPhotoEditView.getLayoutParams().height = size.x;

        // This runs on every layout pass and isn't removed; setupPositions guards its one-time
        // values with the 1000 sentinels, and a height of 0 skips it.
        mPhotoEditView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                mEditViewHeight = mPhotoEditView.getHeight();
                if(mEditViewHeight > 0)
                    setupPositions();
            }
        });

        mGridView = (GridView)findViewById(R.id.gridview);
        mImageCropView = (ImageCropView)findViewById(R.id.img_photo_detail);
        Intent intent = getIntent();
        int aspectRatio = intent.getIntExtra("aspectratio", ASPECTRATIO_1_1);
        if(aspectRatio == ASPECTRATIO_16_9)
        {
            mImageCropView.setAspectRatio(16, 9);
        }
        else
        {
            mImageCropView.setAspectRatio(1,1);
        }

        // Waits for the crop view's first layout before showing the starting image.
        getStartImgSize();
        mImageCropView.setOnTouchListener(cropViewListner);
        mGridView.setAdapter(imageAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Taps are ignored while a raised layout is being dragged down or an animation
                // runs; the crop matrix and rotation are reset so the new photo starts unrotated
                // and unzoomed.
                if(imageUrls.get(position) != null && !mIsTopDraggingDown && !mIsOnAnimation)
                {
                    mImageCropView.resetMatrix();
                    mPhotoRotate = 0;

                    mFilePath = imageUrls.get(position).filename;
                    PHOTO_DATE_TAKEN = imageUrls.get(position).datetaken;
                    createUploadBitmap();
                }

                // A tap in the raised state also drops the views back down.
                if(mIsEditviewUpside && !mIsOnAnimation)
                {
                    viewDropAnim();
                }
            }
        });
        mGridView.setOnTouchListener(gridviewListner);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The grid counts as at the top only when row 0 is visible and its first child's
                // top is at 0; this keeps ordinary grid scrolling from pulling the views down.
                if(firstVisibleItem == 0)
                {
                    int gridTop = mGridView.getChildAt(0) == null ? 0 : mGridView.getChildAt(0).getTop();
                    if(gridTop == 0)
                    {
                        mHasGridReachedTop = true;
                    }
                    else
                    {
                        mHasGridReachedTop = false;
                    }

                }

            }
        });
    }

    /**
     * Reloads the storage list, refreshes the grid and shows the starting image again, for when a
     * captured photo can't be turned into a bitmap.
     */
    private void resetPhotoes()
    {
        Logs.Debug("resetPhotoes");
        getImageFromStorage();
        imageAdapter.notifyDataSetChanged();
        setStartImage();
    }

    /**
     * Reads EXIF data from the picked file for GeoDegree; an unreadable file only prints the
     * IOException, so GeoDegree isn't called.
     */
    private void createGeodgree(String filePath)
    {
        try
        {
            ExifInterface exT = new ExifInterface(filePath);

            if(exT != null)
            {
                GeoDegree.createGeoDegree(exT);
            }
            else
                Logs.Debug("ImageEdit ExifInterface NULL");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Acts only in the raised state when no animation runs, and then consumes every event so the
     * crop view can't pan or zoom. Otherwise it returns false and ImageCropView handles the
     * gesture. A move forces mHasGridReachedTop on, so dragging the visible strip can always pull
     * the views down.
     */
    View.OnTouchListener cropViewListner = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int action = event.getAction();
            int dragPosY = (int)event.getRawY();

            if(mIsEditviewUpside && !mIsOnAnimation)
            {
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        mIsTouched = true;
                        break;
                    }

                    case MotionEvent.ACTION_MOVE:
                    {
                        mHasGridReachedTop = true;
                        topViewMovement(dragPosY);

                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    {
                        mIsTouched = false;
                        determineAnimDirection(dragPosY);
                        break;
                    }

                    default:
                        break;
                }
                return true;
            }
            else
            {
                return false;
            }
        }
    };

    /**
     * During an animation every grid event is consumed. Otherwise a down records the start Y, a
     * move goes to topViewMovement or bottomViewMovement by state, and an up picks the animation.
     * It returns false otherwise so the grid still scrolls and gets clicks.
     */
    View.OnTouchListener gridviewListner = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int action = event.getAction();
            int dragPosY = (int)event.getRawY();

            if(!mIsOnAnimation)
            {
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        mIsTouched = true;
                        mStartDragPosY = dragPosY;
                        break;
                    }

                    case MotionEvent.ACTION_MOVE:
                    {
                        if(mIsEditviewUpside)
                        {
                            topViewMovement(dragPosY);

                            // Consumes the move while the raised views are being pulled down from
                            // the grid top, so the grid doesn't scroll along with them.
                            if(mHasGridReachedTop && mIsTopDraggingDown)
                            {
                                return true;
                            }
                        }
                        else
                        {
                            bottomViewMovement(dragPosY);
                        }

                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    {
                        mIsTouched = false;
                        determineAnimDirection(dragPosY);
                        break;
                    }

                    default:
                        break;
                }
            }
            else // Disable touch during animation
            {
                return true;
            }

            return false;
        }
    };

    /**
     * The raised crop view Y is its current Y minus (height minus 50dp), which leaves a 50dp
     * strip. For example, with height 1080px at density 3 the padding is 150px, so from Y 0 the
     * raised Y is -930 and mGridUpY is -930 + 1080 = 150. The raised grid height is the screen
     * height minus 50dp and 45dp: 2220px becomes 2220 - 150 - 135 = 1935px.
     */
    private void setupPositions()
    {
        if(mEditViewUpY == 1000)
        {
            float paddingPx = WindowSizePixelDp.convertDpToPixel(EDITVIEW_BOTTOM_PADDING_DP, mActivity);
            float editHeightWithoutPadding = mEditViewHeight - paddingPx;
            mEditViewUpY = mPhotoEditView.getY() - editHeightWithoutPadding;
            mEditViewPaddingPx = WindowSizePixelDp.convertDpToPixel(50, mActivity);
            mBottomPaddingPx = WindowSizePixelDp.convertDpToPixel(45, mActivity);
        }

        if(mGridUpY == 1000 && mEditViewHeight > 0)
        {
            mGridUpY = mEditViewUpY + mEditViewHeight;
        }

        if(mGridDownY == 1000)
        {
            mGridDownY = mGridView.getY();
        }

        float converdDp = WindowSizePixelDp.convertDpToPixel(VIEW_HEIGHT_DP, mActivity);
        gridParamHeightDp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, (int)(converdDp - mEditViewPaddingPx - mBottomPaddingPx));
    }

    /**
     * Grid size for the lowered state, applied when a drop animation ends.
     */
    LinearLayout.LayoutParams gridParamMatchParent = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);

    /**
     * The first move after a touch records the start Y and each view's offset. After that only
     * moves below the start point translate both views, so they follow the finger down but never
     * above the raised position. Example: start 800 with translation -930 gives offset 1730;
     * moving to 900 sets the translation to -830.
     */
    private void topViewMovement(float dragPosY)
    {
        if(mIsTouched && mHasGridReachedTop)
        {
            mStartDragPosY = dragPosY;
            editViewDeltaY = dragPosY - mPhotoEditView.getTranslationY();
            gridViewDeltaY = dragPosY - mGridView.getTranslationY();
            mIsTouched = false;
        }

        if(dragPosY > mStartDragPosY && mHasGridReachedTop)
        {
            mPhotoEditView.setTranslationY(dragPosY - editViewDeltaY);
            mGridView.setTranslationY(dragPosY - gridViewDeltaY);
            mIsTopDraggingDown = true;
        }
    }

    /**
     * In the lowered state the views don't follow the finger; the first move only resets the start
     * Y, and the rise is decided at release.
     */
    private void bottomViewMovement(float dragPosY)
    {
        if(mIsTouched)
        {
            mStartDragPosY = dragPosY;
            mIsTouched = false;
        }

    }

    /**
     * Raised: a downward drag of more than 1px with the grid at its top drops the views. Lowered:
     * an upward drag of more than 20px raises them. For example, a start at 900 and a release at
     * 870 is a 30px drag and raises the views, while a 15px drag leaves them in place.
     */
    private void determineAnimDirection(float dragPosY)
    {
        if(mIsEditviewUpside)
        {
            if(mStartDragPosY < dragPosY && mHasGridReachedTop)
            {
                float yDelta = dragPosY - mStartDragPosY;
                if(yDelta > 1.0f)
                {
                    viewDropAnim();
                }
            }

        }
        else
        {
            if(mStartDragPosY - dragPosY > 20) // minimum upward drag distance
            {
                viewRiseAnim();
            }
        }
    }

    /**
     * TranslateAnimation moves only the drawing, so at the end the animation is cleared and the
     * real Y of both views is shifted by the same distance. That keeps them where they were drawn,
     * with touch areas that match. The distance is measured from the current Y, which covers a
     * partial drag.
     */
    private void viewDropAnim()
    {
        final float distance = calculateAnimDistance();

        TranslateAnimation anim = new TranslateAnimation(0.0f,0.0f, 0.0f,distance);
        anim.setDuration(ANIM_DURATION);

        mPhotoEditView.startAnimation(anim);
        mGridView.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                mIsOnAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mPhotoEditView.clearAnimation();
                mGridView.clearAnimation();
                mIsEditviewUpside = false;
                mIsTopDraggingDown = false;
                mHasGridReachedTop = false;
                mIsOnAnimation = false;
                // The rotate and done buttons work again only in the lowered state.
                mBtnRotate.setClickable(true);
                mBtnDone.setClickable(true);
                float editViewEndingPosY = mPhotoEditView.getY() + distance;
                mPhotoEditView.setY(editViewEndingPosY);
                float gridViewEndingPosY = mGridView.getY() + distance;
                mGridView.setY(gridViewEndingPosY);
                mGridView.setLayoutParams(gridParamMatchParent); // Grid scrollable area should match view height
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    /**
     * Mirrors viewDropAnim in the upward direction. The buttons are disabled while raised, and the
     * grid gets a fixed height so it fills the space under the strip and can scroll to its last
     * row.
     */
    private void viewRiseAnim()
    {
        final float distance = calculateAnimDistance();

        TranslateAnimation anim = new TranslateAnimation(0.0f,0.0f, 0.0f,distance);
        anim.setDuration(ANIM_DURATION);

        mPhotoEditView.startAnimation(anim);
        mGridView.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                mIsOnAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mPhotoEditView.clearAnimation();
                mGridView.clearAnimation();
                mIsEditviewUpside = true;
                mIsTopDraggingDown = false;
                mIsOnAnimation = false;
                mBtnRotate.setClickable(false);
                mBtnDone.setClickable(false);
                float editViewEndingPosY = mPhotoEditView.getY() + distance;
                mPhotoEditView.setY(editViewEndingPosY);
                float gridViewEndingPosY = mGridView.getY() + distance;
                mGridView.setY(gridViewEndingPosY);
                mGridView.setLayoutParams(gridParamHeightDp);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    /**
     * Raised: the distance is mEditViewDownY minus the current Y, which is positive. Lowered: it
     * is mEditViewUpY minus the current Y, which is negative. Example: raised at -930 and dragged
     * to -830, a drop moves 830px down. The grid is moved by the same amount.
     */
    private float calculateAnimDistance()
    {
        float distance = mIsEditviewUpside ? mEditViewDownY - mPhotoEditView.getY() : mEditViewUpY - mPhotoEditView.getY();
        return distance;
    }

    /**
     * One-shot flag: the listener stays registered, but the crop view size is recorded and the
     * starting image is set only on its first layout pass.
     */
    boolean mDidGetImgSize = false;
    private void getStartImgSize()
    {
        mImageCropView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if(!mDidGetImgSize)
                {
                    mStartImgWidth = mImageCropView.getWidth();
                    mStartImgHeight = mImageCropView.getHeight();
                    mDidGetImgSize = true;

                    setStartImage();
                }
            }
        });
    }




    /**
     * Rotate and done are ignored while the views are raised or being dragged down. Rotate applies
     * getDegree to BITMAP_TO_UPLOAD and shows the result, and done starts getCrop.
     */
    public void mOnClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_exit:
                finish();
                break;
            case R.id.btn_photo:
                getPhotoPermission();
                break;
            case R.id.btn_rotate:
                if(!mIsEditviewUpside && !mIsTopDraggingDown)
                {
                    Bitmap rotated = setImgRotate(BITMAP_TO_UPLOAD, getDegree());
                    setStartImageBitmap(rotated);
                }
                break;

            case R.id.btn_upload_done:
                if(!mIsEditviewUpside && !mIsTopDraggingDown)
                {
                    getCrop();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Goes on when either a cropped bitmap or an upload path exists. Geo data is read from the
     * original file path in mFilePath before ImageEditModel takes over.
     */
    @Override
    public void doPostWorkWithBitmapCropped()
    {
        if(BITMAP_CROPPED != null || FILEPATH_TO_UPLOAD !=null)
        {
            createGeodgree(mFilePath);
            ImageEditModel.ImageEditPostWork(mActivity);
        }
    }



    // Glide 적용 Adapter
    public class ImageAdapter extends BaseAdapter
    {
        /**
         * mSparseBooleanArray holds checked states by position, and getCheckedItems turns them
         * into file names.
         */
        ArrayList<ImageInfo> mList;
        SparseBooleanArray mSparseBooleanArray;
        int mItemCoulmWidh;
        Context mContext;

        LayoutInflater mInflater;

        public ImageAdapter(Context context,ArrayList<ImageInfo>list, int width)
        {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mSparseBooleanArray = new SparseBooleanArray();
            mList = new ArrayList<>();
            this.mList = list;
            // four columns sharing the width minus a 5dp spacing
            int tempSpace = (int) WindowSizePixelDp.convertDpToPixel(5.0f, mActivity);
            // Example: a width of 1080px with 5dp at density 3 (15px) gives (1080 - 15) / 4 =
            // 266px per square cell.
            this.mItemCoulmWidh = (width - tempSpace) / 4;
        }

        public ArrayList<String> getCheckedItems()
        {
            ArrayList<String> mTempArry = new ArrayList<String>();
            for (int i = 0; i < mList.size(); i++)
            {
                if (mSparseBooleanArray.get(i))
                {
                    mTempArry.add(mList.get(i).filename);
                }
            }
            return mTempArry;
        }

        @Override
        public int getCount()
        {
            // Counts the activity's imageUrls rather than mList, so the grid follows that field
            // even if getImageFromStorage replaces the list.
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns no item; callers index imageUrls by position instead.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView imageView;
            if (convertView == null)
            {
                imageView = new ImageView(getApplicationContext());
            }
            else
            {
                imageView = (ImageView)convertView;
            }
            // Applied to recycled views as well, so every cell stays square at the computed width.
            imageView.setLayoutParams(new GridView.LayoutParams(mItemCoulmWidh, mItemCoulmWidh));
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The stored name is a plain path, so it is prefixed to make a file URI for Glide.
            String filePath =  "file://" + imageUrls.get(position).filename;
            Glide.with(mActivity).load(filePath).fitCenter().into(imageView);
            return imageView;

        }
    }

    /**
     * Storage read, storage write and camera are requested together, and the camera opens only if
     * all three are granted.
     */
    private void getPhotoPermission()
    {
        String[] perArray = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
        mPermissionRequest = new PermissionRequest(mActivity);
        mPermissionRequest.getPermission(perArray, new PermissionRequest.Response()
        {
            @Override
            public void permissionResult(boolean isAllPermissionGranted)
            {
                if(isAllPermissionGranted)
                {
                    dispatchTakePictureIntent(ACTIVITY_RESULT_IMAGE_CAPTURE);
                }
                else
                {
                    Toast.makeText(mActivity, "Failed to get User permission!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Forwards to the PermissionRequest built in getPhotoPermission; mPermissionRequest is
        // null until that method has run.
        mPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // The grid goes back to the first row so the new photo can be seen. The capture path
            // is the file prepared for the URI, or from the returned data when no URI was prepared. If
            // the bitmap can't be built, or the returned data can't be read, the storage list is
            // reloaded.
            case ACTIVITY_RESULT_IMAGE_CAPTURE:
                if(resultCode == RESULT_OK)
                {
                    mGridView.setSelection(0);
                    if(mImageCaptureUri != null)
                    {
                        mFilePath = mCurrentPhotoPath;
                        // A fresh capture is dated today instead of from storage metadata.
                        PHOTO_DATE_TAKEN = DateHelper.getToday();
                        Logs.Debug("result_filePath1: " + mFilePath);
                        notifyImageToGallery(mFilePath);

                        if(!createUploadBitmap())
                        {
                            resetPhotoes();
                        }
                    }
                    else
                    {
                        try
                        {
                            // A null data intent or a null URI throws here and ends in the catch
                            // below.
                            mImageCaptureUri = data.getData();
                            mFilePath = mImageCaptureUri.getPath();
                            Logs.Debug("result_filePath2: " + mFilePath);
                            notifyImageToGallery(mFilePath);

                            if(!createUploadBitmap())
                            {
                                resetPhotoes();
                            }
                        }
                        catch (Exception e)
                        {
                            Logs.Debug("onActivity Capture Failed : " + e.getLocalizedMessage());
                            Toast.makeText(getApplicationContext(), R.string.failed_image_process, Toast.LENGTH_LONG).show();
                            resetPhotoes();
                        }
                    }
                }
                break;
            // An OK from the upload detail screen is passed up, and the activity closes whatever
            // the result.
            case ACTIVITY_RESULT_UPLOAD_DETAIL:
                if(resultCode == RESULT_OK)
                {
                    Logs.Debug("Uploat Result OK");
                    setResult(RESULT_OK);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The file prefix is the third token of the package name, such as "frendy2" from
     * "com.garderen.frendy2". Names with fewer than three tokens keep the existing prefix.
     */
    private void setPrefix()
    {
        ArrayList<String> outList = StringHelper.getStringTokenized(mActivity.getPackageName(), ".");
        if(outList != null && outList.size() > 2)
        {
            FILE_PREFIX = outList.get(2);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        // Closes without setting a result, so the RESULT_CANCELED from onCreate is reported unless
        // an upload already set OK.
        super.finish();
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Dismisses the spinner dialog so it doesn't outlive the activity window.
        if(mProgress != null)
        {
            mProgress.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Deletes the temporary file and clears the upload fields, then recycles the bitmap the crop
     * view shows; after this the crop view's bitmap must not be drawn again.
     */
    public void recycleBitmap()
    {
        clearBitmap();
        Drawable d = mImageCropView.getDrawable();
        if(d instanceof BitmapDrawable)
        {
            Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
            bitmap.recycle();
        }
    }

    public void clearBitmap()
    {
        // Only an existing NEW_FILE is deleted, and a media scan for FILEPATH_TO_UPLOAD is then
        // broadcast so the gallery updates its entry.
        if(NEW_FILE != null && NEW_FILE.exists())
        {
            boolean deleted = NEW_FILE.delete();
            if(deleted)
            {
                Logs.Debug("File Deleted");
            }
            else
            {
                Logs.Debug("File Not Deleted");
            }
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(FILEPATH_TO_UPLOAD));
            mediaScanIntent.setData(contentUri);
            mActivity.sendBroadcast(mediaScanIntent);
        }

        // All four fields are cleared whether or not a file was deleted.
        FILEPATH_TO_UPLOAD = null;
        BITMAP_TO_UPLOAD = null;
        BITMAP_CROPPED = null;
        NEW_FILE = null;
    }
}
