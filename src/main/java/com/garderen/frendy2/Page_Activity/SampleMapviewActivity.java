/*
 * Shows a map fragment and centres it on the member's stored location. When location access is
 * refused, it centres on a fixed fallback point instead. Control runs in order: the map becomes
 * ready, permission is asked on Android M and later, then setLocation builds and connects a
 * GoogleApiClient and enables the my-location layer. Once connected, the client asks for fused
 * location updates every second, which are only logged. Places results arrive through
 * PlacesListener and become markers kept in previous_marker. onDestroy disconnects the client if
 * it was ever built.
 */
package com.garderen.frendy2.Page_Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.PermissionRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import noman.googleplaces.Place;
import noman.googleplaces.PlacesException;
import noman.googleplaces.PlacesListener;

public class SampleMapviewActivity extends BaseActivity implements LocationListener,
            PlacesListener {

    SampleMapviewActivity mActivity = this;
    /**
     * Stays null until setLocation builds it, and stays null for good when permission is refused.
     * onDestroy checks for that case.
     */
    private GoogleApiClient mGoogleApiClient = null;
    private LocationRequest mLocationRequest;
    PermissionRequest mPermissionRequest;

    private GoogleMap mGoogleMap;
    /**
     * Holds every marker added from Places results, across all batches.
     */
    List<Marker> previous_marker = new ArrayList<Marker>();

    /**
     * Camera target used by setDefaultLocation when location permission is refused.
     */
    LatLng SEOUL = new LatLng(37.56, 126.97);

    final float ZOOM = 1.5f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_samplemapview);

        // getMapAsync hands the map to mapReadyCallback. mGoogleMap is set there, and every other
        // map access in this class follows from that callback.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(mapReadyCallback);
    }

    public OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady( GoogleMap googleMap ) {
            Logs.Debug( "onMapReady" );

            mGoogleMap = googleMap;
            mGoogleMap.setOnMyLocationButtonClickListener( myLocationButtonClickListener );

            // Runtime permission prompts exist from API 23 (M). Earlier versions grant location at
            // install, so the code goes straight to setLocation.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                // 권한 요청
                getLocationPermission();
            } else {
                setLocation();
            }
        }
    };

    public GoogleMap.OnMyLocationButtonClickListener myLocationButtonClickListener = new GoogleMap
            .OnMyLocationButtonClickListener() {
        @Override
        public boolean onMyLocationButtonClick() {
            Logs.Debug( "onMyLocationButtonClick" );

            // This button shows only after setLocation has enabled the my-location layer, and
            // setLocation builds the client before that, so mGoogleApiClient is set here.
            // Returning false leaves the map's own behaviour of moving to the user's location in
            // place.
            mGoogleApiClient.reconnect();

            return false;
        }
    };

    /**
     * connect() returns at once. The outcome arrives later through connectionCallbacks or
     * onConnectionFailedListener.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder( this )
                .addConnectionCallbacks( connectionCallbacks )
                .addOnConnectionFailedListener( onConnectionFailedListener )
                .addApi( LocationServices.API )
                .build();
        mGoogleApiClient.connect();
    }

    private void getLocationPermission() {
        String[] permissions = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest
                .permission.ACCESS_FINE_LOCATION };
        // Kept in a field so onRequestPermissionsResult can forward the system's answer to it. The
        // Response callback then routes to setLocation when granted or setDefaultLocation when
        // refused.
        mPermissionRequest = new PermissionRequest( this );
        mPermissionRequest.getPermission( permissions, new PermissionRequest.Response() {
            @Override
            public void permissionResult( boolean bResult ) {
                if( bResult ) {
                    setLocation();
                } else {
                    setDefaultLocation();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult( int nRequestCode, String[] permissions, int[]
            grantResults ) {
        // Relies on getLocationPermission having set mPermissionRequest before the system dialog
        // was shown.
        mPermissionRequest.onRequestPermissionsResult( nRequestCode, permissions,
                grantResults );
    }

    /**
     * setMyLocationEnabled requires a granted location permission and throws SecurityException
     * otherwise, hence the declaration. The null check builds the client only once.
     */
    private void setLocation() throws SecurityException {
        // Google API 설정
        if( mGoogleApiClient == null ) {
            buildGoogleApiClient();
        }

        // 현재 위치 버튼 활성화
        mGoogleMap.setMyLocationEnabled( true );
        // Centres on the coordinates stored in MemberData, not on a live fix from the client.
        setCameraToCurrentLocation();
    }

    private void moveCamera( double dLatitude, double dLongitude ) {
        LatLng glLocation = new LatLng( dLatitude, dLongitude );

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target( glLocation )
                .zoom( ZOOM )                   // Zoom 설정
                .build();
        mGoogleMap.moveCamera( CameraUpdateFactory.newCameraPosition( cameraPosition ));
    }

    private void setCameraToCurrentLocation() {
        LatLng glLocation = MemberData.getMbrLatLng();
        Logs.Debug( "setCurrentLocation Lat: " + glLocation.latitude +
                " Lng: " + glLocation.longitude );

        // Animates to zoom 13, then adds a marker and a 1600-metre circle at the same point. Each
        // call adds another marker and circle.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target( glLocation )
                .zoom( 13 )                   // Zoom 설정
                .build();
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition( cameraPosition ));

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position( glLocation );
        markerOptions.title( "현재위치" );
        mGoogleMap.addMarker( markerOptions );

        CircleOptions circleOptions = new CircleOptions().center( glLocation ).radius(1600)
                .strokeWidth( 2 ).strokeColor( 0x5052CAFB ).fillColor( 0x50A9E6FF );
        mGoogleMap.addCircle(circleOptions);
    }

    private void setDefaultLocation() {
        // 디폴트 위치로 이동 (Sample: 서울 위치)
        mGoogleMap.moveCamera( CameraUpdateFactory.newLatLng( SEOUL ));
        mGoogleMap.animateCamera( CameraUpdateFactory.zoomTo( 15 ));
    }

    @Override
    public void onLocationChanged( Location location ) {
    }

    public GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient
            .ConnectionCallbacks() {
        @Override
        public void onConnected( @Nullable Bundle bundle ) {
            Logs.Debug( "onConnected" );

            // Requests balanced power accuracy with both the normal and fastest interval at 1000
            // ms, so updates come about once a second.
            mLocationRequest = new LocationRequest();
            mLocationRequest.setPriority( LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY );
            mLocationRequest.setInterval( 1000 );
            mLocationRequest.setFastestInterval( 1000 );

            // getLastLocation can be null when no fix is cached, and that case is only logged. The
            // updates go to locationListener, which only logs each position.
            if( mGoogleApiClient.isConnected() ) {
                try {
                    Location location = LocationServices.FusedLocationApi.getLastLocation
                            ( mGoogleApiClient );
                    LocationServices.FusedLocationApi.requestLocationUpdates
                            ( mGoogleApiClient, mLocationRequest, locationListener );
                    if( location == null ) {
                        Logs.Debug( "Location NULL" );
                    }
                } catch( SecurityException e ) {
                    e.printStackTrace();
                    Logs.Debug( "Location SecurityException " + e.getLocalizedMessage() );
                }
            }
        }

        @Override
        public void onConnectionSuspended( int i ) {
            Logs.Debug( "Connection suspended" );
            // Reconnects straight away after a suspension, and onConnected then runs again.
            mGoogleApiClient.connect();
        }
    };

    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged( Location location ) {
            Logs.Debug("onLocationChanged lat: "+location.getLatitude()+" lng: "+location.getLongitude());
        }
    };

    public GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient
            .OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed( @NonNull ConnectionResult connectionResult ) {
            Logs.Debug( "GoogleApi connection Failed" );
        }
    };

    @Override
    public void onPlacesFailure(PlacesException e) {
        Logs.Debug( "onPlacesFailure()" );
    }

    @Override
    public void onPlacesStart() {
        Logs.Debug( "onPlacesStart()" );
    }

    @Override
    public void onPlacesSuccess(final List<Place> places) {
        Logs.Debug( "onPlacesSuccess()" );
        // Map objects are changed on the UI thread, so the marker work is posted with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (noman.googleplaces.Place place : places) {

                    LatLng latLng
                            = new LatLng(place.getLatitude()
                            , place.getLongitude());

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.title(place.getName());
                    markerOptions.snippet(place.getVicinity());
                    Marker item = mGoogleMap.addMarker(markerOptions);
                    previous_marker.add(item);

                }

                //중복 마커 제거
                HashSet<Marker> hashSet = new HashSet<Marker>();
                hashSet.addAll(previous_marker);
                previous_marker.clear();
                previous_marker.addAll(hashSet);
            }
        });

    }

    @Override
    public void onPlacesFinished() {
        Logs.Debug( "onPlacesFinished()" );
    }

    @Override
    protected void onDestroy() {
        // 권한 거부 시 클라이언트가 생성되지 않음
        if( mGoogleApiClient != null ) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }


    // View를 Bitmap으로 변환
    private Bitmap createDrawableFromView(Context context, View view) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

}
