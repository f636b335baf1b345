/*
 * Wraps runtime permission checks behind a Response callback. Below API 23 everything is reported
 * as granted. Otherwise, only missing permissions are requested through the Activity held as
 * context. The Response is answered at once when nothing is missing or no Activity is available,
 * and otherwise from onRequestPermissionsResult.
 */
package com.garderen.frendy2.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashSet;

public class PermissionRequest extends Activity
{

    Context mContext;

    public PermissionRequest(Context context) {

        mContext = context;
    }


    public boolean hasAllPermission(@NonNull Context context, @NonNull String[] permissions)
    {
        // Before API 23 permissions are granted at install time, so no runtime check applies.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)return true;

        for(String permission: permissions)
        {
            if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)return false;
        }
        return true;
    }

    public void getPermission(String permission, @NonNull Response resp)
    {
        getPermission(new String[]{permission}, resp);
    }

    Response mResponse;
    /**
     * mResponse is replaced on each call, so only the latest callback receives a result. Without
     * an Activity context it cannot ask, so missing permissions are reported as not granted.
     */
    public void getPermission(@NonNull String[] permission, @NonNull Response resp)
    {
        mResponse = resp;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(!hasAllPermission(mContext, permission))
            {
                // A set drops duplicate names, so each missing permission is requested once.
                HashSet<String> reqPermission =new HashSet<>();

                for(String per: permission)
                {
                    if(ContextCompat.checkSelfPermission(mContext, per) != PackageManager.PERMISSION_GRANTED) reqPermission.add(per);
                }

                if(reqPermission.size() > 0)
                {
                    Activity thisActive= null;
                    if(mContext instanceof android.app.Activity) thisActive = (Activity) mContext;

                    if ( thisActive == null )
                    {
                        mResponse.permissionResult(false);
                        return;
                    }

                    // The request code ties this request to the check in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(thisActive, reqPermission.toArray(new String[reqPermission.size()]), REQUEST_PERMISSION);
                }
                else
                {
                    mResponse.permissionResult(true);
                    return;
                }
                // No answer is given here, and the Response waits for onRequestPermissionsResult.
                return;
            }
        }

        // Reached on older APIs or when every permission is already granted.
        mResponse.permissionResult(true);
    }

    /**
     * Request code 1, the only code whose results are handled below.
     */
    final int REQUEST_PERMISSION=1;
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], @NonNull int[] grantResults) {

        // Results carrying any other request code are ignored, and the Response is never called
        // for them.
        if(requestCode == REQUEST_PERMISSION)
        {
            // Every permission result must be granted
            boolean allGranted = grantResults.length > 0;
            // An empty result array, which the platform returns when the request is interrupted,
            // is treated as a denial.
            for (int result : grantResults)
            {
                if (result != PackageManager.PERMISSION_GRANTED) allGranted = false;
            }
            if (allGranted)
            {
                // Permission has been granted
                Logs.Debug("onRequestPermissionsResult_Granted");
                mResponse.permissionResult(true);
            }
            else
            {
                // Permission has been denied
                Logs.Debug("onRequestPermissionsResult_Not_Granted");
                mResponse.permissionResult(false);
            }
        }

    }



    public interface Response
    {
        public void permissionResult(boolean isGranted);
    }
}
