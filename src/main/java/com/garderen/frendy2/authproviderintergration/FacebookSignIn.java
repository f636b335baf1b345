/*
 * Wraps Facebook sign-in for a host activity. The constructor stores that activity and opens the
 * private "SaveState" preferences. InitFacebook initializes the SDK and starts a login asking for
 * email and public_profile. A Graph "me" request reads the user's id, email and name and logs
 * them. An access token can be turned into a Firebase credential and signed in, and FacebookShare
 * shows a link share dialog built from mShareMsg.
 */
package com.garderen.frendy2.authproviderintergration;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.garderen.frendy2.util.Logs;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookSignIn extends Activity {
    final String FacebookTAG = "SAMPLEAPP_DEBUG";

    private CallbackManager callbackManager;
    public AccessTokenTracker accessTokenTracker;
    public ProfileTracker profileTracker;
    private String mShareMsg;

    Activity mActivity;

    SharedPreferences mPref;
    SharedPreferences.Editor mEdit;

    FirebaseAuth mAuth;
    ShareDialog shareDialog;

    /**
     * The preferences file name "SaveState" is the same one GoogleSignIn opens, so both classes
     * read and write one store.
     */
    public FacebookSignIn(Activity activity) {
        mActivity = activity;
        mPref = mActivity.getSharedPreferences("SaveState", MODE_PRIVATE);
        mEdit = mPref.edit();
        mEdit.commit();
    }

    public void InitFacebook() {

        // The SDK is initialized before LoginManager is used, so the login request runs against an
        // initialized SDK.
        FacebookSdk.sdkInitialize(mActivity);
        //set up facebook login get permission
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("email", "public_profile"));


    }


    /**
     * Builds a Graph API "me" request authorized by the login result's token; its callback runs
     * later, when the response arrives.
     */
    private void facebookGraphRequest(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Logs.Log("Facebook GraphRequest onComplete");
                // On a response error, only a toast and a log are produced and no fields are read
                // from the JSON object.
                if (response.getError() != null) {
                    Toast.makeText(mActivity.getApplicationContext(), "Failed connecting to facebook.", Toast.LENGTH_SHORT).show();
                    Logs.Log("Facebook Login Failed");
                } else
                {
                    String email = null, id = null, name = null;
                    // Each getString throws if its key is absent, so with no "email" field the id
                    // stays set while email and name both stay null, and the logs print "null" for
                    // them.
                    try {
                        id = object.getString("id");
                        email = object.getString("email");
                        name = object.getString("name");
                    } catch (Exception e) {
                        Log.e("FACEBOOK_GRAPH_REQUEST", "ERROR");
                        e.printStackTrace();
                    }

                    Logs.Log("FacebookSignedUp_userId: " + id);
                    Logs.Log("FacebookSignedUp_Email: " + email);
                    Logs.Log("FacebookSignedUp_Name: " + name);

                }
            }
        });

        // The request asks for gender and birthday as well, but only id, email and name are read
        // in the callback.
        Bundle parameter = new Bundle();
        parameter.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parameter);
        // Runs asynchronously, so this method returns before the callback fires.
        request.executeAsync();
    }

    /**
     * Returns the callbackManager field, or null whenever it has not been set.
     */
    public CallbackManager getCallbackManager() {
        if (callbackManager != null) {
            return callbackManager;
        }

        return null;
    }

    private void handleFacebookAccessToken(AccessToken token) {
        // Turns the Facebook token string into a Firebase credential for signInWithCredential.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth = null;
        mAuth = FirebaseAuth.getInstance();
        if (mAuth != null) {
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            Logs.Log("signInWithCredential:onComplete:" + task.isSuccessful());

                            // If sign in fails, display a message to the user.
                            if (!task.isSuccessful()) {
                                Logs.Log("signInWithCredential: " + task.getException());

                                Toast.makeText(mActivity, "Authentication failed.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            Logs.Log("Firebase Auth NULL");
        }


    }

    public void FacebookShare() {
        shareDialog = new ShareDialog(this);
        // The dialog is only shown when it can display link content; otherwise nothing happens and
        // no error is reported.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("SAMPLEAPP")
                    .setContentDescription(mShareMsg)
                    .setContentUrl(Uri.parse("http://developers.facebook.com/android"))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the access token tracker when this activity is destroyed.
        accessTokenTracker.stopTracking();
    }
}
