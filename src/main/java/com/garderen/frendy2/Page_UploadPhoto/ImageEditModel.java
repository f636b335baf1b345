/*
 * Finishes an image edit according to the static action type. Ask and chat images only notify a
 * listener and close the editor. Profile images are uploaded, and the photo URL the server returns
 * is stored. Posting images are uploaded together with location data. Three statics are shared
 * across calls: the action type, which must be set before ImageEditPostWork runs; a one-shot
 * listener; and the editor activity, which the asynchronous upload callbacks later recycle and
 * finish. ImageEditBaseActivity.BITMAP_CROPPED and FILEPATH_TO_UPLOAD must both be non-null before
 * any of this runs.
 */
package com.garderen.frendy2.Page_UploadPhoto;

import android.location.Address;
import android.location.Geocoder;
import android.widget.Toast;

import com.garderen.frendy2.R;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.DataThreadImageWorker;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.GeoDegree;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.SharedPref;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ImageEditModel {

    /**
     * Unlike the constants below, this is mutable. It starts at 2, the posting value, and nothing
     * here resets it, so the value set for one edit carries over into later edits until a caller
     * changes it.
     */
    public static int IMAGEEDITACTIVITY_ACTIONTYPE = 2;
    public static final int IMAGEEDITACTIVITY_ACTIONTYPE_PROFILE = 1;
    public static final int IMAGEEDITACTIVITY_ACTIONTYPE_POSTING = 2;
    public static final int IMAGEEDITACTIVITY_ACTIONTYPE_CHATIMAGE = 3;
    public static final int IMAGEEDITACTIVITY_ACTIONTYPE_ASKIMAGE = 4;
    public static ImageEditActivity staticImgEditInstance;

    /**
     * Every path that calls onFinished sets this to null right after, so a caller has to register
     * again for each edit.
     */
    public static onImageEditPostWorkFinished imageEditListner;
    public interface onImageEditPostWorkFinished{
        void onFinished();
    }

    public static void ImageEditPostWork(final ImageEditActivity targetActivity) {
        // Without both the cropped bitmap and the file path, nothing is uploaded and no static
        // state changes.
        if(ImageEditBaseActivity.BITMAP_CROPPED == null || ImageEditBaseActivity.FILEPATH_TO_UPLOAD == null) {
            Toast.makeText(targetActivity, R.string.failed_image_process, Toast.LENGTH_LONG).show();
            return;
        }
        staticImgEditInstance = targetActivity;  /** 사진 가공이 끝기기 전에 photoedit액티비티 consume 하기 위해 리턴객체를 별도로 static 화***/

        // A value outside 1 to 4 matches no case, so the method returns after only storing the
        // activity.
        switch(IMAGEEDITACTIVITY_ACTIONTYPE)
        {
            // Neither the ask case nor the chat case uploads anything or calls recycleBitmap. The
            // listener is told first, then the editor closes, and staticImgEditInstance keeps its
            // reference.
            case IMAGEEDITACTIVITY_ACTIONTYPE_ASKIMAGE: {
                if (imageEditListner != null) {
                    imageEditListner.onFinished();
                    imageEditListner = null;
                }
                staticImgEditInstance.finish();
                break;
            }
            case IMAGEEDITACTIVITY_ACTIONTYPE_CHATIMAGE: {
                if (imageEditListner != null) {
                    imageEditListner.onFinished();
                    imageEditListner = null;
                }
                staticImgEditInstance.finish();
                break;
            }
            case IMAGEEDITACTIVITY_ACTIONTYPE_PROFILE: {
                // The member SID is the only query parameter. The image file is handed to the
                // worker separately as FILEPATH_TO_UPLOAD.
                String url = "http://web.photo-service.example/android50/upload_profphoto.jsp?MBRSID=" +
                        MemberData.getInstance().getMbrSid();
                Logs.Debug("upload_profphoto.jsp==> " + url);

                new DataThreadImageWorker.Builder(targetActivity, url, ImageEditBaseActivity.FILEPATH_TO_UPLOAD)
                        .setCallBack(new DataThreadImageWorker.DataThreadCB() {
                            @Override
                            public void onHttpResult(String strResult) {
                                Logs.Debug("upload_profphoto_result==> " + strResult);
                                // A null response does nothing at all: no toast appears and the
                                // editor stays open.
                                if(strResult != null) {
                                    try
                                    {
                                        JSONObject jsonObj = new JSONObject(strResult);
                                        // getInt throws when "result" is missing or not numeric,
                                        // and the catch turns that into the failure toast. Only a
                                        // positive value counts as success: 1 succeeds, while 0 or
                                        // -1 shows the toast and leaves the editor open.
                                        int actionResult = jsonObj.getInt("result");

                                        if (actionResult > 0) {
                                            /*** profphoto 서버 업로드 성공시 프로필 정보 재 갱신함 ****/
                                            if(jsonObj.optString("photourl") != null && !jsonObj.optString("photourl").equals(""))
                                                SharedPref.put("profimg", jsonObj.optString("photourl"));

                                            // The listener runs after "profimg" has been written,
                                            // so it can already read the new photo URL.
                                            if(imageEditListner != null){
                                                imageEditListner.onFinished();
                                                imageEditListner = null;
                                            }

                                            /*** photeedit 액티비티의 비트맵 해제 ***/
                                            staticImgEditInstance.recycleBitmap();

                                            /*** photeedit 액티비티 종료 ***/
                                            staticImgEditInstance.finish();
                                            // Cleared so the static no longer holds the finished
                                            // activity.
                                            staticImgEditInstance = null;
                                        } else {
                                            Toast.makeText(targetActivity, R.string.photo_uploaded_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(targetActivity, R.string.photo_uploaded_fail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }).excute();

                break;
            }
            case IMAGEEDITACTIVITY_ACTIONTYPE_POSTING: {
                uploadPhoto(targetActivity);
                break;
            }

        } /*** end of IMAGEEDITACTIVITY_ACTIONTYPE switching ***/
    }

    /**
     * Takes the coordinates from GeoDegree when both are present and reverse-geocodes them.
     * Otherwise it falls back to the stored lat/lng and the member's saved address and country,
     * then uploads the file with those values as query parameters.
     */
    private static void uploadPhoto(final ImageEditActivity targetActivity){
        // Empty defaults send empty ADDR and ISO values when geocoding fails or finds nothing.
        String mLat, mLng, mAddr="", mIsoCode="";

        if(GeoDegree.getLat() != null && GeoDegree.getLng() != null) {
            mLat = GeoDegree.getLat();
            mLng = GeoDegree.getLng();

            // Locale.ENGLISH makes the place names come back in English whatever the device
            // language is.
            Geocoder geocoder = new Geocoder(targetActivity, Locale.ENGLISH);
            List<Address> addr = null;
            try {
                // Only the first match is requested. The Geocoder lookup is synchronous and runs
                // on the calling thread.
                addr = geocoder.getFromLocation(Double.parseDouble(mLat), Double.parseDouble(mLng), 1);

                if(addr != null && addr.size() > 0) {
                    Address fetchedAdd = addr.get(0);

                    mIsoCode = fetchedAdd.getCountryCode();
                    // For example, locality "Lyon", admin area "Auvergne-Rhone-Alpes" and country
                    // "France" become "Lyon, Auvergne-Rhone-Alpes, France" before Base64 encoding.
                    // A null part is concatenated as the text "null".
                    mAddr = Encoder.base64Encode(fetchedAdd.getLocality()+", "+fetchedAdd.getAdminArea()+", "+fetchedAdd.getCountryName());

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This only logs. ADDR and ISO keep their empty defaults.
            if(addr != null && addr.size() == 0) {
                Logs.Debug("주소정보 없음");
            }
        }else{
            mLat = SharedPref.getString("lat", null);
            mLng = SharedPref.getString("lng", null);
            mAddr = MemberData.getInstance().getMbrAddrEncoded();
            mIsoCode = MemberData.getInstance().getMbrCountry();
        }

        // Latitude and longitude are Base64-encoded here. ADDR arrives already encoded, either
        // from the geocode branch or from getMbrAddrEncoded. ISO and TAKEDT are appended as they
        // are.
        String url= "http://web.photo-service.example/android50/upload_photomst.jsp?MBRSID=" +
                MemberData.getInstance().getMbrSid() +
                "&LOCLAT=" + Encoder.base64Encode(mLat) +
                "&LOCLONG=" + Encoder.base64Encode(mLng) +
                "&ADDR=" + mAddr +
                "&ISO=" + mIsoCode +
                "&TAKEDT=" + ImageEditBaseActivity.PHOTO_DATE_TAKEN;

        Logs.Debug("upload_photomst.jsp==> " + url);

        new DataThreadImageWorker.Builder(targetActivity, url, ImageEditBaseActivity.FILEPATH_TO_UPLOAD)
                .setCallBack(new DataThreadImageWorker.DataThreadCB() {
                    @Override
                    public void onHttpResult(String strResult) {
                        Logs.Debug("upload_photomst_result==> " + strResult);
                        if(strResult != null) {
                            try {
                                JSONObject jsonObj = new JSONObject(strResult);
                                int actionResult = jsonObj.getInt("result");

                                // Only a positive "result" notifies the listener. Zero or below
                                // shows the failure toast instead.
                                if (actionResult > 0) {
                                    /*** 포스팅API call 성공시 리스너에 finish통보. ***/
                                    if (imageEditListner != null) {
                                        imageEditListner.onFinished();
                                        imageEditListner = null;
                                    }
                                } else {
                                    Toast.makeText(targetActivity, R.string.photo_uploaded_fail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            /*** photeedit 액티비티 종료 ***/
                            if(staticImgEditInstance != null){
                                staticImgEditInstance.recycleBitmap();
                                staticImgEditInstance.finish();
                                staticImgEditInstance = null;
                            }
                        }
                    }
                }).excute();
    }

}
