/*
 * Shows one nearby post passed in through the intent extra "data": its photo, title, address,
 * author nick with elapsed time, like and pin counts, and a small map. onCreate fills the views
 * from that post, and bindView installs a layout listener whose first callback builds the map
 * fragment and a Google API location client. When getMapAsync delivers the map, the camera is
 * centred on the post's coordinates, and a single high-accuracy location fix may then move the
 * marker unless the user has already tapped the map. Button clicks send a like, open a report, or
 * post a chat message and then look up the chat room to open ChatViewActivity.
 */
package com.garderen.frendy2.Page_Activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garderen.frendy2.R;
import com.garderen.frendy2.customwidget.WorkaroundMapFragment;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.model.Report;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.DateHelper;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.SoftKeyboardDectectorView;

import org.json.JSONObject;

/**
 * Implements the connection and location callbacks itself, so the GoogleApiClient built in
 * setupMap and the fused location request in onConnected report straight back to this instance.
 */
public class NearByViewActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private ImageButton mBtnLike;
    private RelativeLayout mBtnReport;
    private ImageView mImgPhoto;

    private TextView mTxtIntro;
    private TextView mTxtLocation;
    private TextView mTxtRegdate;
    private ScrollView mScrollView;

    private TextView mTxtLikeCnt;
    private TextView mTxtPinCnt;
    private TextView mTxtChatCnt;

    private EditText mEditAsk;
    private LinearLayout mLayoutView;


    /**
     * The post on display, set once in onCreate; every request URL below takes its sid and its
     * author's mProfInfo.mbrsid.
     */
    private DataObjects.ListItem mData;

    /**
     * Kept so the anonymous callbacks below can pass the activity as a Context, where a bare this
     * would be the inner class.
     */
    NearByViewActivity mActivity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nearbyview);
        bindView();

        // getSerializableExtra returns null when the extra is absent, which the check below turns
        // into an immediate finish.
        mData =(DataObjects.ListItem)  getIntent().getSerializableExtra("data");

        if (mData==null)
        {
            // Returning after finish matters: finish does not stop onCreate, and every line below
            // dereferences mData.
            this.finish();
            return;
        }



        // Float.parseFloat throws NumberFormatException if loclat or loclong is not numeric text.
        mLat= Float.parseFloat(mData.loclat);
        mLng= Float.parseFloat(mData.loclong);
        Logs.Debug("NearView Lat: "+mLat+ " Lng: "+mLng);

        // Set before the map exists, because onMapReady reads mLocation for its first camera
        // position.
        mLocation = new LatLng(mLat,mLng);

        Glide.with(mActivity)
                .load(mData.imgurl)
                .fitCenter()
                .into(mImgPhoto);

        mTxtIntro.setText(mData.title);
        mTxtLocation.setText(mData.addr);
        // For a nick of "kim" this gives "@kim @" followed by whatever elapsed-time text
        // DateHelper builds from regdt.
        String regdate="@"+mData.mProfInfo.nick+" @"+ DateHelper.getUtcOffsetTimeLapseToStringEn(mData.regdt);
        mTxtRegdate.setText(regdate);

        mTxtLikeCnt.setText(String.valueOf(mData.likecnt));
        mTxtPinCnt.setText(String.valueOf(mData.pincnt));

        // The detector view is layered over the whole content at full size; both listeners
        // registered on it below are empty.
        SoftKeyboardDectectorView softKeyboardDecector = new SoftKeyboardDectectorView(mActivity);

        addContentView(softKeyboardDecector, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        softKeyboardDecector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
            @Override
            public void onShowSoftKeyboard() {
            }
        });

        softKeyboardDecector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
            @Override
            public void onHiddenSoftKeyboard() {
            }
        });
    }




    //map
    private WorkaroundMapFragment mMapFragment = null;
    /**
     * Built in onConnected once the client connects.
     */
    private LocationRequest mLocationRequest;


    private GoogleApiClient mGoogleApiClient;
    private LatLng mLocation;
    /**
     * Starts true so the first location fix may move the marker; a map tap sets it false so later
     * fixes leave the user's chosen point alone.
     */
    private boolean mIsNeedLocationUpdate = true;
    private GoogleMap mMap;
    /**
     * Shared by the first camera move in onMapReady and by later moves in moveToLocation, so both
     * use the same zoom level.
     */
    final float ZOOM = 14f;
    private float mLat;
    private float mLng;
    /**
     * At most one marker is kept, because moveMarker removes the previous one before adding the
     * next.
     */
    private Marker mLocationMarker;

    /**
     * Runs once, from the layout listener, and the order matters: mMapFragment is assigned first
     * so that listener's null check stops repeat calls, then the fragment is committed, the client
     * connects, and the map is requested last.
     */
    private void setupMap() {

        mMapFragment = WorkaroundMapFragment.newInstance();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // commit is asynchronous, so the fragment is attached later, but getMapAsync below still
        // queues its callback until the map is ready.
        ft.add(R.id.map_container, mMapFragment, "map");
        ft.commit();

        mMapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Without this the enclosing ScrollView would take vertical drags on the map and
                // scroll the page instead of panning the map.
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });

        // Create an instance of GoogleAPIClient.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect returns at once; the result comes back later through onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();

        setUpMapIfNeeded();
    }


    private InputMethodManager mImm;


    private void bindView() {

        // Fetched here but not read anywhere else in this class.
        mImm = (InputMethodManager)mActivity.getSystemService(INPUT_METHOD_SERVICE);



        mLayoutView = (LinearLayout) findViewById(R.id.layout_view);
        mImgPhoto = (ImageView) findViewById(R.id.img);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mBtnReport=(RelativeLayout) findViewById(R.id.btn_report);
        mBtnLike =(ImageButton)findViewById(R.id.btn_like);

        mTxtIntro = (TextView) findViewById(R.id.txt_intro);
        mTxtLocation = (TextView) findViewById(R.id.txt_location);

        mTxtRegdate=(TextView) findViewById(R.id.txt_regdate);


        mTxtLikeCnt = (TextView) findViewById(R.id.txt_count_favorite);
        mTxtPinCnt = (TextView) findViewById(R.id.txt_count_pin);
        mTxtChatCnt = (TextView) findViewById(R.id.txt_count_chat);

        mEditAsk = (EditText) findViewById(R.id.edit_msg);


        // The map is set up once the layout has been measured.
        mLayoutView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        if (mMapFragment == null) {
                            setupMap();
                        }
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dispatches on the clicked view's id; ids other than the four cases below are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit:
                finish();
                break;

            case R.id.btn_report:
                // Passes the post author's id, the post sid and the constant 2; the Report object
                // is not kept.
                new Report(mActivity, mBtnReport, mData.mProfInfo.mbrsid, mData.sid,2);
                break;

            case R.id.btn_like:
                sendFavorite(mBtnLike);
                break;

            case R.id.btn_sendmsg:
                sendChatMsg();
                break;
        }
    }


    /**
     * Written by both responses: sendChatMsg stores the send result here, and onChatView then
     * overwrites it with the chat room's mstsid.
     */
    private int mChatSid = 0;

    /**
     * Called only from a successful send; it runs before the caller clears the edit box, so the
     * blank check here still sees the text that was just sent.
     */
    private void onChatView() {
        //채팅방 정보 읽어오기
        if (mEditAsk.getText().toString().trim().equals("")) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.choice2_list_message_hint), Toast.LENGTH_SHORT).show();
        } else {
            // The query pairs the current member with this post's sid to find an existing chat
            // room.
            String url = "http://api.service.example/android50/chat_check.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&PSID=" + mData.sid;

            Logs.Debug("chat_check.jsp==> " + url);

            new DataThreadFetcher.Builder(mActivity, url)
                    .setCallBack(new DataThreadFetcher.DataThreadCB() {
                        @Override
                        public void onHttpResult(String result) {
                            Logs.Debug("chat_check_result==> " + result);

                            // A null result means no response body was delivered, and the callback
                            // then does nothing, with no toast.
                            if (result != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);

                                    // getInt throws JSONException when a key is missing, which
                                    // lands in the catch below and shows the network error toast;
                                    // an mstsid of 0 or less opens nothing.
                                    mChatSid = jsonObject.getInt("mstsid");
                                    if (mChatSid > 0) {
                                        // Every field is read before the activity starts, so one
                                        // missing key aborts the whole hand-off and no partial
                                        // item is sent.
                                        DataObjects.ChatInfoItem item = new DataObjects.ChatInfoItem();

                                        item.mstsid = jsonObject.getInt("mstsid");
                                        item.owner = jsonObject.getInt("owner");
                                        item.readflag = jsonObject.getInt("readflag");
                                        item.lastmsg = jsonObject.getString("lastmsg");
                                        item.msgutcdt = jsonObject.getString("msgutcdt");

                                        item.mProfInfo.mbrsid = jsonObject.getInt("mbrsid");
                                        item.mProfInfo.profimg = jsonObject.getString("profimg");
                                        item.mProfInfo.sex = jsonObject.getInt("sex");
                                        item.mProfInfo.birth = jsonObject.getString("birth");
                                        item.mProfInfo.nick = jsonObject.getString("nick");
                                        item.mProfInfo.age = jsonObject.getInt("age");
                                        item.mProfInfo.country = jsonObject.getString("country");
                                        item.mProfInfo.national = jsonObject.getString("national");
                                        item.mProfInfo.greeting = jsonObject.getString("greeting");
                                        item.mProfInfo.chatsetting = jsonObject.getInt("chatsetting");


                                        Intent intent = new Intent(mActivity, ChatViewActivity.class);
                                        intent.putExtra("chatinfo", item);
                                        startActivity(intent);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppHelper.showNetworErrorToast(mActivity);
                                }
                            }
                        }
                    }).excute();

        }
    }


    /**
     * Sending to oneself is refused: when the post author is the current member the box is cleared
     * and a not-available toast is shown.
     */
    private void sendChatMsg() {

        if (mData.mProfInfo.mbrsid==MemberData.getInstance().getMbrSid())
        {

            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.menu_not_available), Toast.LENGTH_SHORT).show();
            mEditAsk.setText("");
            return;
        }

        // trim makes a message of only spaces count as empty, so it falls through to the hint
        // toast below.
        String msg = mEditAsk.getText().toString().trim();

        if (msg != null && !msg.equals("")) {

            // The nick and the message are URL-encoded because they are free text; the ids are
            // numbers and are appended as they are.
            String url = "http://api.service.example/android50/chat_sendmsg.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&FRDSID=" + mData.mProfInfo.mbrsid + "&PSID=" + mData.sid + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick()) + "&MSG=" + Encoder.urlEncode(msg);

            Logs.Debug("chat_sendmsg.jsp==> " + url);

            new DataThreadFetcher.Builder(mActivity, url)
                    .setCallBack(new DataThreadFetcher.DataThreadCB() {
                        @Override
                        public void onHttpResult(String result) {
                            Logs.Debug("chat_sendmsg_result==> " + result);

                            if (result != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);

                                    // A result above zero counts as a sent message; zero, a
                                    // negative value or a missing key all end in the network error
                                    // toast.
                                    mChatSid = jsonObject.getInt("result");
                                    if (mChatSid > 0) {
                                        onChatView();
                                        // Cleared only after onChatView has started its request,
                                        // because onChatView reads this same box.
                                        mEditAsk.setText("");
                                    } else {
                                        AppHelper.showNetworErrorToast(mActivity);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppHelper.showNetworErrorToast(mActivity);
                                }
                            }
                        }
                    }).excute();

        } else {
            Toast.makeText(mActivity, R.string.choice2_list_message_hint, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * getMapAsync delivers the map through mapReadyCallback, which sets mMap; until then mMap
     * stays null.
     */
    private void setUpMapIfNeeded() {
        // 구글맵이없을경우 세팅해준다.
        if (mMap == null) {
            mMapFragment.getMapAsync(mapReadyCallback);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // With setNumUpdates(1) in onConnected this is expected to run at most once, and it is
        // skipped after the user taps the map.
        if (mIsNeedLocationUpdate) {
            moveToLocation(location);
        }
    }


    /**
     * The three overloads chain from Location to LatLng and finally to the two-argument form with
     * a camera move; a null at either step ends the chain silently.
     */
    private void moveToLocation(Location location) {
        if (null == location) {
            return;
        }

        moveToLocation(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    private void moveToLocation(LatLng location) {
        moveToLocation(location, true);
    }

    /**
     * isCameraUpdate is false for map taps, so the marker jumps to the tapped point while the
     * camera stays where the user left it.
     */
    private void moveToLocation(LatLng location, boolean isCameraUpdate) {
        if (null == location) {
            return;
        }

        moveMarker(location);

        // Keeping mLocation current means a later camera move uses the newest point.
        mLocation = location;

        if (mMap != null && isCameraUpdate) {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    CameraPosition.fromLatLngZoom(mLocation, ZOOM)));

        }
    }


    /**
     * Calls addMarker on mMap, so it relies on the map already having been delivered.
     */
    private void moveMarker(LatLng location) {

        if (mLocationMarker != null) {
            mLocationMarker.remove();
        }

        // Anchoring at 0.5, 0.5 centres the icon on the point, instead of using the default
        // bottom-centre anchor for pin shapes.
        mLocationMarker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_my_location))
                .position(location)
                .anchor(0.5f, 0.5f));
    }



    /**
     * Runs once per getMapAsync call; it switches off the built-in location layer and controls,
     * centres on mLocation and installs the tap handler.
     */
    public OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap map) {
            mMap = map;
            if (mMap != null) {
                try {

                    // setMyLocationEnabled throws SecurityException when location permission is
                    // not granted; the catch below then skips the rest of the setup, including the
                    // camera move and the tap listener.
                    mMap.setMyLocationEnabled(false);
                    mMap.getUiSettings().setCompassEnabled(false);
                    mMap.getUiSettings().setZoomControlsEnabled(false);
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);

                    // mLocation here is normally the post's own coordinates from onCreate, unless
                    // a location fix or a tap changed it first.
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                            CameraPosition.fromLatLngZoom(mLocation, ZOOM)));

                    mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {

                            // A tap disables the pending location fix first, so a fix that arrives
                            // later cannot move the marker away from the tapped point.
                            mIsNeedLocationUpdate = false;
                            moveToLocation(latLng, false);

                        }
                    });

                } catch (SecurityException e) {
                    e.printStackTrace();
                }


            }

        }
    };


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Asks for one high-accuracy fix, delivered to onLocationChanged on this activity.
     */
    @Override
    public void onConnected(Bundle bundle) {

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mLocationRequest.setNumUpdates(1);

        try {
        // requestLocationUpdates throws SecurityException without location permission; it is only
        // logged, so no fix arrives and the map stays on the post's coordinates.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        } catch (SecurityException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onConnectionSuspended(int i) {

    }



    /**
     * Liking one's own post is refused with a toast. A result above zero swaps the button to the
     * active favorite icon; a result of zero or below shows the error toast, and parse failures
     * are only logged.
     */
    private void sendFavorite(final View favor) {

        if (mData.mProfInfo.mbrsid == MemberData.getInstance().getMbrSid()) {
            Toast.makeText(mActivity, R.string.menu_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        String url = "http://api.service.example/android50/chat_sendlike.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&FRDSID=" + mData.mProfInfo.mbrsid + "&PSID=" + mData.sid +"&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick());

        Logs.Debug("chat_sendlike.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        Logs.Debug("chat_sendlike_result==> " + result);
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("result") > 0) {
                                    favor.setBackgroundResource(R.drawable.icon_menu_favorite_action);
                                } else {
                                    AppHelper.showNetworErrorToast(mActivity);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setProgressUsage(false)
                .excute();

    }

    /**
     * Same self-check as sendFavorite. A result of 1 marks the post pinned and swaps the icon; -1
     * means already pinned, which shows a toast but also swaps the icon, without setting isPinned.
     */
    private void setPin(final View btnPin) {
        if (mData.mProfInfo.mbrsid == MemberData.getInstance().getMbrSid()) {
            Toast.makeText(mActivity, R.string.menu_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the nick is URL-encoded; the member and post ids are numeric and are appended as
        // they are.
        String url = "http://api.service.example/android50/pin_photo.jsp?MBRSID=" + MemberData.getInstance().getMbrSid()+"&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick())+"&PMBRSID=" + mData.mProfInfo.mbrsid + "&PSID=" + mData.sid ;

        Logs.Debug("pin_photo.jsp==> " + url);
        new DataThreadFetcher.Builder(mActivity, url)
                .setCallBack(new DataThreadFetcher.DataThreadCB() {
                    @Override
                    public void onHttpResult(String result) {
                        Logs.Debug("pin_photo_result==> " + result);
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("result") == 1) {
                                    mData.isPinned = true;
                                    btnPin.setBackgroundResource(R.drawable.icon_menu_pin_action);
                                } else if (jsonObject.getInt("result") == -1) {
                                    Toast.makeText(mActivity, R.string.sent_like_already, Toast.LENGTH_SHORT).show();
                                    btnPin.setBackgroundResource(R.drawable.icon_menu_pin_action);
                                } else {
                                    AppHelper.showNetworErrorToast(mActivity);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setProgressUsage(false)
                .excute();

    }


}
