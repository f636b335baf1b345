/*
 * Screen that previews the cropped image, takes a short caption and uploads both along with
 * location data. onCreate rejects missing static image data, resolves the location once through
 * getExifInfo, then focuses the caption field. The upload button builds the request from those
 * stored values. On a non-null, parseable response, the callback notifies ImageEditModel's
 * listener, closes the editor held in ImageEditModel.staticImgEditInstance and finishes this
 * screen. The result is RESULT_OK only when the server reports success.
 */
package com.garderen.frendy2.Page_UploadPhoto;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.DataThreadImageWorker;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.GeoDegree;
import com.garderen.frendy2.util.Logs;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

/**
 * 포토 업로드 서버 업로드 액티비티.
 */
public class UploadPhotoDetailActivity extends BaseActivity
{
  /**
   * Holds this activity so the anonymous Glide and callback code can reach it, where `this` would
   * mean the inner object.
   */
  UploadPhotoDetailActivity mActivity;
  //----------------------------------------------------------------------------------
  //UI
  InputMethodManager mImm;
  EditText mEditText;
  TextView mTxtActionbar;

  ImageView mImgPhotoToUpload;

  //----------------------------------------------------------------------------------
  //member
  String mIntro;

  private int mActionType;
  String mFilePath;

  HashMap<String, String> mPhotoUploadParams;
  /**
   * These four location fields are filled once by getExifInfo during onCreate and read later by
   * onUpload.
   */
  String mLat;
  String mLng;
  String mAddr;
  String mIsoCode;

  //----------------------------------------------------------------------------------
  public UploadPhotoDetailActivity()
  {
    mActionType = 0;
    mActivity = this;
    mPhotoUploadParams = new HashMap<String, String>();
  }
  //----------------------------------------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_uploadphotodetail);
    // Back and exit report a cancel by default. Only a successful upload switches the result to
    // RESULT_OK.
    setResult(RESULT_CANCELED);

