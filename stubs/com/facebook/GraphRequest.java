/* Stand-in for the Facebook SDK (com.facebook): only the "me" request. executeAsync answers on the main looper with
 * the logged-in user's id, name and email (as a JSONObject; no email key where the account has none) while the
 * request's token is still the current one, and with an error response otherwise. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Profile me = Profile.getCurrentProfile();
                if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken() || me == null) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError(
                            "An active access token must be used to query information about the current user.")));
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("id", me.getId());
                    object.put("name", me.getName());
                    object.put("email", me.getEmail());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(object, new GraphResponse(null));
            }
        });
    }
}
