/*
 * Crops a shared bitmap to a square: it reads MultiPhotoSelectActivity.BITMAP_TO_CROP, lets the
 * user frame it in a 1:1 crop view, and on confirm writes the cropped bitmap back into the same
 * static field before closing with RESULT_OK. Cancel closes with RESULT_CANCELED and leaves the
 * field unchanged.
 */
package com.garderen.frendy2.Page_UploadPhoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garderen.frendy2.R;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;

/******************************************************************************
 *
 * Title : CropActivity
 *
 * Description : MultiPhotoSelectActivity.BITMAP_TO_CROP 를 정사각형으로 잘라
 *               같은 필드에 돌려주고 RESULT_OK 로 닫는다.
 *
 ******************************************************************************/
public class CropActivity extends Activity {

    ImageCropView mImageCropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        mImageCropView = (ImageCropView) findViewById(R.id.img_crop);
        mImageCropView.setAspectRatio(1, 1);
        // The static field must hold the image before this activity starts.
        mImageCropView.setImageBitmap(MultiPhotoSelectActivity.BITMAP_TO_CROP);
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_crop_ok:
                Bitmap cropped = mImageCropView.getCroppedImage();
                // A failed crop keeps the activity open so the user can try again or cancel.
                if (cropped == null) {
                    Toast.makeText(this, R.string.fail_to_crop, Toast.LENGTH_SHORT).show();
                    return;
                }
                MultiPhotoSelectActivity.BITMAP_TO_CROP = cropped;
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_crop_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
