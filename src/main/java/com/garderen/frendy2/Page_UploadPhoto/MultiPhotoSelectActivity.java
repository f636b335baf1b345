/*
 * Lets the user pick one device photo, adjust it, send it to a crop screen and return the saved
 * JPEG path to the caller. Device images are listed newest first in a grid. A header preview shows
 * the first image once its size is known, and tapping an image replaces it. Each pick is decoded
 * at reduced size, rotated from EXIF, capped at 960 pixels wide and held in the static
 * BITMAP_TO_UPLOAD. Confirming copies that bitmap into BITMAP_TO_CROP and opens CropActivity. On
 * success BITMAP_TO_CROP is saved under DCIM and its path goes back as the "photourl" extra;
 * static fields carry this state and clearBitmap resets it.
 */
package com.garderen.frendy2.Page_UploadPhoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.R;
import com.garderen.frendy2.util.Logs;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MultiPhotoSelectActivity extends Activity {

    /**
     * Image file paths from MediaStore, newest first; the adapter counts and draws straight from
     * this list.
     */
    private ArrayList<String> imageUrls;

    TextView mTxtActionbar, mText_AddPhoto;
    ImageView mImgPhotoStart;
    Button mBtnRotate, mBtnUploadProf;
    GridViewWithHeaderAndFooter gridView;
    private ImageAdapter imageAdapter;
    /**
     * Kept so that anonymous listeners and the inner adapter can refer to the activity directly.
     */
    private MultiPhotoSelectActivity mActivity = this;

    private Dialog mProgress;
    /**
     * Latest output of either rotate method; getCrop adopts it as the upload bitmap when it is
     * set.
     */
    Bitmap mNewBitmap = null;
    int mPhotoCnt;
    private int mPhotoIndex = 0;
    private int mOwner;
    private int mActionType = UPLOAD_SQUARE;
    private int mFrdSid;
    private int mMstSid;

    /**
     * Measured size of the header preview in pixels; zero until the first global layout pass.
     */
    private int mStartImgWidth = 0, mStartImgHeight = 0;

    public static final int UPLOAD_SQUARE = 1;
    public static final int UPLOAD_RECTANGLE_2_1 = 2;
    /**
     * Upload width cap: wider bitmaps are scaled down to exactly 960 pixels wide, keeping their
     * aspect ratio.
     */
    public static final int UPLOAD_IMG_WIDTH_LIMIT = 960;

    final int ACTIVITY_RESULT_IMAGE_CAPTURE = 1;
    final int ACTIVITY_RESULT_DETAIL_SET = 2;
    final int ACT_PHOTO_ALBUM = 3;
    final int REQUEST_CROP = 5;

    /**
     * 1 selects the kept "frendy2" DCIM folder for the saved JPEG; any other value selects
     * "frendy2_temp", whose file clearBitmap deletes.
     */
    public static int PHOTO_WORK_STATUS;
    public static Bitmap BITMAP_TO_UPLOAD;
    public static Bitmap BITMAP_TO_CROP;
    public static String FILEPATH_TO_UPLOAD;
    /**
     * Static reference to the current instance, so the static clearBitmap has a context for its
     * broadcast.
     */
    public static MultiPhotoSelectActivity statMultiPhotoActivity;

    String mFilePath;
    Uri mImageCaptureUri;

    /**
     * Rotation angle used by the rotate button, always applied to the unrotated upload bitmap;
     * reset to 0 on each new pick.
     */
    int mPhotoRotate = 0;
    boolean mDidGetImgSize = false;
    public static File NEW_FILE;
    String mCurrentPhotoPath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiphotoselect);
        // Must be set before anything can call clearBitmap, which sends its broadcast through this
        // reference.
        statMultiPhotoActivity = this;
        // Drops a bitmap left in the static field by an earlier instance, so a stale image cannot
        // be uploaded.
        if (BITMAP_TO_UPLOAD != null) BITMAP_TO_UPLOAD = null;

        //Progress Dialog
        mProgress = new Dialog(this, R.style.theme_progress_dialog);
        mProgress.setCancelable(false);
        // A bare progress spinner; it cannot be cancelled, so the user waits out the delayed
        // finish after a crop.
        mProgress.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Intent i = getIntent();
        // Defaults to UPLOAD_SQUARE when the caller sends no "intForWhat" extra.
        mActionType = i.getIntExtra("intForWhat", UPLOAD_SQUARE);

        imageUrls = new ArrayList<String>();
        // Fills imageUrls before the adapter is built, so the first grid draw already has every
        // path.
        getImageFromStorage();
        imageAdapter = new ImageAdapter(MultiPhotoSelectActivity.this, imageUrls);

        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
        View headerView = getLayoutInflater().inflate(R.layout.layout_uploadphoto_headerview, null);
        mImgPhotoStart = (ImageView) headerView.findViewById(R.id.img_photo_detail);

        // Registered before the header is attached; the listener only fires once the header has
        // been laid out, which is when the first preview is built.
        getStartImgSize();

        gridView.addHeaderView(headerView);
        gridView.setAdapter(imageAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View v, int position, long id) {
                // Moves the grid back to its first position, where the header preview sits, so the
                // new image is visible.
                gridView.setSelection(0);
                if (imageUrls.get(position) != null) {
                    // A new pick starts unrotated, so the next rotate press gives 90 degrees.
                    mPhotoRotate = 0;
                    mPhotoIndex = position;
                    mFilePath = imageUrls.get(position);
                    createUploadBitmap();
                }
            }
        });
    }

    private void getStartImgSize() {

        // Global layout fires repeatedly, so mDidGetImgSize makes the size capture and first
        // preview happen only once.
        mImgPhotoStart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!mDidGetImgSize) {
                    mStartImgWidth = mImgPhotoStart.getWidth();
                    mStartImgHeight = mImgPhotoStart.getHeight();
                    Logs.Debug("getStartImgPXSize w: " + mStartImgWidth + " h: " + mStartImgHeight);
                    mDidGetImgSize = true;
                    setStartImage();
                }
            }
        });
    }

    /**
     * Rebuilds imageUrls from MediaStore's external images. Only the DATA column is read, and rows
     * are ordered by DATE_TAKEN descending, so index 0 is the newest photo.
     */
    private void getImageFromStorage() {

        imageUrls.clear();
        int PhotoCount = 0;
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID};

        Cursor imagecursor;
        //allow param = null 찍어서 저장한 사진 포함
        imagecursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

        PhotoCount = imagecursor.getCount();
        Logs.Debug("PhotoCount: " + PhotoCount);

        for (int i = 0; i < PhotoCount; i++) {
            imagecursor.moveToPosition(i);
            String path = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            // Paths containing "bef_temp" are left out of the grid.
            if (!path.contains("bef_temp")) {
                imageUrls.add(path);
            }
        }
        // The cursor is closed here because it is not a managed query.
        imagecursor.close();
    }

    private void setStartImage() {
        // With an empty list mFilePath keeps its previous value, null on first launch, and
        // createUploadBitmap still runs.
        if (!imageUrls.isEmpty() && imageUrls.get(0) != null) mFilePath = imageUrls.get(0);
        createUploadBitmap();
    }

    /**
     * Turns mFilePath into BITMAP_TO_UPLOAD and shows it in the header. The file is read for
     * bounds, decoded with a sample size of 1 or 2, rotated by its EXIF angle and capped at 960
     * pixels wide. If decoding fails, a toast is shown and the activity finishes.
     */
    private void createUploadBitmap() {
        if (BITMAP_TO_UPLOAD != null) BITMAP_TO_UPLOAD = null;

        Logs.Debug("CreateUploadBitmap_mFilePath: " + mFilePath);
        int bitmapWidth = getBitmapOfWidth(mFilePath);
        int bitmapHeight = getBitmapOfHeight(mFilePath);
        Logs.Debug("BitmapOfWidth: " + bitmapWidth + " Heght: " + bitmapHeight);

        int ratio = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inDither = true;
        // Integer division, then rounded down to even and clamped: 4032 px gives 4, then 2; 3000
        // gives 3, then 2; 1500 gives 1, then 0, then 1.
        ratio = bitmapWidth / UPLOAD_IMG_WIDTH_LIMIT;
        if (ratio % 2 != 0) ratio = ratio - ratio % 2;
        if (ratio < 1) ratio = 1;
        if (ratio > 2) ratio = 2;
        options.inSampleSize = ratio;

        Logs.Debug("ratio: " + ratio);
        Bitmap bitmap = BitmapFactory.decodeFile(mFilePath, options);
        // A null decode means the file could not be read as an image, so the screen closes.
        if (bitmap == null) {
            Toast.makeText(MultiPhotoSelectActivity.this, "이미지 처리 중입니다. 잠시후 다시 시도하세요", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Logs.Debug("first_Bitmap_Size: " + bitmap.getWidth() + " Height: " + bitmap.getHeight());

        // Stays 90 when ExifInterface throws, so an unreadable EXIF block still rotates the image
        // a quarter turn.
        int orientation = 90;
        try {
            ExifInterface exif = new ExifInterface(mFilePath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            orientation = exifOrientationToDegrees(exifOrientation);
        } catch (Exception e) {
            e.printStackTrace();
            Logs.Debug("Rotate Exception: " + e.getLocalizedMessage());
        }
        BITMAP_TO_UPLOAD = setBitmapRotate(bitmap, orientation);

        if (BITMAP_TO_UPLOAD == null) {
            Toast.makeText(getApplicationContext(), "Photo Loading Exception occurred. Please retry.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Example: a 2016x1512 bitmap becomes 960 wide by 1512*960/2016 = 720 high.
        if (BITMAP_TO_UPLOAD.getWidth() > UPLOAD_IMG_WIDTH_LIMIT) {
            int bitmapReHeight = BITMAP_TO_UPLOAD.getHeight() * UPLOAD_IMG_WIDTH_LIMIT / BITMAP_TO_UPLOAD.getWidth();
            try {
                Logs.Debug("BitMap Width Large 640");
                BITMAP_TO_UPLOAD = Bitmap.createScaledBitmap(BITMAP_TO_UPLOAD, UPLOAD_IMG_WIDTH_LIMIT, bitmapReHeight, true);

                // The scaled copy replaces the rotated one, so mNewBitmap is cleared and getCrop
                // will not bring the pre-scaling bitmap back.
                if (mNewBitmap != null) mNewBitmap = null;
            } catch (Exception e) {
                Logs.Debug("createToBitmap Exception: " + e.getLocalizedMessage());
            }
        }

        Logs.Debug("created_Bitmap_Size: " + BITMAP_TO_UPLOAD.getWidth() + " Height: " + BITMAP_TO_UPLOAD.getHeight());
        setStartImageBitmap(BITMAP_TO_UPLOAD);
        // Clears the camera temp path recorded by createImageFile once a bitmap has been built.
        mCurrentPhotoPath = null;
    }

    /**
     * Reads only the image header (inJustDecodeBounds), so no pixels are allocated; returns 0 if
     * an exception is thrown.
     */
    public static int getBitmapOfWidth(String fileName) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            return options.outWidth;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same header-only read as getBitmapOfWidth, returning the height instead.
     */
    public static int getBitmapOfHeight(String fileName) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            return options.outHeight;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Fits the bitmap to the preview by one side only. Portrait images are scaled to the preview
     * height; landscape and square images are scaled to its width.
     */
    private void setStartImageBitmap(Bitmap bitmap) {

        int bitmapWidth = bitmap.getWidth(), bitmapReWidth;
        int bitmapHeight = bitmap.getHeight(), bitmapReHeight;

        // Before the header has been measured there is no target size, so the bitmap is shown as
        // it is.
        if (mStartImgWidth < 1 || mStartImgHeight < 1) {
            mImgPhotoStart.setImageBitmap(bitmap);
            return;
        }

        if (bitmapWidth < bitmapHeight) {
            // Example: a 720x960 bitmap in a 1080x800 preview becomes 720*800/960 = 600 wide by
            // 800 high.
            bitmapReWidth = bitmapWidth * mStartImgHeight / bitmapHeight;
            bitmapReHeight = mStartImgHeight;
            Logs.Debug("bitmapReWidth: " + bitmapReWidth);
        } else {
            // Example: a 960x720 bitmap in a 1080-wide preview becomes 1080 wide by 720*1080/960 =
            // 810 high.
            bitmapReHeight = bitmapHeight * mStartImgWidth / bitmapWidth;
            bitmapReWidth = mStartImgWidth;
            Logs.Debug("bitmapReHeight: " + bitmapReHeight);
        }

        try {
            // If scaling throws, the unscaled bitmap is shown instead.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmapReWidth, bitmapReHeight, true);
        } catch (Exception e) {
            Logs.Debug("createToBitmap Exception: " + e.getLocalizedMessage());
        }

        Logs.Debug("setStartImageBitmap W: " + bitmap.getWidth() + " H: " + bitmap.getHeight());
        mImgPhotoStart.setImageBitmap(bitmap);
    }

    /**
     * Looks up the file path for a content URI by reading the DATA column of the first row
     * returned.
     */
    private String getImagePath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);

        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }


    /**
     * Handles the rotate and upload-done buttons by view id.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rotate:
                // Each press rotates the unrotated upload bitmap by the next cumulative angle.
                // Only the preview and mNewBitmap change; BITMAP_TO_UPLOAD keeps its original
                // orientation until getCrop.
                setStartImageBitmap(setImgRotate(BITMAP_TO_UPLOAD, getDegree()));
                break;

            case R.id.btn_upload_done:
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogLayout = inflater.inflate(R.layout.dialog_common, null);
                TextView title = (TextView) dialogLayout.findViewById(R.id.message);

                title.setText("이 사진을 전송하시겠습니까?");

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setView(dialogLayout);
                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The crop screen starts only after the user confirms; the negative button
                        // just closes the dialog.
                        getCrop(REQUEST_CROP);
                    }
                });

                builder.setNegativeButton("아니오", null);
                AlertDialog alert = builder.create();
                alert.show();
                break;

        }
    }

    /**
     * Copies the stream to destFile in 4096-byte chunks until read returns -1, and always closes
     * the output. Returns false on any IOException and leaves the input stream open for the
     * caller.
     */
    private static boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            OutputStream out = new FileOutputStream(destFile);

            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Creates an empty .jpg in the app's external Pictures folder, named "tmp_" plus a timestamp;
     * createTempFile adds a unique part to each name. The absolute path is recorded in
     * mCurrentPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "tmp_" + timeStamp + "_";
        Logs.Debug("imageFileName: " + imageFileName);

        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Logs.Debug("storageDir: " + storageDir);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        Logs.Debug("Image : " + image);

        mCurrentPhotoPath = image.getAbsolutePath();
        Logs.Debug("mCurrentPhotoPath: " + mCurrentPhotoPath);
        return image;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Continues only when some installed app can handle the capture intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // The camera app writes into this FileProvider URI, which onActivityResult reads
                // back as mImageCaptureUri.
                mImageCaptureUri = FileProvider.getUriForFile(this, "com.garderen.frendy2.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                startActivityForResult(takePictureIntent, ACTIVITY_RESULT_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Copies the chosen bitmap into BITMAP_TO_CROP as a mutable ARGB_8888 bitmap and starts
     * CropActivity with the given request code. BITMAP_TO_UPLOAD must be non-null here.
     */
    private void getCrop(int cropNum) {
        // A rotated preview is held in mNewBitmap, so it becomes the upload bitmap and the
        // rotation count starts again.
        if (mNewBitmap != null) {
            BITMAP_TO_UPLOAD = mNewBitmap;
            mNewBitmap = null;
            mPhotoRotate = 0;
        }

        BITMAP_TO_CROP = BITMAP_TO_UPLOAD.copy(Bitmap.Config.ARGB_8888, true);
        Intent intent = new Intent(mActivity, CropActivity.class);
        startActivityForResult(intent, cropNum);
    }

    /**
     * Steps the angle 90, 180, 270, 360 and then back to 90, so it never returns to 0 after the
     * first press.
     */
    private int getDegree() {
        if (mPhotoRotate == 360)
            mPhotoRotate = 90;
        else
            mPhotoRotate = mPhotoRotate + 90;

        return mPhotoRotate;
    }

    /**
     * Rotates source by degree and stores the result in mNewBitmap. Returns source when
     * createBitmap throws or returns the same instance.
     */
    private Bitmap setBitmapRotate(Bitmap source, int degree) {
        Matrix matrix = new Matrix();

        matrix.postRotate(degree);
        if (mNewBitmap != null) mNewBitmap = null;
        try {
            mNewBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            Logs.Debug("setBitmapRotate Exception: " + e.getLocalizedMessage());
        }
        if (source != mNewBitmap && mNewBitmap != null) {
            return mNewBitmap;
        } else {
            return source;
        }
    }

    /**
     * Same rotation and fallback as setBitmapRotate; the rotate button uses this one.
     */
    private Bitmap setImgRotate(Bitmap source, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        if (mNewBitmap != null) mNewBitmap = null;
        try {
            mNewBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            Logs.Debug("setBitmapRotate Exception: " + e.getLocalizedMessage());
        }

        if (source != mNewBitmap && mNewBitmap != null) {
            return mNewBitmap;
        } else {
            return source;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACTIVITY_RESULT_IMAGE_CAPTURE:
                if (resultCode == RESULT_OK) {

                    gridView.setSelection(0);
                    // A URI set by dispatchTakePictureIntent takes priority; otherwise the URI
                    // comes from the returned intent.
                    if (mImageCaptureUri != null) {
                        // Uses only the path part of the URI as the file path for decoding and
                        // scanning.
                        mFilePath = mImageCaptureUri.getPath();

                        Logs.Debug("result_filePath1: " + mFilePath);
                        notifyImageToGallery(mFilePath);
                        createUploadBitmap();

                    } else {
                        try {
                            mImageCaptureUri = data.getData();
                            mFilePath = mImageCaptureUri.getPath();

                            Logs.Debug("result_filePath2: " + mFilePath);
                            notifyImageToGallery(mFilePath);
                            createUploadBitmap();

                        } catch (Exception e) {
                            // Any failure in this branch, including a null data intent, shows this
                            // toast and closes the screen.
                            Toast.makeText(getApplicationContext(), "가로로 촬영후 등록가능합니다", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                } else {
                    // A cancelled capture closes the screen.
                    finish();
                }
                return;

            case ACT_PHOTO_ALBUM:
                if (resultCode == RESULT_OK) {

                    gridView.setSelection(0);
                    Uri photoUri = data.getData();
                    // A gallery pick returns a content URI, which is turned into a file path
                    // before decoding.
                    mFilePath = getImagePath(photoUri);
                    createUploadBitmap();
                }
                break;

            case ACTIVITY_RESULT_DETAIL_SET:
                Logs.Debug("ACTIVITY_RESULT_UPLOAD_DETAIL");
                break;

            case REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // Without an upload bitmap there is nothing to save, so the crop result is
                    // ignored.
                    if (BITMAP_TO_UPLOAD == null) return;
                    mProgress.show();
                    mProgress.setCancelable(false);

                    // When the crop request returns OK, BITMAP_TO_CROP is read back as the image
                    // to show and save.
                    setStartImageBitmap(BITMAP_TO_CROP);
                    saveBitmaptoJpeg(BITMAP_TO_CROP);
                    // saveBitmaptoJpeg leaves FILEPATH_TO_UPLOAD null on any failure, so the
                    // screen stays open for another try.
                    if (FILEPATH_TO_UPLOAD == null) {
                        mProgress.dismiss();
                        Toast.makeText(mActivity, R.string.fail_to_crop, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    notifyImageToGallery(FILEPATH_TO_UPLOAD);

                    Handler handler = new Handler();
                    // The result is returned after a fixed 2000 ms delay, with the spinner showing
                    // until then.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mProgress.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("photourl", FILEPATH_TO_UPLOAD);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, 2000);
                }
                break;
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a new file from getOutputMediaFile, recording it
     * in NEW_FILE and FILEPATH_TO_UPLOAD. Any failure, including a null file when the folder
     * cannot be made, sets FILEPATH_TO_UPLOAD to null.
     */
    public void saveBitmaptoJpeg(Bitmap bitmap) {
        OutputStream out = null;

        try {
            NEW_FILE = getOutputMediaFile();
            FILEPATH_TO_UPLOAD = NEW_FILE.getPath();
            NEW_FILE.createNewFile();
            out = new FileOutputStream(NEW_FILE);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("JPEG compression failed");
            }

            Logs.Debug("saveBitmaptoJpeg : " + NEW_FILE.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            FILEPATH_TO_UPLOAD = null;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the media scanner to index the file so it appears in MediaStore queries and gallery
     * apps.
     */
    private void notifyImageToGallery(String filePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(filePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Picks the DCIM subfolder and name prefix from PHOTO_WORK_STATUS and adds the current
     * millisecond time to the name. Returns null if the folder is missing and cannot be created.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir;
        String mImageName;
        if (PHOTO_WORK_STATUS == 1) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "frendy2");
            mImageName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        } else {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "frendy2_temp");
            mImageName = "frendy2_temp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        }

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("CAMERA", "failed to create directory");
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator + mImageName);
    }

    /**
     * Returns true when the device reports a camera feature and logs how many cameras there are;
     * otherwise shows a toast and returns false.
     */
    private boolean checkCameraHardware(Context context) {
        // this device has a camera
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            int numCameras = Camera.getNumberOfCameras();
            Logs.Debug("Number of available camera : " + numCameras);
            return true;
        } else {
            Toast.makeText(getApplicationContext(), "No camera found!", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Grid adapter that draws the images in imageUrls as square thumbnails, three per row.
     */
    public class ImageAdapter extends BaseAdapter {
        /**
         * Three columns with 20 pixels set aside: a 1080-pixel-wide display gives (1080 - 20) / 3
         * = 353 pixels.
         */
        int mItemCoulmWidh = (getWindowManager().getDefaultDisplay().getWidth() - 20) / 3;
        Context mContext;
        LayoutInflater mInflater;
        SparseBooleanArray mSparseBooleanArray;
        ArrayList<String> mList;

        public ImageAdapter(Context context, ArrayList<String> list) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mSparseBooleanArray = new SparseBooleanArray();
            mList = new ArrayList<String>();
            // The adapter keeps the activity's list itself, so mList and imageUrls are the same
            // object.
            this.mList = list;
        }

        /**
         * Returns the paths whose positions are marked true in the sparse array, in list order.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> mTempArry = new ArrayList<String>();

            for (int i = 0; i < mList.size(); i++) {
                if (mSparseBooleanArray.get(i)) {
                    mTempArry.add(mList.get(i));
                }
            }
            return mTempArry;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView;

            // Reuses a recycled cell when one is offered and otherwise creates a new ImageView.
            if (convertView == null) {
                imageView = new ImageView(getApplicationContext());

            } else {
                imageView = (ImageView) convertView;
            }

            imageView.setLayoutParams(new AbsListView.LayoutParams(mItemCoulmWidh, mItemCoulmWidh));
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Glide loads the local file asynchronously, so the cell is returned at once and
            // filled in later.
            Glide.with(mActivity)
                    .load("file://" + imageUrls.get(position))
                    .fitCenter()
                    .into(imageView);

            return imageView;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back discards the shared bitmaps and any temporary JPEG before the screen closes.
        clearBitmap();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mProgress != null) mProgress.dismiss();
        // Frees the preview's pixels now instead of waiting for garbage collection.
        recycleBitmap();
        super.onDestroy();
    }

    /**
     * Recycles whatever bitmap the header preview is currently showing.
     */
    private void recycleBitmap() {
        /**
         * For ImageView
         */
        Drawable d = mImgPhotoStart.getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            b.recycle();
        }
    }

    /**
     * Deletes the saved JPEG when it was written to the temporary folder (status not 1) and asks
     * the media scanner to drop it. Then every shared static goes back to its empty state.
     */
    public static void clearBitmap() {
        if (NEW_FILE != null && !(PHOTO_WORK_STATUS == 1)) {
            if (NEW_FILE.exists()) {
                NEW_FILE.delete();
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(FILEPATH_TO_UPLOAD);
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                statMultiPhotoActivity.sendBroadcast(mediaScanIntent);
            }
        }

        PHOTO_WORK_STATUS = 0;
        FILEPATH_TO_UPLOAD = null;
        BITMAP_TO_UPLOAD = null;
        BITMAP_TO_CROP = null;
        NEW_FILE = null;
    }

    /**
     * Maps the three EXIF rotation tags to degrees; every other value, including normal and
     * mirrored orientations, gives 0.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
