package com.garderen.frendy2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garderen.frendy2.Page_Activity.StartActivity;
import com.garderen.frendy2.util.SharedPref;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** Starts the local server once, points the app at it, and runs the main looper while the app's threads work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static LocalServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) server = LocalServer.start();
        System.setProperty("frendy.server", server.baseUrl());
    }

    /**
     * Leaves nothing of this test for the next: lets the app's worker threads (and Glide's loads) finish and runs what
     * they post, ends the banner threads that sleep and post while their view stands (Fragment_OnlineLbs, Fragment_RegPr), and drops
     * the support library's LocalBroadcastManager singleton with this test's receivers.
     */
    @After
    @SuppressWarnings("deprecation")
    public void settle() {
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
            quiet++;
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                String stack = Arrays.toString(t.getValue());
                if (t.getKey() == Thread.currentThread()) continue;
                if (stack.contains("java.lang.Thread.sleep(Native Method), com.garderen.frendy2.")) t.getKey().stop();
                if (stack.contains("com.garderen.frendy2.")
                        || stack.contains("com.bumptech.glide.") && !stack.contains("ThreadPoolExecutor.getTask")) quiet = 0;
            }
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Idles the main looper (advancing its clock) until the condition holds; false after 20 s. */
    protected static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    /** The activity that the app started last from this one, or null. */
    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }

    /** Registers a member on the server and stores an email sign-in as LoginActivity leaves it. Returns the sid. */
    protected static int storeSignedInMember(String email, String password) {
        int sid = server.addMember(email, password, "Tester", 1, "1995-05-20", "KR", 37.5, 127.0);
        SharedPref.createSharedPref(RuntimeEnvironment.getApplication());
        SharedPref.put("autologin", true);
        SharedPref.put("loginfosorting", 3);
        SharedPref.put("loginemail", email);
        SharedPref.put("pass", password);
        return sid;
    }

    /** Launches the start screen as the launcher does, grants the phone permission, and waits for the next screen. */
    protected static Activity startApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Activity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        return next == null ? start : Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
