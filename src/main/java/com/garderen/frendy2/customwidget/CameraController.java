/*
 * Lets the user take a photo or pick one from the gallery, shrinks it, shows it, lets them rotate
 * it and hands it back to the caller. initData opens a chooser. The chosen app returns to
 * onActivityResult, which sets mFilePath and calls createToBitmap. That method decodes the file
 * into the shared AppProperties.BITMAP_TO_UPLOAD. Each display or rotate step draws a rotated copy
 * of that base into mNewBitmap. Send puts mNewBitmap back into the shared field and returns
 * mFilePath under the "filepath" extra.
 */
package com.garderen.frendy2.customwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garderen.frendy2.R;
import com.garderen.frendy2.model.AppProperties;

import java.io.File;

public class CameraController extends Activity {

	Bitmap mNewBitmap;
	SharedPreferences mPref;
	LinearLayout mView_Temp;
	LinearLayout mView_UploadPhoto;
	Button mBtn_Rotate, mBtn_Send;
	/**
	 * Rotation state advanced by getBitmapDegrees; -1 means nothing is shown yet, so the first
	 * call yields 0.
	 */
	int mPhotoRotate = -1;

	/**
	 * Request codes that onActivityResult uses to tell the camera result from the gallery result.
	 */
	final int ACT_CAMERA = 0, ACT_PHOTO_ALBUM = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPref = getSharedPreferences("SaveState",
				Activity.MODE_PRIVATE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.popup_uploadphoto);
		mView_Temp = (LinearLayout)findViewById(R.id.view_temp);
		mView_UploadPhoto = (LinearLayout)findViewById(R.id.view_uploadphoto);
		mBtn_Rotate = (Button)findViewById(R.id.btn_rotate);
		mBtn_Send = (Button)findViewById(R.id.btn_imgsend);
		initData();
	}

	private void initData() {
		// Chooser items are handled by position: 0 opens the camera, 1 the gallery and 2 closes
		// the screen; dismissing the dialog also closes it.
		new AlertDialog.Builder(this)
				.setTitle(R.string.common_dialog_uploadphoto)
				.setItems(R.array.upload_photo,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent mIntent;
								switch (which) {
								case 0:
									mIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
				                    // The camera writes the full image to this file Uri, which
				                    // onActivityResult later reads back as mFilePath.
				                    mImageCaptureUri = createSaveCropFile();
				                    mIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
									startActivityForResult(mIntent, ACT_CAMERA);
									break;

								case 1:
									mIntent = new Intent(Intent.ACTION_PICK);
									mIntent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
									startActivityForResult(mIntent,
											ACT_PHOTO_ALBUM);
									break;

								case 2:
									finish();
									break;
								}
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		mBtn_Rotate.setText(R.string.common_dialog_photo_rotate);
		mBtn_Send.setText(R.string.common_dialog_photo_save);
	}

	String mFilePath;
	Uri mImageCaptureUri;
	/**
	 * The file name carries the current time in milliseconds, so each capture gets its own file in
	 * the external storage root.
	 */
	private Uri createSaveCropFile() {
	    String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
	    return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
	}
	/**
	 * Turns a gallery content Uri into a file path by reading the DATA column of the first row,
	 * because decodeFile needs a path.
	 */
	private String getImagePath(Uri uri) {
		Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	/**
	 * Decodes mFilePath, caps the width at 480 px while keeping the aspect ratio, and shows the
	 * image at the next rotation step. If decoding fails, the screen closes with a toast.
	 */
	private void createToBitmap() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inDither = true;
		options.inSampleSize = 1;
		
		AppProperties.BITMAP_TO_UPLOAD = BitmapFactory.decodeFile(mFilePath, options);
		if (AppProperties.BITMAP_TO_UPLOAD == null) {
			Toast.makeText(this, R.string.common_camera_notsupport_message, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		if (AppProperties.BITMAP_TO_UPLOAD.getWidth() > 480) {
			// Integer math: a 1280x960 image gives 480*960/1280 = 360, so it becomes 480x360;
			// images 480 px wide or less stay as they are.
			int mHeight = 480 * AppProperties.BITMAP_TO_UPLOAD.getHeight()
					/ AppProperties.BITMAP_TO_UPLOAD.getWidth();
			AppProperties.BITMAP_TO_UPLOAD = Bitmap.createScaledBitmap(
					AppProperties.BITMAP_TO_UPLOAD, 480, mHeight, true);
		}
		((ImageView) findViewById(R.id.img_uploadphoto)).setImageBitmap(setBitmapRotate(AppProperties.BITMAP_TO_UPLOAD, getBitmapDegrees()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case ACT_CAMERA:
			if (resultCode == RESULT_OK) {
				mView_Temp.setVisibility(View.GONE);
				mView_UploadPhoto.setVisibility(View.VISIBLE);
				// Set when the camera was launched from the chooser; otherwise the Uri that the
				// camera app returns in data is used.
				if (mImageCaptureUri != null) {
					mFilePath = mImageCaptureUri.getPath();
					createToBitmap();
				} else {
					try {
						mImageCaptureUri = data.getData();
						mFilePath = mImageCaptureUri.getPath();
						
						createToBitmap();
					} catch (Exception e) {
						
						Toast.makeText(this, R.string.common_camera_notsupport_message, Toast.LENGTH_LONG).show();
						finish();
					}
				}
			} else {
				finish();
			}
			break;

		case ACT_PHOTO_ALBUM:
			if (resultCode == RESULT_OK) {
				mView_Temp.setVisibility(View.GONE);
				mView_UploadPhoto.setVisibility(View.VISIBLE);
				mFilePath = getImagePath(data.getData());
				createToBitmap();
			} else {
				finish();
			}
			break;
		}
	}

	private Uri getLastCaptureImageUri() {
		Uri mUri = null;
		String[] mImageProjection = {
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns._ID
			};
		try {
			ContentResolver contentResolver = getContentResolver();
			Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mImageProjection, null, null, null);
			if (cursor != null && cursor.moveToLast()) {
				mUri = Uri.parse(cursor.getString(0));
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return mUri;
	}

	/**
	 * Returns a rotated copy of src and also keeps it in mNewBitmap, which Send hands back. If
	 * createBitmap throws, src comes back unrotated and mNewBitmap keeps its earlier value.
	 */
	private Bitmap setBitmapRotate(Bitmap src, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		
		try {
			mNewBitmap = Bitmap.createBitmap(src, 0, 0,
					src.getWidth(), src.getHeight(), matrix, true);

			if (src != mNewBitmap) {
				src = null;
				src = mNewBitmap;
			}
		} catch (Exception e) {

		}
		
		return src;
	}

	/**
	 * Advances mPhotoRotate and returns it: -1 gives 0, then 90, 180, 270, 360, then back to 90.
	 * Every call rotates the unrotated base, so this is an absolute angle, not a step.
	 */
	private int getBitmapDegrees() {
		switch (mPhotoRotate) {
		case 0:
			mPhotoRotate = 90;
			break;

		case 90:
			mPhotoRotate = 180;
			break;

		case 180:
			mPhotoRotate = 270;
			break;

		case 270:
			mPhotoRotate = 360;
			break;

		case 360:
			mPhotoRotate = 90;
			break;

		default:
			mPhotoRotate = 0;
			break;

		}
		
		return mPhotoRotate;
	}

	/**
	 * Dispatches on view id. Rotate redraws from AppProperties.BITMAP_TO_UPLOAD at the next angle;
	 * exit clears that shared bitmap before closing.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_imgsend:
			// The caller receives the image as last shown, rotation included.
			AppProperties.BITMAP_TO_UPLOAD = mNewBitmap;
			Intent intent = new Intent();
			intent.putExtra("filepath", mFilePath);
			setResult(RESULT_OK, intent);
			finish();
			break;

		case R.id.btn_rotate:
			((ImageView) findViewById(R.id.img_uploadphoto)).setImageBitmap(setBitmapRotate(AppProperties.BITMAP_TO_UPLOAD, getBitmapDegrees()));
			break;
			
		case R.id.btn_exitphoto:
			AppProperties.BITMAP_TO_UPLOAD = null;
			finish();
			break;
		}
	}
}
