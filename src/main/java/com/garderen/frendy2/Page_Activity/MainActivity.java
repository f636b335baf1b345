/*
 * Hosts the app's main screen: one content area whose fragment is swapped by tab buttons, a top
 * bar that flips between the home layout and a titled sub-menu, per-tab badge counters and a
 * notice button. On start it shows a pending popup notice, checks the app version, registers the
 * push token with the server and clears the launcher badge. It then either acts on push extras in
 * the launching intent or opens the home tab and starts the location flow. That flow runs
 * permission dialog, Play services check, GPS provider check and location service start. A local
 * broadcast then delivers the coordinates, which are geocoded, stored in preferences and sent to
 * the server. Several server calls run through DataThreadFetcher and update views or preferences
 * from their JSON replies, so the views bound in onCreate must exist before any of them returns.
 */
package com.garderen.frendy2.Page_Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.garderen.frendy2.Fragments.Fragment_ChatList;
import com.garderen.frendy2.Fragments.Fragment_Frd;
import com.garderen.frendy2.Fragments.Fragment_NewsList;
import com.garderen.frendy2.Fragments.Fragment_OnlineLbs;
import com.garderen.frendy2.Fragments.Fragment_Post;
import com.garderen.frendy2.Fragments.Fragment_SearchSetting;
import com.garderen.frendy2.Fragments.Fragment_VisitList;
import com.garderen.frendy2.Page_MyProfile.MyProfileViewActivity;
import com.garderen.frendy2.Page_Pr.PrCenterActivity;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.Page_Shop.ItemShopActivity;
import com.garderen.frendy2.Page_UploadPhoto.ImageEditActivity;
import com.garderen.frendy2.Page_UploadPhoto.ImageEditModel;
import com.garderen.frendy2.R;
import com.garderen.frendy2.interfaces.CustomDialogInterface;
import com.garderen.frendy2.model.AppProperties;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.LocationMonitoringService;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.AnimationHelper.BottomMenuMovementHelper;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.CustomDialog;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.PermissionRequest;
import com.garderen.frendy2.util.PhoneAndAppData;
import com.garderen.frendy2.util.SharedPref;
import com.garderen.frendy2.util.WindowSizePixelDp;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkSession;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies mPref, mEdit, mExitFlag, currentActivity,
 * staticMainActivity and setContentFlag used below.
 */
public class MainActivity extends BaseActivity{

    /**
     * Kept as a field so that anonymous listeners and callbacks can pass this activity as a
     * Context without writing MainActivity.this.
     */
    MainActivity mActivity = this;
    public BottomMenuMovementHelper mBottomMenuMovementHelper;
    /**
     * Static fields outlive this instance and are shared by every MainActivity; none of them is
     * read in the code shown here.
     */
    public static int mAcceptFrdChange = 0;
    public static final int MENU_64 = 64;
    public static int mMenuId = MENU_64;

    /**
     * The fragment most recently placed into content_frame by switchContent; set to a new
     * Fragment_Post when switchContent gets null.
     */
    public Fragment mFragment;
    public LinearLayout mView_Result;
    public TextView mText_Result;
    /**
     * Height of content_frame in dp, filled once by getLayoutFeature's layout listener; zero until
     * the first layout pass yields a height of at least 1 dp.
     */
    private int mLayoutHeght = 0;
    /**
     * Reset to false on every handled click in onClick.
     */
    public boolean hasJustPosted = false;
    /**
     * Set by startLocationService and cleared by stopLocationService, so a second start request
     * while the service runs does not call startService again.
     */
    boolean mAlreadyStartedService;
    /**
     * Kept in a field so that onDestroy can unregister the same receiver instance registered in
     * onCreate.
     */
    BroadcastReceiver mLocationReceiver;

    //===========================================Location Service======================================================
    public PermissionRequest mPermissionRequest;
    //===========================================Location Service======================================================
    //===========================================Push======================================================
    public int mPushFrdSid = 0;
    /**
     * Identifiers passed to setMenu; only HOME, SEARCH and NEWS of this top group have a case
     * there.
     */
    final int MENU_TOP_HOME = 1;
    final int MENU_TOP_SEARCH = 2;
    final int MENU_TOP_NEWS = 3;
    final int MENU_TOP_SELECT = 4;
    final int MENU_TOP_MSG = 5;
    final int MENU_TOP_FRD = 6;
    final int MENU_TOP_CHAT = 7;
    final int MENU_TOP_STORY =8;

    /**
     * Bottom-tab identifiers for setMenu; MENU_BOTTOM_PROFILE is matched but changes nothing,
     * since the profile opens as a separate activity.
     */
    final int MENU_BOTTOM_HOME = 9;
    final int MENU_BOTTOM_VISIT = 10;
    final int MENU_BOTTOM_COUPLE = 11;
    final int MENU_BOTTOM_CHAT = 12;
    final int MENU_BOTTOM_PROFILE = 13;
    //===========================================Push======================================================
    //===========================================Top Menu======================================================
    private RelativeLayout mHomeMenuLayout;
    /**
     * Exactly one of mHomeMenuLayout and mSubMenuLayout is made visible by setToHomeMenu or
     * setToSubMenu.
     */
    private RelativeLayout mSubMenuLayout;

    private TextView mTxtSubTitle;
    //===========================================Top Menu======================================================
    //===========================================News, Memo, Select Tab, Chat Tab======================================================
    private RelativeLayout mNewsBadgeCntLayout;
    /**
     * Each badge layout is shown by setBadgeCnt when its stored count is above zero, and hidden by
     * onClick when its tab is opened.
     */
    private RelativeLayout mMemoBadgCntLayout;
    private RelativeLayout mSelectBadgeCntLayout;
    private RelativeLayout mChatBadgeCntLayout;
    private TextView mTxtNewsBadgeCnt;
    private TextView mTxtMemoBadgeCnt;
    private TextView mTxtSelectBadgeCnt;
    private TextView mTxtChatBadgeCnt;
    //===========================================News, Memo, Select Tab, Chat Tab======================================================
    public LinearLayout mLayoutBottomBtns;
    /**
     * Bottom-bar icons bound in onCreate.
     */
    private ImageView mImgFrd;
    private ImageView mImgHome;
    private ImageView mImgNews;
    private ImageView mImgCouple;
    //===========================================Notice======================================================
    public LinearLayout mBtnNotice;
    /**
     * Set to 1 only by onPushFrdFragment and to 0 by onFrdFragment and onPushReqFrdFragment, just
     * before Fragment_Frd is created.
     */
    public int mFrdList = 0;
    /**
     * Holds the newest notice from getNoticeTop; it stays null until a reply arrives whose sid is
     * greater than the stored "noticesid", and it is what btn_notice passes to NoticeViewActivity.
     */
    DataObjects.NoticeList mNoticeTop = null;
    //===========================================Notice======================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The location receiver is registered before any view lookup. The location service can
        // only be started later, from onPermissionDialog onward, so no broadcast is missed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //for Location
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mLocationReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The service sends coordinates as strings; both extras must be present or
                        // the whole broadcast is ignored.
                        String lat = intent.getStringExtra("extra_latitude");
                        String lon = intent.getStringExtra("extra_longitude");
                        String addr = "";

