/* Stand-in for Firebase Auth (com.google.firebase.auth): a provider token to sign in with. It stands for the
 * account whose token it is: a Google ID token of GoogleSignInAccount.signedIn, or the current Facebook access
 * token (with Facebook's current Profile); any other token signs no one in. */
package com.google.firebase.auth;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class AuthCredential {
    private final String provider;
    private final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    FirebaseUser findUser() {
        if (GoogleAuthProvider.PROVIDER_ID.equals(provider)) {
            GoogleSignInAccount account = GoogleSignInAccount.signedIn;
            if (account != null && account.getIdToken().equals(token)) {
                return new FirebaseUser(account.getId(), account.getEmail(), account.getDisplayName());
            }
        } else {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Profile profile = Profile.getCurrentProfile();
            if (accessToken != null && profile != null && accessToken.getToken().equals(token)) {
                return new FirebaseUser(profile.getId(), profile.getEmail(), profile.getName());
            }
        }
        return null;
    }
}
