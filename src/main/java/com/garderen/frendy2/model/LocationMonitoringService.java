/*
 * Runs as a started service that connects a Google Play services client on creation and asks the
 * fused location provider for high-accuracy updates once connected. It rebroadcasts each fix
 * inside the app through LocalBroadcastManager, with latitude and longitude as strings. The client
 * is disconnected in onDestroy; connection failures and suspensions are only logged.
 */
package com.garderen.frendy2.model;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.garderen.frendy2.util.Logs;

/**
 * 위치 감시 서비스 (MainActivity 가 시작/중지).
 * 위치를 받을 때마다 ACTION_LOCATION_BROADCAST 를 LocalBroadcast 로 보낸다
 * (extra_latitude / extra_longitude: 문자열).
 */
public class LocationMonitoringService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String ACTION_LOCATION_BROADCAST = LocationMonitoringService.class.getName() + "LocationBroadcast";
    public static final String EXTRA_LATITUDE = "extra_latitude";
    public static final String EXTRA_LONGITUDE = "extra_longitude";

    /**
     * Intervals in milliseconds: updates are requested every 10 seconds and accepted as often as
     * every 5 seconds.
     */
    private static final long LOCATION_INTERVAL = 10000;
    private static final long FASTEST_LOCATION_INTERVAL = 5000;

    private GoogleApiClient mLocationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mLocationClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(LOCATION_INTERVAL);
        request.setFastestInterval(FASTEST_LOCATION_INTERVAL);
        try {
            // Updates can only be requested after onConnected; without location permission this
            // throws, and the service keeps running with no updates.
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, request, this);
        } catch (SecurityException e) {
            Logs.Debug("Location permission not granted");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // No new request is made here; updates are requested only from onConnected.
        Logs.Debug("Location connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logs.Debug("Location connection failed");
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
        // Coordinates travel as strings, so receivers must parse them back to numbers.
        intent.putExtra(EXTRA_LATITUDE, String.valueOf(location.getLatitude()));
        intent.putExtra(EXTRA_LONGITUDE, String.valueOf(location.getLongitude()));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        mLocationClient.disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }
}
