/*
 * Runs the app once against a freshly started local server and walks it from launch to a resting
 * screen. A loop advances the main looper, taps the permission explanation's done button, grants
 * each new permission request and builds every screen that the current one starts. It saves each
 * new screen as a numbered PNG. The loop ends after six seconds with no new dialog, request or
 * screen, which is taken to mean the app is at rest.
 */
package com.garderen.frendy2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garderen.frendy2.Page_Activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import localserver.LocalServer;

/**
 * The README's start command: runs the app in its host, Robolectric, against the local server. It launches
 * StartActivity as the launcher does, taps through the app's permission explanation, answers the system permission
 * dialog as the host would (granted), runs the main looper until the app rests, prints which screen shows, and
 * writes a PNG of each screen it reaches to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The screenshot folder, relative to the working directory.
     */
    private final File dir = new File("target/screens");
    /**
     * Counts the screenshots written so far; it prefixes each file name so the files sort in the
     * order taken.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        LocalServer server = LocalServer.start();
        // The server URL is set before any screen is built, so the app can read it under
        // frendy.server.
        System.setProperty("frendy.server", server.baseUrl());
        dir.mkdirs();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        Activity current = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        System.out.println("Screen: " + current.getClass().getSimpleName());
        shot(current.getWindow().getDecorView(), current.getClass().getSimpleName());
        Dialog answered = null;
        ShadowActivity.PermissionsRequest answeredRequest = null;
        // Reset on every dialog, grant or new screen, so the loop ends only after six quiet
        // seconds.
        long lastChange = System.currentTimeMillis();
        while (System.currentTimeMillis() - lastChange < 6000) {
            // Advances looper time by 100 ms, and the short real sleep lets background threads
            // post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The btn_done view marks the permission explanation, and comparing with answered
            // keeps the same dialog from being tapped twice.
            if (dialog != null && dialog != answered && dialog.isShowing() && dialog.findViewById(R.id.btn_done) != null) {
                shot(dialog.getWindow().getDecorView(), "permission-explanation");
                dialog.findViewById(R.id.btn_done).performClick();
                answered = dialog;
                lastChange = System.currentTimeMillis();
            }
            ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
            // getLastRequestedPermission keeps returning the last request, so comparing it with
            // answeredRequest stops it being granted again on each pass.
            if (request != null && request != answeredRequest) {
                answeredRequest = request;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                // Fills one PERMISSION_GRANTED per requested permission, so the result arrays have
                // matching lengths.
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                System.out.println("System permission dialog answered: granted " + Arrays.toString(request.requestedPermissions));
                lastChange = System.currentTimeMillis();
            }
            // Popping the intent here means each started screen is built only once; implicit
            // intents have no component and are skipped.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(cls, next).setup().get();
                System.out.println("Screen: " + current.getClass().getSimpleName());
                // Gives the new screen half a second of looper time to load before it is drawn.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                shot(current.getWindow().getDecorView(), current.getClass().getSimpleName());
                lastChange = System.currentTimeMillis();
            }
        }
        System.out.println("The app rests on: " + current.getClass().getSimpleName() + "; screens in " + dir.getAbsolutePath());
        server.stop();
    }

    private void shot(View view, String name) throws Exception {
        // A view that was never laid out has width 0, so it is measured and laid out at 480 by 800
        // before drawing.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // For example, the third shot of SignUpActivity is written as 03-SignUpActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