                        // Geocoding is done with an English locale and at most one result. For
                        // example, an Address with locality "Seoul", admin area "Seoul" and
                        // country "South Korea" becomes "Seoul, Seoul, South Korea". If geocoding
                        // fails, addr stays empty but the coordinates are still stored.
                        if (lat != null && lon != null) {
                            List<Address> addrlist = null;
                            Geocoder gc = new Geocoder(mActivity, Locale.ENGLISH);

                            try {
                                // Geocoder.getFromLocation blocks on I/O and runs here on the
                                // receiver's thread; an IOException only prints the stack trace
                                // and leaves addrlist null.
                                addrlist = gc.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lon), 1);

                                if (addrlist != null && addrlist.size() > 0) {
                                    Address mainaddr = addrlist.get(0);

                                    String countryCode = mainaddr.getCountryCode();
                                    addr = mainaddr.getLocality() + ", " + mainaddr.getAdminArea() + ", " + mainaddr.getCountryName();
                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            // An empty result list is only logged; the stored address becomes the
                            // empty string.
                            if (addrlist != null && addrlist.size() == 0) {
                                Logs.Debug("주소정보 없음");
                            }
                            // Coordinates are shortened by replaceLocation before storing, so at
                            // most six digits follow the last dot.
                            mEdit.putString("lat", replaceLocation(lat));
                            mEdit.putString("lng", replaceLocation(lon));
                            mEdit.putString("address", addr);
                            mEdit.commit();
                            // One fix is enough: the service is stopped as soon as a location
                            // arrives, which also clears mAlreadyStartedService so the flow can
                            // start it again.
                            stopLocationService();
                            // Must come after commit, since setMbrLocation reads "lng" and "lat"
                            // back from SharedPref.
                            setMbrLocation();
                        }
                    }
                }, new IntentFilter(LocationMonitoringService.ACTION_LOCATION_BROADCAST)
        );

        //for Notification
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O, so this block is skipped on older
            // versions and the "notichannel" flag is then never set here.
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id is what notifications must name to use these settings; high
            // importance lets them appear as heads-up alerts.
            NotificationChannel mNotificationChannel = new NotificationChannel("frendy2_noti_id",  "frendy2_noti_name", NotificationManager.IMPORTANCE_HIGH);
            mNotificationChannel.setDescription("친구만들기 알림");
            mNotificationChannel.enableLights(true);
            mNotificationChannel.setLightColor(Color.GREEN);
            mNotificationChannel.enableVibration(true);
            mNotificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(mNotificationChannel);
            // Records that the channel exists so other code can check the flag instead of the SDK
            // level.
            SharedPref.put("notichannel", true);
        }
        //for Location
        mAlreadyStartedService = false;
        //for Push
        mPushFrdSid = 0;
        // Views are bound here before any later step. setBadgeCnt, setMenu and the server
        // callbacks dereference these fields without null checks.
        mNewsBadgeCntLayout = (RelativeLayout) findViewById(R.id.layout_news_badge_count);
        mMemoBadgCntLayout = (RelativeLayout) findViewById(R.id.layout_memo_badge_count);
        mSelectBadgeCntLayout = (RelativeLayout) findViewById(R.id.layout_favor_badge_count);
        mChatBadgeCntLayout = (RelativeLayout) findViewById(R.id.layout_chat_badge_count);
        mTxtNewsBadgeCnt = (TextView) findViewById(R.id.txt_news_count);
        mTxtMemoBadgeCnt = (TextView) findViewById(R.id.txt_memo_count);
        mTxtSelectBadgeCnt = (TextView) findViewById(R.id.txt_favor_count);
        mTxtChatBadgeCnt = (TextView) findViewById(R.id.txt_chat_count);

        // mLayoutBottomBtns must be bound before the BottomMenuMovementHelper that animates it is
        // created.
        mLayoutBottomBtns = (LinearLayout) findViewById(R.id.layout_bottom_btns);
        mImgFrd = (ImageView) findViewById(R.id.img_bottom_chat);
        mImgHome = (ImageView) findViewById(R.id.img_bottom_home);
        mImgNews = (ImageView) findViewById(R.id.img_bottome_favor);
        mImgCouple = (ImageView) findViewById(R.id.img_bottom_couple);

        mHomeMenuLayout = (RelativeLayout) findViewById(R.id.layout_home_menu);
        mSubMenuLayout = (RelativeLayout) findViewById(R.id.layout_sub_menu);
        mTxtSubTitle = (TextView) findViewById(R.id.txt_sub_title);
        mBtnNotice = (LinearLayout) findViewById(R.id.btn_notice);

        mView_Result = (LinearLayout) findViewById(R.id.layout_result);
        mText_Result = (TextView) findViewById(R.id.text_result);

        //Effect
        mBottomMenuMovementHelper = new BottomMenuMovementHelper(mLayoutBottomBtns);

        // A server-pushed popup notice is shown when its number is greater than the last one
        // confirmed. For example, popnotice 5 against popnotice_check 4 shows the dialog. OK
        // stores 5 so it does not come back; Cancel stores nothing, so it reappears on the next
        // onCreate.
        if (mPref.getInt("popnotice", 0) > mPref.getInt("popnotice_check", 0)){
            CustomDialog.getDialog(this).setTitle(mPref.getString("notititle", "")).setMessage(mPref.getString("noticontent", ""))
                    .setPositiveButton(getResources().getString(R.string.common_dialog_ok), new CustomDialogInterface() {
                        @Override
                        public void onClick(int sing) {
                            mEdit.putInt("popnotice_check", mPref.getInt("popnotice", 0));
                            mEdit.commit();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.common_dialog_cancel), new CustomDialogInterface() {
                        @Override
                        public void onClick(int sing) {

                        }
                    })
                    .show();
        }

        // The remaining start steps run in this order. Version check and push-token upload happen
        // for every launch, then the layout height listener, then push handling or the home tab,
        // and last the launcher badge reset.
        checkAppVersion();

        setMbrPushId();

        getLayoutFeature();

        pushActionOnStart();
        //Badge 제거
        deleteBadge();
    }

    /**
     * The listener stays attached and fires on every global layout. It records only the first
     * height that converts to at least 1 dp, so later layout changes (for example, the keyboard)
     * do not overwrite it.
     */
    private void getLayoutFeature() {
        final LinearLayout layout = (LinearLayout) findViewById(R.id.content_frame);
        ViewTreeObserver observer = layout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mLayoutHeght < 1) {
                    mLayoutHeght = (int) WindowSizePixelDp.convertPixelsToDp(layout.getHeight(), mActivity);
                }
            }
        });
    }

    /**
     * Skipped entirely in debug builds.
     */
    private void checkAppVersion() {
        if (AppProperties.IsDebug) {
            return;
        }

        // Shows the update dialog when compareVersionNames puts the member's stored current
        // version after this app's installed version, i.e. a positive result.
        if (AppHelper.compareVersionNames(MemberData.getInstance().getMbrCurverVersion(), new PhoneAndAppData(this).getAppVersion()) > 0) {
            // An "update" flag of 1 marks a required update. The dialog then cannot be dismissed
            // by back or outside touch, and Cancel closes the activity; any other value makes it
            // optional.
            boolean cancelable = mPref.getInt("update", 0) == 1 ? false : true;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.main_dialog_update_title)
                    .setMessage(mPref.getString("updatemsg", ""))
                    .setCancelable(cancelable)
                    .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppHelper.goToMarket(mActivity);
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mPref.getInt("update", 0) == 1) {
                                finish();
                            }
                        }
                    })
                    .show();
        }
    }

    //TODO: onCreate() 다음에 바로 등장하게 됨
    @Override
    protected void onResume() {
        super.onResume();
        // Published in onResume and cleared in onDestroy, so other code can reach the live main
        // screen through staticMainActivity only between those calls.
        staticMainActivity = this;
    }
    @Override
    protected void onDestroy() {
        // Cleared before unregistering so nothing reaches this instance through the static
        // reference while it is torn down.
        staticMainActivity = null;
        // Without this, LocalBroadcastManager would keep the receiver, and through it this
        // activity, alive after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocationReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the one checkGpsService uses when it opens the location settings
        // screen. On return, the service is started after a one-second delay without checking the
        // providers again or the result code.
        if (requestCode == 11) {
            // The delayed Runnable also checks the flag, in case another path started the service
            // during the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mAlreadyStartedService) {
                        startLocationService();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Entry point of the location flow, reached from pushActionOnStart when the app is opened
     * without a push type.
     */
    @TargetApi(23)
    private void onPermissionDialog() {
        int permissionCheck_fine = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheck_coarse = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // The explanatory dialog appears only on API 23+ when both fine and coarse location are
        // denied. If either is granted, or on older versions where permissions are granted at
        // install, the flow goes straight to the Play services check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && permissionCheck_fine == PackageManager.PERMISSION_DENIED && permissionCheck_coarse == PackageManager.PERMISSION_DENIED) {
            final View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog_permission, null);
            final LinearLayout btn_done = dialogView.findViewById(R.id.btn_done);
            ImageView permissionImage = dialogView.findViewById(R.id.img_permission);
            permissionImage.setImageResource(R.drawable.permission_location);

            final AlertDialog dialog = (new AlertDialog.Builder(mActivity)).create();
            // Touching outside cannot close this dialog, so the user must press the button that
            // triggers the system permission request.
            dialog.setCanceledOnTouchOutside(false);

            btn_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The system request runs first, then this dialog is dismissed; the result
                    // comes back through onRequestPermissionsResult to mPermissionRequest.
                    getLocationPermission();
                    dialog.dismiss();
                }
            });
            dialog.setView(dialogView);
            dialog.show();
        } else {
            // With permission already present, the flow continues as if it had just been granted.
            checkGooglePlayServices();
        }

    }

    //==============================Location Service============================
    @TargetApi(23)
    private void getLocationPermission() {
        // A new PermissionRequest replaces mPermissionRequest each time, so
        // onRequestPermissionsResult always forwards to the most recent request.
        String permissions[] = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        mPermissionRequest = new PermissionRequest(this);
        mPermissionRequest.getPermission(permissions, new PermissionRequest.Response() {
            @Override
            public void permissionResult(boolean isAllGranted) {
                // isAllGranted is true only when both location permissions are granted; then the
                // flow moves on to the Play services check.
                if (isAllGranted) {
                    checkGooglePlayServices();
                } else {
                    // On denial a dialog explains the need for GPS; OK calls this method again to
                    // repeat the request, while Cancel ends the location flow with no service
                    // started.
                    new AlertDialog.Builder(mActivity)
                            .setMessage(R.string.need_gps_alert)
                            .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    getLocationPermission();
                                }
                            }).setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).setCancelable(true).show();
                }
            }
        });
    }

    /**
     * The GPS check runs only when Play services are usable; otherwise only a toast is shown and
     * no location service starts.
     */
    public void checkGooglePlayServices() {
        if (isGooglePlayServicesAvailable()) {
            final boolean canUseGPS = checkGpsService();
        } else {
            Toast.makeText(getApplicationContext(), R.string.no_google_playservice_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the enabled providers from Settings.Secure. It then either opens a dialog offering the
     * location settings screen or starts the location service directly.
     */
    public boolean checkGpsService() {
        // LOCATION_PROVIDERS_ALLOWED is a comma-separated list such as "gps,network".
        String gps = android.provider.Settings.Secure.getString(getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // Both "gps" and "network" must appear. For example, "gps" alone or "network" alone shows
        // the dialog, and only "gps,network" (in either order) reaches startLocationService.
        if (!(gps.matches(".*gps.*") && gps.matches(".*network.*"))) {
            // GPS OFF 일때 Dialog 표시
            AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
            gsDialog.setTitle("GPS 설정");
            gsDialog.setMessage("GPS가 꺼져 있습니다. 주변 친구들을 확인하시려면 GPS를 활성화 하셔야합니다.\nGPS를 활성화 하시겠습니까?");
            gsDialog.setPositiveButton("GPS 켜기", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 11 routes the return from settings to onActivityResult, which
                    // then starts the location service.
                    startActivityForResult(intent, 11);
                }
            });
            gsDialog.setNegativeButton("닫기", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            gsDialog.create().show();
            return false;
        } else {

            if (gps.matches(".*gps.*") && gps.matches(".*network.*")) {

                // Here both providers are enabled, so the service is started at once.
                startLocationService();
            }
        }

        return false;
    }

    /**
     * Idempotent while the flag is set: repeated calls start the service once until
     * stopLocationService clears the flag.
     */
    public void startLocationService() {
        if (!mAlreadyStartedService) {
            startService(new Intent(this, LocationMonitoringService.class));
            mAlreadyStartedService = true;
        }
    }

    /**
     * Clears the flag unconditionally, so a later startLocationService call will start the service
     * again.
     */
    public void stopLocationService() {
        stopService(new Intent(this, LocationMonitoringService.class));
        mAlreadyStartedService = false;
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other result returns false, after
     * showing Google's resolution dialog when the user can fix the problem.
     */
    public boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(result)) {
                // 2404 is the request code attached to the resolution dialog; onActivityResult
                // here has no branch for it.
                googleApiAvailability.getErrorDialog(this, result,
                        2404).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Keeps at most six characters after the last '.' (code point 46). For example, "37.5665351"
     * has its dot at index 2, so location is 3: "37." plus "5665351" cut to "566535" gives
     * "37.566535". A string with no dot keeps only its first six characters. Null input throws.
     */
    public static String replaceLocation(String geoPoint) {
        // lastIndexOf returns -1 when there is no dot, so location becomes 0 and the whole string
        // is treated as the fractional part.
        int location = geoPoint.lastIndexOf(46) + 1;
        String latitude = geoPoint.substring(0, location);
        String longitude = geoPoint.substring(location);
        // Shorter fractions are returned unchanged, e.g. "37.56" stays "37.56".
        if (longitude.length() > 6) {
            longitude = longitude.substring(0, 6);
        }
        return latitude + longitude;
    }
    //==============================Location Service============================
    //TODO: Action with received push
    private void pushActionOnStart() {
        // A launch from a notification carries TYPE, MSTSID and MBRSID extras; a TYPE of 0 or
        // missing means a normal launch.
        Intent intent = getIntent();
        final int nType = intent.getIntExtra("TYPE", 0);
        // Push launches skip setBadgeCnt and onPermissionDialog, so the location flow does not
        // start from this path.
        if (nType != 0) {
            final int nMstSid = intent.getIntExtra("MSTSID", 0);
            final int nMbrSid = intent.getIntExtra("MBRSID", 0);
            Handler handler = new Handler();
            // onPushAction runs 300 ms later through a Handler on the main thread, after onCreate
            // has returned and the rest of start-up has been queued.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPushAction(nType, nMstSid, nMbrSid);
                }
            }, 300);
        } else {
            // Normal launch order: show stored badge counts, open the home tab, then begin the
            // location permission flow.
            setBadgeCnt();
            onHomeFragment();
            onPermissionDialog();
        }
    }

    /**
     * Maps a push type to a screen. Types 100 and 101 open the chat tab, with 100 also opening
     * that chat. 102 opens the visit list. 103, 300, 302 and 304 open a profile, 303 a photo, and
     * 305–307 the PR center. 900 opens notices, 500/501 the home tab and 504 my info. Everything
     * else, including 200–206, restarts at StartActivity.
     */
    public void onPushAction(int nType, int nMstSid, int nMbrSid) {
        int nChatCnt = SharedPref.getInt("chatbadgecnt", 0);
        int nFrdCnt = SharedPref.getInt("selectbadgecnt", 0);
        int nNewsCnt = SharedPref.getInt("newsbadgecnt", 0);
        switch (nType) {
            case 100://-메세지,
                // The matching badge count is reduced by one, never below zero, because this push
                // has now been seen. For example, a stored chatbadgecnt of 3 becomes 2, and 0
                // stays 0.
                if (nChatCnt > 0) {
                    nChatCnt--;
                    SharedPref.put("chatbadgecnt", nChatCnt);
                }
                onPushChatView(nMstSid);
                onChatFragment();
                break;
            case 101://-쪽지,
                onChatFragment();
                break;
            case 102://-방문자
                onVisitListFragment();
                break;
            case 103://-좋아요,
                onPushProfileView(103, nMbrSid);
                onHomeFragment();
                break;
            case 300://-친구수락
                onPushProfileView(300, nMbrSid);
                onHomeFragment();
                break;
            case 301://-친구신청,
                // A friend-request push lowers the "selectbadgecnt" badge and opens the friend tab
                // with the sender's sid kept in mPushFrdSid.
                if (nFrdCnt > 0) {
                    nFrdCnt--;
                    SharedPref.put("selectbadgecnt", nFrdCnt);
                }
                onPushReqFrdFragment(nMbrSid);
                break;
            case 302://-친구의 포스팅,
                // A friend-posting push lowers "newsbadgecnt". It opens FriendsActivity through
                // onPushProfileView, and the friend tab with mFrdList set to 1.
                if (nNewsCnt > 0) {
                    nNewsCnt--;
                    SharedPref.put("newsbadgecnt", nNewsCnt);
                }
                onPushProfileView(302, nMbrSid);
                onPushFrdFragment(nMbrSid);
                break;
            case 303://-친구의 포토,
                onPushPhotoProfileView(nMstSid);
                onHomeFragment();
                break;
            case 304:
                onPushProfileView(304, nMbrSid);
                onHomeFragment();
                break;
            case 305:
                onPrCenter();
                onHomeFragment();
                break;
            case 306:
                onPrCenter();
                onHomeFragment();
                break;
            case 307:
                onPrCenter();
                onHomeFragment();
                break;
            case 900:
                startActivity(new Intent(mActivity, NoticeViewActivity.class));
                onHomeFragment();
                break;
            case 500:
                // Awards the join event at most once. setPoint sets "joinevent" to true after a
                // successful reply, and every onClick sets it back to false. The MSTSID extra is
                // passed as the point number shown in the message.
                if (!SharedPref.getBool("joinevent")) {
                    setPoint(4, nMstSid);
                }
                onHomeFragment();
                break;
            case 501:
                onHomeFragment();
                break;
            case 504:
                // Opens my info unless the activity in front, as tracked by BaseActivity's
                // currentActivity, is already MyPhotoViewActivity.
                if (!currentActivity.getComponentName().getClassName().equals(MyPhotoViewActivity.class.getName())) {
                    onMyInfo();
                }
                break;
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            // Unknown types, and 200–206 which share this branch, start StartActivity and close
            // this screen.
            default:
                onStartActivity();
                break;
        }
    }

    /**
     * Asks the server to apply an event of type nType for the current member. The reply's "result"
     * is the new point total (0 or more), or negative on failure. nPoint is used only in the
     * on-screen message and is not sent.
     */
    private void setPoint(final int nType, final int nPoint) {
        // The member sid and type go as query parameters, so this request needs MemberData to hold
        // a logged-in sid.
        String url = "http://web.service.example/android50/set_mbrpoint.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
                + "&TYPE=" + nType;
        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String returnStr) {
                if (returnStr != null) {
                    try {
                        JSONObject json = new JSONObject(returnStr);
                        int nResult = json.getInt("result");
                        // On success it stores the new total, marks the event as done so push 500
                        // does not award it again, and shows the result panel with a looping
                        // Lottie heart animation. btn_result hides the panel later.
                        if (nResult > -1) {
                            MemberData.getInstance().setPoint(nResult);
                            SharedPref.put("joinevent", true);
                            mView_Result.setVisibility(View.VISIBLE);
                            // event_msg is a format string; nPoint fills its placeholder.
                            mText_Result.setText(String.format(getString(R.string.event_msg), nPoint));
                            LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.animation_view);
                            animationView.setAnimation("heart_with_particles.json");
                            animationView.loop(true);
                            animationView.playAnimation();
                        } else {
                            AppHelper.showNetworErrorToast(mActivity);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setProgressUsage(false).excute();
    }

    /**
     * Shared by push types 305, 306 and 307.
     */
    private void onPrCenter() {
        startActivity(new Intent(mActivity, PrCenterActivity.class));
    }

    /**
     * Loads the chat room for the pushed MSTSID and opens ChatViewActivity with it. A returned
     * mstsid of 0 means the room is no longer available, and only a toast is shown.
     */
    private void onPushChatView(int nMstSid) {
        String strUrl = "http://web.service.example/android50/chat_info.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() +
                "&MSTSID=" + nMstSid;
        new DataThreadFetcher.Builder(mActivity, strUrl).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String returnStr) {
                if (returnStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnStr);
                        final DataObjects.ChatInfoItem chatitem = new DataObjects.ChatInfoItem();
                        chatitem.mstsid = jsonObject.getInt("mstsid");
                        chatitem.owner = jsonObject.getInt("owner");
                        chatitem.readflag = jsonObject.getInt("readflag");
                        chatitem.lastmsg = jsonObject.getString("lastmsg");
                        chatitem.msgutcdt = jsonObject.getString("msgutcdt");
                        chatitem.mProfInfo.mbrsid = jsonObject.getInt("mbrsid");
                        chatitem.mProfInfo.profimg = jsonObject.getString("profimg");
                        chatitem.mProfInfo.sex = jsonObject.getInt("sex");
                        chatitem.mProfInfo.birth = jsonObject.getString("birth");
                        chatitem.mProfInfo.nick = jsonObject.getString("nick");
                        chatitem.mProfInfo.age = jsonObject.getInt("age");
                        chatitem.mProfInfo.country = jsonObject.getString("country");
                        chatitem.mProfInfo.national = jsonObject.getString("national");
                        chatitem.mProfInfo.greeting = jsonObject.getString("greeting");
                        chatitem.mProfInfo.chatsetting = jsonObject.getInt("chatsetting");
                        // Any missing JSON key throws inside the try, so no chat is opened and the
                        // stack trace is printed.
                        if (chatitem.mstsid != 0) {
                            Intent chatIntent = new Intent(mActivity, ChatViewActivity.class);
                            chatIntent.putExtra("chatinfo", chatitem);
                            startActivity(chatIntent);
                        } else {
                            Toast.makeText(mActivity, R.string.chat_view_out_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).excute();
    }

    /**
     * Loads one member's profile and opens either FriendsActivity (push type 302) or
     * PagerProfileActivity (every other type). A sid below 1 returns at once without a request.
     */
    private void onPushProfileView(final int nPushType, int mbrsid) {
        if (mbrsid < 1)
            return;
        String strUrl = "http://web.service.example/android50/get_profinfo.jsp?MBRSID=" + mbrsid;
        new DataThreadFetcher.Builder(mActivity, strUrl).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String returnStr) {
                if (returnStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnStr);
                        DataObjects.ProfileInfo profinfo = new DataObjects.ProfileInfo();
                        profinfo.mbrsid = jsonObject.getInt("mbrsid");
                        profinfo.profimg = jsonObject.getString("profimg");
                        profinfo.country = jsonObject.getString("country");
                        profinfo.national = jsonObject.getString("national");
                        profinfo.sex = jsonObject.getInt("sex");
                        profinfo.birth = jsonObject.getString("birth");
                        profinfo.nick = jsonObject.getString("nick");
                        profinfo.age = jsonObject.getInt("age");
                        profinfo.greeting = jsonObject.getString("greeting");
                        profinfo.chatsetting = jsonObject.getInt("chatsetting");
                        // exext is 1 only when the push type is 301 and 0 for all others; it
                        // travels inside the profile passed to the next screen.
                        if (nPushType == 301) {
                            profinfo.exext = 1;
                        } else
                            profinfo.exext = 0;
                        if (profinfo.mbrsid != 0) {
                            // Profiles whose returned mbrsid is 0 open nothing.
                            if (nPushType == 302) {
                                Intent intent = new Intent(mActivity, FriendsActivity.class);
                                intent.putExtra("data", profinfo);
                                startActivity(intent);
                                // Sets this activity's result to the same intent after starting
                                // FriendsActivity; it only matters if MainActivity itself was
                                // started for a result.
                                setResult(RESULT_OK, intent);
                            } else {
                                Intent intent = new Intent(mActivity, PagerProfileActivity.class);
                                intent.putExtra("data", profinfo);
                                startActivity(intent);
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).excute();
    }

    /**
     * Loads the photo record for the pushed MSTSID with its owner's profile and opens
     * ProfPhotoViewActivity. Sids below 1 send no request, and a returned sid of 0 or less opens
     * nothing.
     */
    private void onPushPhotoProfileView(final int mstSid) {
        if (mstSid < 1)
            return;
        String url = "http://web.service.example/android50/photomst_info.jsp?MSTSID=" + mstSid;
        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String returnStr) {
                if (returnStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnStr);
                        final DataObjects.ListItem item = new DataObjects.ListItem();
                        item.sid = jsonObject.getInt("sid");
                        item.imgurl = jsonObject.getString("imgurl");
                        item.title = jsonObject.getString("title");
                        item.isocode = jsonObject.getString("isocode");
                        item.pnational = jsonObject.getString("pnational");
                        item.addr = jsonObject.getString("addr");
                        item.cmtcnt = jsonObject.getInt("cmtcnt");
                        item.pincnt = jsonObject.getInt("pincnt");
                        item.likecnt = jsonObject.getInt("likecnt");

                        item.regdt = jsonObject.getString("regdt");
                        item.mProfInfo.mbrsid = jsonObject.getInt("mbrsid");
                        item.mProfInfo.profimg = jsonObject.getString("profimg");
                        item.mProfInfo.country = jsonObject.getString("country");
                        item.mProfInfo.sex = jsonObject.getInt("sex");
                        item.mProfInfo.birth = jsonObject.getString("birth");
                        item.mProfInfo.nick = jsonObject.getString("nick");
                        item.mProfInfo.age = jsonObject.getInt("age");
                        item.mProfInfo.national = jsonObject.getString("national");
                        item.mProfInfo.greeting = jsonObject.getString("greeting");
                        item.mProfInfo.chatsetting = jsonObject.getInt("chatsetting");
                        // Only a positive sid from the server leads to the photo screen.
                        if (item.sid > 0) {
                            Intent intent = new Intent(mActivity, ProfPhotoViewActivity.class);
                            intent.putExtra("data", item);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).excute();
    }

    //TODO: FragmentTransaction에 해당되는 Fragment를 추가할 수 있음
    public void switchContent(Fragment fragment) {
        // Without member authentication, no fragment is shown and the sign-up flow is started
        // instead, so callers cannot rely on mFragment changing.
        if (!AppProperties.checkMbrAuth()) {
            AppProperties.setUserSignup(mActivity);
        } else {
            // Null falls back to a new Fragment_Post.
            mFragment = fragment == null ? new Fragment_Post() : fragment;     //초기값 세팅
            // A support Fragment's toString begins with its simple class name (e.g.
            // "Fragment_OnlineLbs{…}"), so index 0 means the home fragment. setContentFlag is
            // passed true only for that fragment.
            if (mFragment.toString().indexOf("Fragment_OnlineLbs") == 0) {
                setContentFlag(true);
            } else {
                setContentFlag(false);
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, mFragment);
            // commitAllowingStateLoss lets the swap happen even after the state has been saved, as
            // can occur when a delayed push action or callback runs late. The cost is that this
            // change may be lost if the activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Each tab method follows the same order: replace the fragment first, then adjust the top bar
     * and bottom menu through setMenu.
     */
    public void onHomeFragment() {
        switchContent(new Fragment_OnlineLbs());
        setMenu(MENU_TOP_HOME);
        // The home tab refreshes the notice button every time it is opened.
        getNoticeTop();
    }

    public void onSearchSettingFragment() {
        switchContent(new Fragment_SearchSetting());
        setMenu(MENU_TOP_SEARCH);
    }

    public void onNewsFragment() {
        switchContent(new Fragment_NewsList());
        setMenu(MENU_TOP_NEWS);
    }

    public void onVisitListFragment() {
        switchContent(new Fragment_VisitList());
        setMenu(MENU_BOTTOM_VISIT);
    }

    /**
     * Three entry points create Fragment_Frd. This one comes from a friend-request push and keeps
     * the sender's sid in mPushFrdSid with mFrdList 0. onFrdFragment clears the sid, and
     * onPushFrdFragment sets mFrdList to 1.
     */
    public void onPushReqFrdFragment(int mbrSid) {
        mPushFrdSid = mbrSid;
        mFrdList = 0;
        switchContent(new Fragment_Frd());
        setMenu(MENU_BOTTOM_COUPLE);
    }

    /**
     * Used by the bottom friend button, so no pushed member is kept.
     */
    public void onFrdFragment() {
        mPushFrdSid = 0;
        mFrdList = 0;
        switchContent(new Fragment_Frd());
        setMenu(MENU_BOTTOM_COUPLE);
    }

    /**
     * Used for the friend-posting push.
     */
    public void onPushFrdFragment(int mbrSid) {
        mPushFrdSid = mbrSid;
        mFrdList = 1;
        switchContent(new Fragment_Frd());
        setMenu(MENU_BOTTOM_COUPLE);
    }

    public void onChatFragment() {
        switchContent(new Fragment_ChatList());
        setMenu(MENU_BOTTOM_CHAT);
    }

    /**
     * My info is a separate activity; setMenu with MENU_BOTTOM_PROFILE leaves the top bar and
     * bottom menu unchanged.
     */
    public void onMyInfo() {
        startActivity(new Intent(mActivity, MyProfileViewActivity.class));
        setMenu(MENU_BOTTOM_PROFILE);
    }

    /**
     * Copies each pending search setting (the "new…" keys) over the active one; it makes the
     * stored "new…" values the current search conditions.
     */
    public void mergeSearchCondition() {
        SharedPref.put("setsearchtype", SharedPref.getInt("newsetsearchtype"));
        SharedPref.put("setsex", SharedPref.getInt("newsetsex"));
        SharedPref.put("searchiso", SharedPref.getString("newsearchiso"));
        SharedPref.put("setregion", SharedPref.getInt("newsetregion"));
        SharedPref.put("setdistance", SharedPref.getInt("newsetdistance"));
        SharedPref.put("setminage", SharedPref.getInt("newsetminage"));
        SharedPref.put("setmaxage", SharedPref.getInt("newsetmaxage"));
        SharedPref.put("setphoto", SharedPref.getInt("newsetphoto"));
    }

    /**
     * Single click handler for the main layout's buttons, chosen by view id. Any unmatched id goes
     * to the home tab.
     */
    public void onClick(View v) {
        // Every handled click resets the join-event flag and hasJustPosted, before the switch.
        SharedPref.put("joinevent", false);
        hasJustPosted = false;
        switch (v.getId()) {
            case R.id.btn_couple:
                onFrdFragment();
                // Opening a tab both hides its badge view and zeroes its stored count, so
                // setBadgeCnt will not show it again on the next normal launch.
                mSelectBadgeCntLayout.setVisibility(View.GONE);
                SharedPref.put("selectbadgecnt", 0);
                break;
            case R.id.btn_favor:
                onVisitListFragment();
                mMemoBadgCntLayout.setVisibility(View.GONE);
                SharedPref.put("memobadgecnt", 0);
                break;
            case R.id.btn_home:
                onHomeFragment();
                break;
            case R.id.btn_myinfo:
                onMyInfo();
                break;
            case R.id.btn_notice:
                Intent notiIntent = new Intent(mActivity, NoticeViewActivity.class);
                notiIntent.putExtra("noticetop", mNoticeTop);
                startActivity(notiIntent);
                // Storing the opened notice's sid makes getNoticeTop hide the button until a
                // notice with a larger sid arrives; it reads mNoticeTop, which getNoticeTop fills.
                SharedPref.put("noticesid", mNoticeTop.sid);
                break;
            case R.id.btn_news:
                onNewsFragment();
                mNewsBadgeCntLayout.setVisibility(View.GONE);
                SharedPref.put("newsbadgecnt", 0);
                break;
            case R.id.btn_result:
                mView_Result.setVisibility(View.GONE);
                break;
            case R.id.btn_search:
                onSearchSettingFragment();
                break;
            case R.id.btn_shop:
                startActivity(new Intent(mActivity, ItemShopActivity.class));
                break;
            case R.id.btn_sweety:
                onChatFragment();
                mChatBadgeCntLayout.setVisibility(View.GONE);
                SharedPref.put("chatbadgecnt", 0);
                break;
            default:
                onHomeFragment();
                break;
        }
    }


    /**
     * Switches the top bar between the home layout and the titled sub-menu, and moves the bottom
     * menu. Search is the only tab that hides the bottom menu; the others call riseOnRefreshPage.
     */
    private void setMenu(int nTag) {
        switch (nTag) {
            case MENU_TOP_HOME:
                setToHomeMenu();
                mBottomMenuMovementHelper.riseOnRefreshPage();
                break;
            case MENU_TOP_SEARCH:
                setToSubMenu();
                mTxtSubTitle.setText(getResources().getString(R.string.want_search));
                // The search settings page hides the bottom menu.
                mBottomMenuMovementHelper.hideMenuView();
                break;
            case MENU_TOP_NEWS:
                setToSubMenu();
                mTxtSubTitle.setText(getResources().getString(R.string.news));
                mBottomMenuMovementHelper.riseOnRefreshPage();
                break;
            case MENU_BOTTOM_HOME:
                setToHomeMenu();
                mBottomMenuMovementHelper.riseOnRefreshPage();
                break;
            case MENU_BOTTOM_VISIT:

                setToSubMenu();
                mTxtSubTitle.setText(getResources().getString(R.string.memo));
                mBottomMenuMovementHelper.riseOnRefreshPage();
                break;
            case MENU_BOTTOM_COUPLE:

                setToSubMenu();
                mTxtSubTitle.setText(getResources().getString(R.string.friend));
                mBottomMenuMovementHelper.riseOnRefreshPage();
                break;
            case MENU_BOTTOM_CHAT:

                setToSubMenu();
                mTxtSubTitle.setText(getResources().getString(R.string.chatting));
                mBottomMenuMovementHelper.riseOnRefreshPage();
                break;
            // Nothing changes for the profile, so the bar stays as the previous tab left it.
            case MENU_BOTTOM_PROFILE:
                break;
        }
    }

    /**
     * The two helpers always set opposite visibilities, keeping exactly one top bar shown.
     */
    private void setToHomeMenu() {
        mHomeMenuLayout.setVisibility(View.VISIBLE);
        mSubMenuLayout.setVisibility(View.GONE);
    }

    private void setToSubMenu() {
        mHomeMenuLayout.setVisibility(View.GONE);
        mSubMenuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Requests storage and camera permissions, then opens ImageEditActivity in posting mode; on
     * denial only a toast is shown.
     */
    public void getPhotoPermission() {
        String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        mPermissionRequest = new PermissionRequest(mActivity);
        mPermissionRequest.getPermission(permissions, new PermissionRequest.Response() {
            @Override
            public void permissionResult(boolean isAllGranted) {
                // Besides isAllGranted, each permission is checked again directly before the
                // editor opens.
                if (isAllGranted &&
                        ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ) {
                    startActivity(new Intent(mActivity, ImageEditActivity.class));
                    // The posting mode and a finish listener that does nothing are stored in
                    // static fields of ImageEditModel, right after startActivity in the same
                    // callback.
                    ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE = ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE_POSTING; // initialized work flow type
                    ImageEditModel.imageEditListner = new ImageEditModel.onImageEditPostWorkFinished() {
                        @Override
                        public void onFinished() {
                        }
                    };
                } else {
                    Toast.makeText(mActivity, "사용자 인증 정보를 가져오지 못했습니다", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * finish() follows startActivity, so MainActivity leaves the back stack and back from
     * StartActivity does not return here.
     */
    private void onStartActivity() {
        startActivity(new Intent(mActivity, StartActivity.class));
        finish();
    }

    /**
     * Forwards results to the latest PermissionRequest; super is not called, so other handlers in
     * the activity chain do not see these results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionRequest != null) {
            mPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Raises the bottom menu on every back press. When BaseActivity's mExitFlag is set, it resets
     * search settings and shows an exit ad, closing only when the ad reports a close with payload
     * 2 or a failure. Otherwise it returns to the home tab.
     */
    @Override
    public void onBackPressed() {
        mBottomMenuMovementHelper.riseOnRefreshPage();
        if (mExitFlag) {
            int mysex = 0;
            // The default search sex is the opposite of the member's. For example, gender 1 sets
            // "setsex" to 0, and any other value sets it to 1. Ages reset to 17–55 and photo to 1.
            if (MemberData.getInstance().getMbrGender() == 1) {
                mysex = 0;
            } else {
                mysex = 1;
            }
            SharedPref.put("setsearchtype", 0);
            SharedPref.put("setsex", mysex);
            SharedPref.put("searchiso", "");
            SharedPref.put("setregion", 0);
            SharedPref.put("setminage", 17);
            SharedPref.put("setmaxage", 55);
            SharedPref.put("setphoto", 1);
            // The "on_exit" placement is prepared, then shown; the listener decides whether the
            // activity finishes.
            TnkSession.prepareInterstitialAd(this, "on_exit");
            TnkSession.showInterstitialAd(this, "on_exit", new TnkAdListener() {
                @Override
                public void onClose(int payload) {
                    // Only a close with payload 2 finishes the activity; other payloads leave the
                    // user on this screen.
                    if (payload == 2) {
                        finish();
                    }
                }

                @Override
                public void onFailure(int i) {
                    // If the ad cannot be shown, the app still exits.
                    finish();
                }

                @Override
                public void onLoad() {

                }

                @Override
                public void onShow() {
                }
            });
        } else
            onHomeFragment();
    }

    /**
     * Uploads the stored location to the server; it is called from the location receiver after
     * lat, lng and address are committed.
     */
    private void setMbrLocation() {
        // Runs only when a longitude is stored and the member has a positive sid; otherwise
        // nothing is sent.
        if (SharedPref.getString("lng") != null && MemberData.getInstance().getMbrSid() > 0) {
            // Longitude and latitude are Base64-encoded before going into the query string. The
            // address comes already encoded from MemberData, not from the "address" preference
            // just written.
            String url = "http://web.service.example/android50/set_location.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
                    + "&ISO=" + SharedPref.getString("country")
                    + "&LOCLONG=" + Encoder.base64Encode(SharedPref.getString("lng"))
                    + "&LOCLAT=" + Encoder.base64Encode(SharedPref.getString("lat"))
                    + "&ADDR=" + MemberData.getInstance().getMbrAddrEncoded();
            new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
                @Override
                public void onHttpResult(String returnStr) {
                    if (returnStr != null) {
                        try {
                            JSONObject json = new JSONObject(returnStr);
                            if (json.getInt("result") == 1) {
                                // A result of 1 is success and sets the "gcmid" preference to
                                // empty; anything else is only logged.
                                SharedPref.put("gcmid", "");

                            } else {
                                Logs.Debug("set_location_failed");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).setProgressUsage(false).excute();
        }

    }

    /**
     * Fetches the Firebase instance token and sends it to the server only when it differs from the
     * member's stored push id and the member has a positive sid. Passing this activity to
     * addOnSuccessListener drops the callback when the activity stops.
     */
    private void setMbrPushId() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                final String gcmid = instanceIdResult.getToken();
                // Comparing against MemberData avoids a request on every launch when the token has
                // not changed.
                if (!MemberData.getInstance().getMbrPushId().equals(gcmid) && MemberData.getInstance().getMbrSid() > 0) {
                    String url = "http://web.service.example/android50/set_pushid.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()
                            + "&PUSHID=" + Encoder.urlEncode(gcmid);
                    new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
                        @Override
                        public void onHttpResult(String returnStr) {
                            if (returnStr != null) {
                                try {
                                    JSONObject json = new JSONObject(returnStr);
                                    if (json.getInt("result") == 1) {
                                        // The token the server accepted is stored as
                                        // "gcmserverid".
                                        SharedPref.put("gcmserverid", gcmid);
                                    } else {
                                        Logs.Debug("set_pushid_failed");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }).setProgressUsage(false).excute();
                }
            }
        });
    }

    /**
     * Resets the launcher icon badge with the BADGE_COUNT_UPDATE broadcast that some launchers
     * listen for, naming this package and its launcher activity. A stored count of 0 or less sends
     * nothing.
     */
    private void deleteBadge() {
        int badgeCount = SharedPref.getInt("badgecnt", 0);
        if (badgeCount > 0) {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            badgeCount = 0;
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", getPackageName());
            intent.putExtra("badge_count_class_name", getLauncherClassName());
            // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in apps that are in the stopped state
            // receive this broadcast too.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            this.sendBroadcast(intent);
            SharedPref.put("badgecnt", 0);
        }
    }

    /**
     * Shows each stored tab count above zero on its badge; counts of zero leave that badge as it
     * is.
     */
    private void setBadgeCnt() {
        int newsBadgeCnt = SharedPref.getInt("newsbadgecnt", 0);
        int memoBadgeCnt = SharedPref.getInt("memobadgecnt", 0);
        int selectBadgeCnt = SharedPref.getInt("selectbadgecnt", 0);
        int chatBadgeCnt = SharedPref.getInt("chatbadgecnt", 0);
        if (newsBadgeCnt > 0) {
            mNewsBadgeCntLayout.setVisibility(View.VISIBLE);
            mTxtNewsBadgeCnt.setText(String.valueOf(newsBadgeCnt));
        }
        if (memoBadgeCnt > 0) {
            mMemoBadgCntLayout.setVisibility(View.VISIBLE);
            mTxtMemoBadgeCnt.setText(String.valueOf(memoBadgeCnt));
        }
        if (selectBadgeCnt > 0) {
            mSelectBadgeCntLayout.setVisibility(View.VISIBLE);
            mTxtSelectBadgeCnt.setText(String.valueOf(selectBadgeCnt));
        }
        if (chatBadgeCnt > 0) {
            mChatBadgeCntLayout.setVisibility(View.VISIBLE);
            mTxtChatBadgeCnt.setText(String.valueOf(chatBadgeCnt));
        }
    }

    /**
     * Opens TutorialActivity while the "tutorial" flag is still 0.
     */
    private void showTutorialDialog() {
        int nFlag = SharedPref.getInt("tutorial", 0);
        if (nFlag == 0) {
            startActivity(new Intent(mActivity, TutorialActivity.class));
        }
    }

    /**
     * Finds this package's activities that answer MAIN/LAUNCHER and returns the first one's class
     * name, or "" if none resolve; deleteBadge sends this name.
     */
    private String getLauncherClassName() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(getApplicationContext().getPackageName());
        List<ResolveInfo> resolveInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
        // With more than one launcher activity, only the first in the package manager's order is
        // used.
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            return resolveInfoList.get(0).activityInfo.name;
        }
        return "";
    }

    /**
     * Asks the server for the newest notice in the member's language and shows btn_notice only
     * when it is newer than the last one opened.
     */
    private void getNoticeTop() {
        String url = "http://web.service.example/android50/notice_top.jsp?LAN=" + MemberData.getInstance().getMbrLanguage();
        new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB() {
            @Override
            public void onHttpResult(String returnStr) {
                if (returnStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnStr);
                        // For example, a reply sid of 12 against a stored "noticesid" of 10 fills
                        // mNoticeTop and shows the button; 10 or less hides it and leaves
                        // mNoticeTop as it was.
                        if (jsonObject.getInt("sid") > SharedPref.getInt("noticesid")) {
                            mNoticeTop = new DataObjects.NoticeList();
                            mNoticeTop.sid = jsonObject.getInt("sid");
                            mNoticeTop.type = jsonObject.getInt("type");
                            mNoticeTop.title = jsonObject.getString("title");
                            mNoticeTop.content = jsonObject.getString("content");
                            mNoticeTop.imgurl = jsonObject.getString("imgurl");
                            mNoticeTop.regutcdt = jsonObject.getString("regutcdt");
                            // The button becomes visible only after every field has been read, so
                            // a reply missing any key leaves the button as it was.
                            mBtnNotice.setVisibility(View.VISIBLE);
                        } else {
                            mBtnNotice.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).excute();
    }
}
