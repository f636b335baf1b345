/* Stand-in for Google Sign-In (play-services-auth): a Google account. The static `signedIn` is the account the
 * sign-in screen completes with; a test or the start sets it (null, the default, makes sign-in report a cancel).
 * The ID token is "idtoken." + id; the Firebase stand-in accepts it while that account is `signedIn`. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    public static GoogleSignInAccount signedIn;

    private final String id;
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return "idtoken." + id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
