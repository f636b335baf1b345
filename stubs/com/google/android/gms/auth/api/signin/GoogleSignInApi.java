/* Stand-in for Google Sign-In (play-services-auth): Auth.GoogleSignInApi.
 * How a sign-in completes here: getSignInIntent returns an intent (action GOOGLE_SIGN_IN, in the app's own package,
 * like the library's sign-in screen) that carries GoogleSignInAccount.signedIn as it is at that moment, or nothing
 * when it is null. The caller starts it for a result; no screen runs under Robolectric, so the host hands the
 * intent straight back as the result data, e.g.
 *   ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
 *   shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, r.intent);
 * getSignInResultFromIntent then gives that account, or a failed result with SIGN_IN_CANCELLED (12501) where the
 * intent carries none, or null for null data (as the library does). signOut and revokeAccess answer success. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN).setPackage(client.getContext().getPackageName());
        GoogleSignInAccount account = GoogleSignInAccount.signedIn;
        if (account != null) {
            intent.putExtra("id", account.getId());
            intent.putExtra("email", account.getEmail());
            intent.putExtra("name", account.getDisplayName());
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String id = data.getStringExtra("id");
        if (id == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("email"), data.getStringExtra("name"));
        return new GoogleSignInResult(account, new Status(0));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }
}
