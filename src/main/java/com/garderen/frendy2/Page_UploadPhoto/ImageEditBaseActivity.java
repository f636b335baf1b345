/*
 * Lists device photos, decodes a chosen photo at a reduced and upright size, shows it in a crop
 * view and saves the crop as a JPEG in the cache directory. getImageFromStorage fills imageUrls
 * from MediaStore, newest first. setStartImage takes the first entry and calls createUploadBitmap,
 * which samples, rotates by EXIF, caps the width and passes the bitmap to setStartImageBitmap.
 * getCrop writes the cropped bitmap through saveBitmaptoJpeg, requests a media scan, then calls
 * the subclass hook after a delay. Results travel in public static fields shared by every
 * instance; subclasses must assign mImageCropView and imageUrls before these methods run.
 */
package com.garderen.frendy2.Page_UploadPhoto;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.util.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Concrete screens supply doPostWorkWithBitmapCropped and the crop view; everything else here is
 * shared helpers.
 */
abstract class ImageEditBaseActivity extends BaseActivity {

    /**
     * Evaluates to 960 pixels; it is both the upload width cap and the divisor that picks the
     * decode sample step.
     */
    public static final int UPLOAD_IMG_WIDTH_LIMIT = 1024 - 64;
    public static final int UPLOAD_SQUARE = 1;
    public static final int UPLOAD_RECTANGLE_2_1 = 2;

    /**
     * Set by getCrop from the crop view; it is null when cropping produced nothing.
     */
    public static Bitmap BITMAP_CROPPED;
    /**
     * Holds the decoded, rotated and width-capped image; getCrop replaces it with mNewBitmap when
     * a rotation is pending.
     */
    public static Bitmap BITMAP_TO_UPLOAD;
    /**
     * Set by saveBitmaptoJpeg; null after a failed write, which getCrop checks before going on.
     */
    public static String FILEPATH_TO_UPLOAD;
    public static File NEW_FILE;
    /**
     * Date of the first storage image as yyyy-MM-dd, or empty when its date could not be parsed.
     */
    public static String PHOTO_DATE_TAKEN = "";

    /**
     * Built in onCreate; getCrop shows it while the crop is saved.
     */
    protected Dialog mProgress;

    protected ImageCropView mImageCropView;

    /**
     * getImageFromStorage only clears and refills this list, so it must already exist.
     */
    protected ArrayList<ImageInfo> imageUrls; // 썸네일 URL 목록

    protected Uri mImageCaptureUri=null;

    /**
     * Last output of setBitmapRotate or setImgRotate; getCrop promotes it to BITMAP_TO_UPLOAD and
     * clears it.
     */
    protected Bitmap mNewBitmap = null;

    /**
     * Advanced by getDegree and reset to 0 by getCrop.
     */
    protected int mPhotoRotate = 0;
    /**
     * If either start size is below 1, setStartImageBitmap shows bitmaps without rescaling.
     */
    protected int mStartImgWidth = 0; // 처음 시작 이미지의 가로사이즈
    protected int mStartImgHeight = 0; // 처음 시작 이미지의 세로사이즈

    /**
     * Raw EXIF GPS strings from getExifLatLng; null when the tag is absent.
     */
    protected String mExifLat = null;
    protected String mExifLng = null;
    protected String mFilePath;
    /**
     * Set by createImageFile and dispatchTakePictureIntent; a successful createUploadBitmap clears
     * it.
     */
    protected String mCurrentPhotoPath= null;


