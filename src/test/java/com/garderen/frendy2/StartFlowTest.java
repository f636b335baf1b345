/*
 * Checks the screen the app rests on after start: sign-up on a fresh install, and the main screen
 * once a signed-in member is stored.
 */
package com.garderen.frendy2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Login.SignUpActivity;

import org.junit.Test;

public class StartFlowTest extends AppTestBase {
    @Test
    public void freshInstallRestsOnSignUp() {
        Activity next = startApp();
        assertEquals(SignUpActivity.class, next.getClass());
    }

    @Test
    public void storedLoginGoesStraightToMain() {
        // Stores a signed-in member with this e-mail and password before the app starts.
        storeSignedInMember("start@example.com", "secret1");
        Activity next = startApp();
        assertEquals(MainActivity.class, next.getClass());
    }
}
