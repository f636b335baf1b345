/* Stand-in for Firebase Auth (com.google.firebase.auth): one instance holding the current user. signInWithCredential
 * succeeds with the account the credential stands for (see AuthCredential) and fails otherwise; auth state
 * listeners hear the state when added and on each sign-in or sign-out, on the main looper, as with the library. */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = credential.findUser();
        if (user == null) {
            return new Task<>(null, new Exception("The supplied auth credential is malformed or has expired."));
        }
        currentUser = user;
        tellListeners(new ArrayList<>(listeners));
        return new Task<>(new AuthResult(user), null);
    }

    public void signOut() {
        currentUser = null;
        tellListeners(new ArrayList<>(listeners));
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        List<AuthStateListener> one = new ArrayList<>();
        one.add(listener);
        tellListeners(one);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void tellListeners(final List<AuthStateListener> told) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : told) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
