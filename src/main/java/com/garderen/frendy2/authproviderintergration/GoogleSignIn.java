/*
 * Sets up Google sign-in backed by Firebase. createInstance keeps a single shared GoogleSignIn in
 * a static field. Its constructor calls getAuth, which builds sign-in options asking for an ID
 * token, email and profile. getAuth also creates a GoogleApiClient auto-managed by the given
 * activity and registers a Firebase listener that logs the current user. The options, client and
 * FirebaseAuth are static, so the getters return whatever the latest getAuth call stored.
 */
package com.garderen.frendy2.authproviderintergration;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.garderen.frendy2.R;
import com.garderen.frendy2.util.Logs;

public class GoogleSignIn extends FragmentActivity
implements GoogleApiClient.OnConnectionFailedListener {

    public static GoogleSignInOptions mGoogleSignInOption;
    public static GoogleApiClient mGoogleApiClient;
    public static FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    public static GoogleSignIn mGoogleSignIn;

    FragmentActivity activity;

    SharedPreferences mPref;
    SharedPreferences.Editor mEdit;

    /**
     * Only the first call constructs an instance; later calls, even with another activity, leave
     * the client bound to the first activity.
     */
    public static void createInstance(FragmentActivity ac) {
        if (mGoogleSignIn == null) {
            mGoogleSignIn = new GoogleSignIn(ac);
        }
    }

    public GoogleSignIn(FragmentActivity ac) {
        activity = ac;
        mPref = activity.getSharedPreferences("SaveState", MODE_PRIVATE);
        mEdit = mPref.edit();
        mEdit.commit();
        // getAuth runs inside the constructor, so the static fields are filled as soon as an
        // instance exists.
        getAuth();
    }

    public void getAuth() {

        // The ID token is requested for the server client ID held in the default_web_client_id
        // string resource.
        mGoogleSignInOption = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .build();

        // enableAutoManage connects and disconnects the client with the activity's lifecycle and
        // sends unresolved connection errors to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient
                .Builder(activity)
                .enableAutoManage(activity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGoogleSignInOption)
                .build();

        mAuth = FirebaseAuth.getInstance();

        // Firebase calls this listener once on registration and again on every sign-in or
        // sign-out, logging either the user's details or "signed_out".
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {

                    Logs.Log("onAuthStateChanged:signed_in_Uid:" + user.getUid());
                    Logs.Log("onAuthStateChanged:signed_in_UEmail:" + user.getEmail());
                    Logs.Log("onAuthStateChanged:signed_in_DisplayName:" + user.getDisplayName());
                    Logs.Log("onAuthStateChanged:signed_in_PhotoUrl:" + user.getPhotoUrl());
                } else {
                    Logs.Log("onAuthStateChanged:signed_out");
                }
            }
        };
        mAuth.addAuthStateListener(mAuthListener);
    }

    /**
     * This getter and the two below return their static field, which is null until getAuth has
     * run.
     */
    public GoogleApiClient getGoogleApiClient() {
        if (mGoogleApiClient != null) {
            return mGoogleApiClient;
        }


        return null;
    }

    public GoogleSignInOptions getGoogleSignInOption() {
        if (mGoogleSignInOption != null) {
            return mGoogleSignInOption;
        }


        return null;
    }

    public FirebaseAuth getFirebaseAuth() {
        if (mAuth != null) {
            return mAuth;
        }


        return null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Logs.Log("Google_onConnectionFailed");
    }
}
