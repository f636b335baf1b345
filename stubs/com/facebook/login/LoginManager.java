/* Stand-in for the Facebook SDK (com.facebook.login).
 * How a log-in completes here: logInWithReadPermissions starts, for a result under the SDK's request code 64206, an
 * intent (action LOGIN, in the app's own package, like the SDK's log-in screen) that carries Profile.signedIn as it
 * is at that moment, or nothing when it is null. No screen runs under Robolectric, so the host hands the intent
 * straight back as the result data, e.g.
 *   ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
 *   shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, r.intent);
 * The caller passes it to its CallbackManager; with RESULT_OK and an account the registered callback hears
 * onSuccess (after a new current AccessToken and Profile are set), otherwise onCancel. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(activity.getPackageName());
        Profile account = Profile.signedIn;
        if (account != null) {
            intent.putExtra("id", account.getId());
            intent.putExtra("name", account.getName());
            intent.putExtra("email", account.getEmail());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String id = data == null ? null : data.getStringExtra("id");
                if (resultCode != Activity.RESULT_OK || id == null) {
                    callback.onCancel();
                    return true;
                }
                AccessToken token = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""), id);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(id, data.getStringExtra("name"), data.getStringExtra("email")));
                callback.onSuccess(new LoginResult(token));
                return true;
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