    /**
     * Used for the DCIM subfolder name and for every generated JPEG file name.
     */
    protected String FILE_PREFIX = "garderen";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgress = new Dialog(this, R.style.theme_progress_dialog);
        // Not cancelable, so the back key cannot dismiss the spinner while a crop is being saved.
        mProgress.setCancelable(false);
        mProgress.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Queries every external image sorted by date taken, newest first, and stores one ImageInfo
     * per row in cursor order.
     */
    protected void getImageFromStorage() {
        imageUrls.clear();
        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATE_TAKEN };
        final Cursor imagecursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, "datetaken" + " DESC");
        int phoneImgCount = imagecursor.getCount();
        Logs.Debug("phoneImgCount ===============================> " + phoneImgCount);
        for (int i=0; i<phoneImgCount; i++) {
            ImageInfo imageInfo = new ImageInfo();

            imagecursor.moveToPosition(i);
            String fullPath = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DATA));
            String date = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
            SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd");

            imageInfo.filename = fullPath;
            try {
                // DATE_TAKEN is milliseconds since the epoch; a null or non-numeric value makes
                // parseLong throw NumberFormatException, which leaves the date empty.
                imageInfo.datetaken = transFormat.format(new Date(Long.parseLong(date)));
            } catch (NumberFormatException ne) {
                imageInfo.datetaken = "";
            }
            imageUrls.add(imageInfo);
        }//..for
        imagecursor.close();
    }

    /**
     * With an empty list, mFilePath keeps its previous value, possibly null, and
     * createUploadBitmap still runs on it.
     */
    protected void setStartImage() {
        if (imageUrls.size()>0 && imageUrls.get(0)!=null) {
            mFilePath = imageUrls.get(0).filename;
            PHOTO_DATE_TAKEN = imageUrls.get(0).datetaken;
        }
        Logs.Debug("StartImage: " + mFilePath);

        createUploadBitmap();
        return;
    }


    /**
     * Returns false when the file cannot be decoded or rotation yields nothing; on success the
     * crop view shows the new bitmap.
     */
    protected boolean createUploadBitmap() {
        if (BITMAP_TO_UPLOAD != null) {
            BITMAP_TO_UPLOAD = null;
        }

        Logs.Debug("CreateUploadBitmap_mFilePath: " + mFilePath);

        // Header-only reads; the width alone decides the sample step below.
        int bwidth = getBitmapOfWidth(mFilePath);
        int bheight = getBitmapOfHeight(mFilePath);

        Logs.Debug("BitmapOfWidth: " + bwidth + " Heght: " + bheight);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The purgeable and dither options are set only on API 21 and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {		// 21 : LOLLIPOP
            opts.inPurgeable = true;
            opts.inDither = true;
        }

        // Even sample step, limited to 1..2
        int sampleStep = bwidth / UPLOAD_IMG_WIDTH_LIMIT;
        // Worked values: width 4000 gives 4000/960=4, stays even, is clamped to 2; width 1500
        // gives 1, drops to 0, is raised to 1; so widths under 1920 decode at full size.
        sampleStep = sampleStep - (sampleStep % 2);
        if (sampleStep < 1)
            sampleStep = 1;
        if (sampleStep > 2)
            sampleStep = 2;
        opts.inSampleSize = sampleStep;

        Bitmap bitmap = BitmapFactory.decodeFile(mFilePath, opts);
        if (bitmap == null) {
            return false;
        }

        // The 90 default is kept only when reading EXIF throws; a readable file without an
        // orientation tag maps to 0.
        int orientation = 90;
        try {
                ExifInterface exif = new ExifInterface(mFilePath);
                int oi = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                orientation = exifOrientationToDegrees(oi);
            } catch (Exception e1) {
                e1.printStackTrace();

                Logs.Debug("Rotate Exception: " + e1.getLocalizedMessage());
            }

        // setBitmapRotate also stores the rotated copy in mNewBitmap.
        BITMAP_TO_UPLOAD = setBitmapRotate(bitmap, orientation);
        if (BITMAP_TO_UPLOAD == null) {
            return false;
        }

        if (BITMAP_TO_UPLOAD.getWidth() > UPLOAD_IMG_WIDTH_LIMIT) {
            int nwidth = UPLOAD_IMG_WIDTH_LIMIT;
            // Keeps the aspect ratio, multiplying before dividing to keep integer precision:
            // 2000x1500 becomes 960x720.
            int nheight = UPLOAD_IMG_WIDTH_LIMIT * BITMAP_TO_UPLOAD.getHeight() / BITMAP_TO_UPLOAD.getWidth();
            try {
                BITMAP_TO_UPLOAD = Bitmap.createScaledBitmap(BITMAP_TO_UPLOAD, nwidth, nheight, true);

                // Clearing mNewBitmap stops getCrop from swapping the scaled bitmap back for the
                // larger rotated one.
                if (mNewBitmap != null) {
                    mNewBitmap = null;
                }
            } catch (Exception e) {
                Logs.Debug("createToBitmap Exception: " + e.getLocalizedMessage());
            }
        }//..if

        Logs.Debug("created_Bitmap_Size: " + BITMAP_TO_UPLOAD.getWidth() + " Height: " + BITMAP_TO_UPLOAD.getHeight());
        setStartImageBitmap(BITMAP_TO_UPLOAD);

        mCurrentPhotoPath = null;
        return true;
    }

    //비트맵의 원본크기를 얻는다
    protected int getBitmapOfWidth(String fileName){
        int nwidth = 0;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            nwidth = options.outWidth;
        } catch (Exception e) {
            return 0;
        }
        return nwidth;
    }//..getbitmapOfWidth

    protected int getBitmapOfHeight(String fileName){
        int nheight = 0;
        try{
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            nheight = options.outHeight;
        }catch(Exception e){
            return  0;
        }
        return  nheight;
    }

    /**
     * Returns false only when both sides are smaller than the sample; a 500x900 view bitmap
     * against a 600x600 sample passes on height.
     */
    protected boolean isPossibleCrop(int sampleWid, int sampleHei) {

        Bitmap bmp = mImageCropView.getViewBitmap();
        if (bmp == null) return false;

        int w = bmp.getWidth();
        int h = bmp.getHeight();

        if (w < sampleWid && h < sampleHei) {
            return false;
        }
        return true;
    }

    /**
     * Fits the longer side to the start size: 960x720 with start width 1080 becomes 1080x810; a
     * portrait image takes mStartImgHeight instead. Square images take the width branch.
     */
    protected void setStartImageBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return;
        int nwidth = bitmap.getWidth();
        int nheight = bitmap.getHeight();
        if (mStartImgWidth<1 || mStartImgHeight<1) {
            mImageCropView.setImageBitmap(bitmap);
            return;
        }
        if (nwidth < nheight) {
            nwidth = nwidth * mStartImgHeight / nheight;
            nheight = mStartImgHeight;
        }//..if
        else {
            nheight = nheight * mStartImgWidth / nwidth;
            nwidth = mStartImgWidth;
        }//..else
        try {
            // If scaling throws, the unscaled bitmap is still shown.
            bitmap = Bitmap.createScaledBitmap(bitmap, nwidth, nheight, true);

        } catch (Exception e) {
            Logs.Debug("createToBitmap Exception: " + e.getLocalizedMessage());
        }
        mImageCropView.setImageBitmap(bitmap);
    }//..setStartImageBitmap()


    /**
     * Reads the DATA column of the first row; getColumnIndexOrThrow throws when the column is
     * missing.
     */
    protected String getImagePath(Uri uri) {
        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        cursor.moveToFirst();

        return cursor.getString(column_index);
    }

    /**
     * Copies in 4 KB chunks until read returns -1; the output is closed even if a write fails,
     * while the input stream stays open for the caller. Any IOException yields false.
     */
    protected static boolean copyToFile(InputStream inputStream, File destFile) {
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
     * createTempFile appends a unique part, giving names like tmp_<timestamp>_<unique>.jpg in the
     * app's pictures directory.
     */
    protected File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "tmp_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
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

    /**
     * Steps 90, 180, 270, 360, then wraps to 90, never back to 0.
     */
    protected int getDegree() {
        if(mPhotoRotate == 360)
            mPhotoRotate = 90;
        else
            mPhotoRotate += 90;

        return mPhotoRotate;
    }

    @SuppressWarnings("deprecation")
    protected void getCrop() {

        // A pending rotation becomes the upload bitmap and the rotation counter restarts.
        if (mNewBitmap!=null) {
            BITMAP_TO_UPLOAD = mNewBitmap;
            mNewBitmap = null;
            mPhotoRotate = 0;
        }
        mProgress.show();
        final Handler handler = new Handler();

        // While the view is still scaling, the dialog is dismissed and nothing is cropped; the
        // user must try again.
        if (!mImageCropView.isChangingScale()) {//Check the crop View change at the time.
            BITMAP_CROPPED = mImageCropView.getCroppedImage();
            if(BITMAP_CROPPED != null) {
                // This sets FILEPATH_TO_UPLOAD, which the gallery notification below reads. It is
                // null when the JPEG could not be written.
                saveBitmaptoJpeg(BITMAP_CROPPED);
                if (FILEPATH_TO_UPLOAD == null) {
                    mProgress.dismiss();
                    Toast.makeText(this, R.string.fail_to_crop, Toast.LENGTH_SHORT).show();
                    return;
                }
                notifyImageToGallery(FILEPATH_TO_UPLOAD);

                // The 600 ms delay runs on the looper of the calling thread before the dialog
                // closes and the subclass takes over.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        doPostWorkWithBitmapCropped();
                    }
                }, 600);
            } else {
                mProgress.dismiss();
                Toast.makeText(this, R.string.fail_to_crop, Toast.LENGTH_SHORT).show();
            }
        } else {
            mProgress.dismiss();
        }//..if
    }//..getCrop

    /**
     * Called once the crop is saved, with BITMAP_CROPPED and FILEPATH_TO_UPLOAD set.
     */
    public abstract void doPostWorkWithBitmapCropped();

    /**
     * Returns a rotated copy and keeps it in mNewBitmap; if createBitmap throws, the input is
     * returned and mNewBitmap stays null.
     */
    protected Bitmap setBitmapRotate(Bitmap bitmap, int nRotate){
        Matrix m = new Matrix();
        m.postRotate(nRotate);

        if (mNewBitmap!=null) {
            mNewBitmap=null;
        }

        try {
            mNewBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

        } catch (Exception e) {
            e.printStackTrace();
            Logs.Debug("setBitmapRotate Exception: " + e.getLocalizedMessage());
        }

        // createBitmap may return the same instance when no transform is needed; then the input
        // itself is returned.
        if (bitmap != mNewBitmap && mNewBitmap != null) {
            return mNewBitmap;
        }

        return bitmap;
    }

    /**
     * Behaves the same as setBitmapRotate, including storing its result in mNewBitmap.
     */
    protected Bitmap setImgRotate(Bitmap bitmap, int nRotate){
        Matrix m = new Matrix();
        m.postRotate(nRotate);

        if (mNewBitmap!=null) {
            mNewBitmap=null;
        }

        try {
            mNewBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

        } catch (Exception e) {
            e.printStackTrace();
            Logs.Debug("setBitmapRotate Exception: " + e.getLocalizedMessage());
        }

        if (bitmap != mNewBitmap && mNewBitmap != null) {
            return mNewBitmap;
        }

        return bitmap;
    }

    /**
     * Writes at JPEG quality 100 to a millisecond-named cache file; two calls in the same
     * millisecond reuse one name and the later write overwrites.
     */
    protected void saveBitmaptoJpeg(Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
                NEW_FILE = getCacheDirTempFile();
                // Set before writing so the catch block can reset it to null on any failure, while
                // NEW_FILE still names the file.
                FILEPATH_TO_UPLOAD = NEW_FILE.getPath();
                NEW_FILE.createNewFile();
                fos = new FileOutputStream(NEW_FILE);
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    throw new IOException("JPEG compression failed");
                }

                Logs.Debug("saveBitmaptoJpeg : " + NEW_FILE.getPath());


        } catch(Exception e) {
            e.printStackTrace();
            FILEPATH_TO_UPLOAD = null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }

            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the media scanner to index the file through a file URI broadcast.
     */
    protected void notifyImageToGallery(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);

        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /** Check if this device has a camera */
    protected boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            Logs.Debug("Number of available camera : " + Camera.getNumberOfCameras());
            return true;
        } else {
            // no camera on this device
            Toast.makeText(getApplicationContext(), "No camera found!", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Builds DCIM/<prefix>/<prefix>_<millis>.jpg without creating the file; returns null only when
     * the folder cannot be made.
     */
    protected File getOutputMediaFile() throws IOException {
        boolean extStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), FILE_PREFIX);

        // Create a media file name
        String timeStamp = (String.valueOf(System.currentTimeMillis()));
        String mImageName = FILE_PREFIX+"_" + timeStamp + ".jpg";
        //Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Log.d("CAMERA", "failed to create directory");
                return null;
            }
        }
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return mediaFile;
    }

    /**
     * Same naming scheme in the app cache directory; the file itself is not created here.
     */
    protected File getCacheDirTempFile() {
        String timeStamp = (String.valueOf(System.currentTimeMillis()));
        String mImageName = FILE_PREFIX+"_" + timeStamp + ".jpg";
        File mediaFile = new File(getApplicationContext().getCacheDir()
                + File.separator + mImageName);
        return mediaFile;
    }

    /**
     * Starts capture only when an activity resolves the intent; the camera writes to
     * mCurrentPhotoPath and the result returns to onActivityResult with the given request code.
     */
    protected void dispatchTakePictureIntent(int REQ_CAMERA_CODE) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
         // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go

            File mediaFile;
            try {

                mediaFile=getOutputMediaFile();
            } catch (IOException e) {
                e.printStackTrace();
                Logs.Debug("getOutputMediaFile Exception : " +e.getLocalizedMessage());
                Toast.makeText(ImageEditBaseActivity.this, "Failed to open Camera device", Toast.LENGTH_SHORT).show();
                return;
            }
            String photoURIString = getApplicationContext().getPackageName()
                    + ".fileprovider";

            // Continue only if the File was successfully created
            if (mediaFile != null) {
                mCurrentPhotoPath = mediaFile.getPath();
                // From API 24 a content URI is used, whose authority is the package name plus
                // .fileprovider and must match a declared FileProvider; older versions pass a file
                // URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mImageCaptureUri= FileProvider.getUriForFile(getApplicationContext(),
                            photoURIString,
                            mediaFile);
                } else {
                    mImageCaptureUri=Uri.fromFile(mediaFile);
                    Logs.Debug("mImageCaptureUri : " + mImageCaptureUri.getPath());
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                startActivityForResult(intent, REQ_CAMERA_CODE);
            }
        }
    }

    /**
     * Serializable so entries can be put into an Intent or Bundle; datetaken is yyyy-MM-dd or
     * empty.
     */
    public static class ImageInfo implements Serializable {
        public String filename;
        public String datetaken;
    }

    /**
     * Both fields are overwritten, with null for an absent tag; on IOException the previous values
     * stay.
     */
    protected void getExifLatLng(String filepath) {
        Logs.Debug("getExifLatLng : "+filepath);
        try {
            ExifInterface exif = new ExifInterface(filepath);
            mExifLat = exif.getAttribute("GPSLatitude");
            mExifLng = exif.getAttribute("GPSLongitude");

            if (mExifLat!=null) {
                Logs.Debug("mExifLat: "+mExifLat);
            }
            if (mExifLng!=null) {
                Logs.Debug("mExifLng: "+mExifLng);
            }
        }   catch (IOException e) {
            e.printStackTrace();
        }
    }//..getExifLatLng

    /**
     * Only the three plain rotations map to degrees; flipped, transposed and unknown values return
     * 0.
     */
    protected int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Absent tags appear as the text null; if opening the file fails, only the header line is
     * returned.
     */
    protected String readExif(String filepath) {
        String sdata = "Exif: " + filepath;
        try {
            ExifInterface exifrp = new ExifInterface(filepath);
            sdata += "\nIMAGE_LENGTH: " + exifrp.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            sdata += "\nIMAGE_WIDTH: "+exifrp.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            sdata += "\n DATETIME: "+exifrp.getAttribute(ExifInterface.TAG_DATETIME);
            sdata += "\n TAG_MAKE: "+exifrp.getAttribute(ExifInterface.TAG_MAKE);
            sdata += "\n TAG_MODEL: "+exifrp.getAttribute(ExifInterface.TAG_MODEL);
            sdata += "\n TAG_ORIENTATION: "+exifrp.getAttribute(ExifInterface.TAG_ORIENTATION); //Detect IMAGE ROTATION
            sdata += "\n TAG_WHITE_BALANCE: "+exifrp.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
            sdata += "\n TAG_FOCAL_LENGTH: "+exifrp.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            sdata += "\n TAG_FLASH: "+exifrp.getAttribute(ExifInterface.TAG_FLASH);
            sdata += "\n GPS related:";
            sdata += "\n TAG_GPS_DATESTAMP: "+exifrp.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            sdata += "\n TAG_GPS_TIMESTAMP: "+exifrp.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            sdata += "\n TAG_GPS_LATITUDE: "+exifrp.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            sdata += "\n TAG_GPS_LATITUDE_REF: "+exifrp.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            sdata += "\n TAG_GPS_LONGITUDE: "+exifrp.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            sdata += "\n TAG_GPS_LONGITUDE_REF: "+exifrp.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            sdata += "\n TAG_GPS_PROCESSING_METHOD: "+exifrp.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);

            Logs.Debug("readExif=========\n"+sdata);
        }catch (IOException e){
            e.printStackTrace();
        }
        return sdata;
    }
}