    // Same precondition as ImageEditModel.ImageEditPostWork: both the static bitmap and the path
    // must be set, or the screen closes right away.
    if(ImageEditBaseActivity.BITMAP_CROPPED == null || ImageEditBaseActivity.FILEPATH_TO_UPLOAD == null) {
      Toast.makeText(getApplicationContext(), "Photo Data Error", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    Logs.Log("UploadDetailActivity : " + ImageEditBaseActivity.BITMAP_CROPPED.getWidth() + " Height: "+ ImageEditBaseActivity.BITMAP_CROPPED.getHeight());

    // Runs before any UI setup so the location fields are ready before the user can press upload.
    getExifInfo();

    /** input method manager 를 초기화한다. */
    mImm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    /** 사진 이미지 미리보기 */
    mImgPhotoToUpload = (ImageView)this.findViewById(R.id.img_photo);

    mActionType = getIntent().getIntExtra("actiontype", 0);
    mTxtActionbar = (TextView) findViewById(R.id.text_actionbar);

    /** Preview the cropped bitmap*/
    if(ImageEditBaseActivity.BITMAP_CROPPED != null) {
        mImgPhotoToUpload.setImageBitmap(ImageEditBaseActivity.BITMAP_CROPPED);
        Logs.Debug("DetailActivity W: "+ ImageEditBaseActivity.BITMAP_CROPPED.getWidth() + " H: " + ImageEditBaseActivity.BITMAP_CROPPED.getHeight());
    }else{
      /** 비트맵 변환 실패한 경우 사진파일을 image view에 표시함 */
      Glide.with(mActivity).load("file://" + ImageEditBaseActivity.FILEPATH_TO_UPLOAD)
              .fitCenter()
              .bitmapTransform(new CropCircleTransformation(mActivity))
              .into(mImgPhotoToUpload);
    }

    /** 멘션 에디트 */
    mEditText = (EditText) this.findViewById(R.id.edit_msg);
    // Single-line text with suggestions turned off.
    mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    mEditText.requestFocus();

    // The 200 ms delay gives the freshly inflated layout time to attach and take focus before the
    // keyboard is requested. A request made immediately can be ignored.
    mEditText.postDelayed(new Runnable() {
      @Override
      public void run() {
        mImm.showSoftInput(mEditText, 0);
      }
    }, 200);
  }
  //----------------------------------------------------------------------------------
  @Override
  public void onBackPressed() {
    // Calls finish directly, so the result stays RESULT_CANCELED.
    finish();
  }
  //----------------------------------------------------------------------------------
  @Override
  protected void onStop()
  {
    super.onStop();
  }
  //----------------------------------------------------------------------------------
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }
  //----------------------------------------------------------------------------------
  public void mOnClick(View view)
  {
    // Only the exit and upload buttons are handled. Any other view id is ignored.
    switch (view.getId())
    {
      case R.id.btn_exit: {
        finish();
        break;
      }
      case R.id.btn_upload: {
        onUpload();
        break;
      }
    }
  }
  //----------------------------------------------------------------------------------
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
  }
  //----------------------------------------------------------------------------------
  private void onUpload()
  {
    Logs.Debug("Cropped_Bitmap_Size: "+ ImageEditBaseActivity.BITMAP_CROPPED.getWidth() +" Height: "+ ImageEditBaseActivity.BITMAP_CROPPED.getHeight());

    // The caption is trimmed, so whitespace-only input is sent as an empty INTRO.
    mIntro = mEditText.getText().toString().trim();

    // Same endpoint and parameters as ImageEditModel.uploadPhoto, plus INTRO. The caption is
    // URL-encoded because it is free text, while ADDR is already Base64-encoded and ISO is sent as
    // is.
    String url="http://web.photo-service.example/android50/upload_photomst.jsp?MBRSID=" +
            MemberData.getInstance().getMbrSid() +
            "&INTRO=" + Encoder.urlEncode(mIntro) +
            "&LOCLAT=" + Encoder.base64Encode(mLat) +
            "&LOCLONG=" + Encoder.base64Encode(mLng) +
            "&ADDR=" + mAddr +
            "&ISO=" + mIsoCode +
            "&TAKEDT=" + ImageEditBaseActivity.PHOTO_DATE_TAKEN;

    Logs.Debug("upload_photomst.jsp==> " + url);

    new DataThreadImageWorker.Builder(mActivity, url, ImageEditBaseActivity.FILEPATH_TO_UPLOAD)
            .setCallBack(new DataThreadImageWorker.DataThreadCB() {
      @Override
      public void onHttpResult(String strResult) {
        Logs.Debug("upload_photomst_result==> " + strResult);
        // A null response leaves both this screen and the editor open, with no message.
        if(strResult != null) {
          try {
            JSONObject jsonObj = new JSONObject(strResult);
            // Throws when "result" is missing or not numeric, which lands in the catch below.
            int actionResult = jsonObj.getInt("result");

            if (actionResult > 0) {
              // Set before finish so the caller receives RESULT_OK.
              setResult(RESULT_OK);

              /*** 포스팅API call 성공시 리스너에 finish통보. ***/
              if (ImageEditModel.imageEditListner != null) {
                ImageEditModel.imageEditListner.onFinished();
                ImageEditModel.imageEditListner = null;
              }
            } else {
              Toast.makeText(mActivity, R.string.photo_uploaded_fail, Toast.LENGTH_SHORT).show();
            }
          } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, R.string.photo_uploaded_fail, Toast.LENGTH_SHORT).show();
            // Returning here keeps both screens open after a parse failure. A non-positive result,
            // by contrast, falls through and closes them.
            return;
          }

          /*** photedit 액티비티 종료 ***/
          if(ImageEditModel.staticImgEditInstance != null){
            ImageEditModel.staticImgEditInstance.recycleBitmap();
            ImageEditModel.staticImgEditInstance.finish();
            ImageEditModel.staticImgEditInstance = null;
          }

          // Reached after any parseable response, successful or not. On failure the result is
          // still RESULT_CANCELED.
          finish();
        }
      }
    }).excute();
  }

  /**
   * 업로드할 위경도 및 주소정보를 설정함.
   */
  private void getExifInfo(){
    // Uses the GeoDegree coordinates when both are present and reverse-geocodes the first match
    // into an encoded address and country code. Otherwise it uses the stored values.
    if(GeoDegree.getLat() != null && GeoDegree.getLng() != null) {
      mLat = GeoDegree.getLat();
      mLng = GeoDegree.getLng();

      Geocoder geocoder = new Geocoder(mActivity, Locale.ENGLISH);
      List<Address> addr = null;

      // Reset to empty so a failed or empty lookup sends empty ADDR and ISO values.
      mAddr = "";
      mIsoCode = "";
      try {
        addr = geocoder.getFromLocation(Double.parseDouble(mLat), Double.parseDouble(mLng), 1);
        if(addr != null && addr.size() > 0) {
          Address fetchedAdd = addr.get(0);

          mIsoCode = fetchedAdd.getCountryCode();
          mAddr = Encoder.base64Encode(fetchedAdd.getLocality()+", "+fetchedAdd.getAdminArea()+", "+fetchedAdd.getCountryName());

        }
      } catch (IOException e) {
        e.printStackTrace();
      }

      if(addr != null && addr.size() == 0) {
        Logs.Debug("주소정보 없음");
      }
    }else{
      /** 위경도 정보가 없는 경우 저장된 위치/회원 주소정보로 입력함 */
      mLat = mPref.getString("lat", null);
      // mPref comes from BaseActivity. When no "lat" or "lng" has been stored, these stay null.
      mLng = mPref.getString("lng", null);

      // Already-encoded member address, so onUpload appends it without encoding it again.
      mAddr = MemberData.getInstance().getMbrAddrEncoded();
      mIsoCode = MemberData.getInstance().getMbrCountry();
    }
  }
}
