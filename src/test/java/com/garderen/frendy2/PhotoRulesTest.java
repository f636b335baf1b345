/*
 * Robolectric tests with native graphics that drive the app's real screens through helpers shared
 * from PhotoJobsTest, such as signIn, clickAndOpen, open and json, against the signed-in member
 * PhotoJobsTest.me. The first three tests read pixels from the crop view and from Glide-loaded
 * pictures to check the square crop, the circle crop and the rounded corners. The others check how
 * screens pass on permission answers, what is refused (an empty crop, likes or reports on one's
 * own photo, blank comments, deleting others' comments, replying to one's own) and, through json,
 * that the server state did not change.
 */
package com.garderen.frendy2;

import static com.garderen.frendy2.PhotoJobsTest.api;
import static com.garderen.frendy2.PhotoJobsTest.click;
import static com.garderen.frendy2.PhotoJobsTest.clickAndOpen;
import static com.garderen.frendy2.PhotoJobsTest.galleryPhoto;
import static com.garderen.frendy2.PhotoJobsTest.json;
import static com.garderen.frendy2.PhotoJobsTest.listItem;
import static com.garderen.frendy2.PhotoJobsTest.near;
import static com.garderen.frendy2.PhotoJobsTest.open;
import static com.garderen.frendy2.PhotoJobsTest.other;
import static com.garderen.frendy2.PhotoJobsTest.photo;
import static com.garderen.frendy2.PhotoJobsTest.shown;
import static com.garderen.frendy2.PhotoJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Activity.PhotoCmtActivity;
import com.garderen.frendy2.Page_Activity.PhotoViewActivity;
import com.garderen.frendy2.Page_MyProfile.MyProfileViewActivity;
import com.garderen.frendy2.Page_UploadPhoto.ImageEditActivity;
import com.garderen.frendy2.util.PermissionRequest;
import com.garderen.frendy2.util.SharedPref;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** The crop and Glide replacements as the app uses them, and the rules the photo jobs rest on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoRulesTest extends AppTestBase {

    // ---- the replacements

    @Test
    public void cropIsSquareAndCutFromTheShownRegion() throws Exception {
        MainActivity main = signIn();
        // With w=300 each band is 100 pixels wide, and the picture is 100 high.
        galleryPhoto(bands(300, 100)); // red | green | blue thirds
        ImageEditActivity edit = clickAndOpen(clickAndOpen(main, R.id.btn_myinfo), R.id.btn_upload);
        ImageCropView crop = edit.findViewById(R.id.img_photo_detail);
        // The crop view loads its bitmap asynchronously, so the drag waits until it has one.
        assertTrue(idleUntil(() -> crop.getViewBitmap() != null));

        // the frame first shows the green middle; a drag to the right by half the frame brings red into its left half
        float y = crop.getHeight() / 2f;
        // Every event shares one down time and is stamped 10 ms after the last, so the view reads
        // them as one continuous drag.
        long t = SystemClock.uptimeMillis();
        // Worked example: a square frame of width W fits the 100-pixel height, so the image is
        // about 3W wide and the frame shows image x from W to 2W (green); dragging W/2 to the
        // right shows W/2 to 3W/2, so red fills the left half and green the right half.
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // This first move stays at the down point, so only the next move carries the half-frame
        // offset.
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100 + crop.getWidth() / 2f, y, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100 + crop.getWidth() / 2f, y, 0));
        // performClick returns true only when the button has a click listener; the click leaves
        // the cut picture in the static ImageEditActivity.BITMAP_CROPPED.
        assertTrue(edit.findViewById(R.id.btn_upload_done).performClick());

        Bitmap cut = ImageEditActivity.BITMAP_CROPPED;
        assertEquals(cut.getWidth(), cut.getHeight());
        // Samples are taken a few pixels in from each edge, and near is used because JPEG
        // compression shifts colours slightly.
        assertTrue(near(cut.getPixel(2, cut.getHeight() / 2), Color.RED));
        assertTrue(near(cut.getPixel(cut.getWidth() - 3, cut.getHeight() / 2), Color.GREEN));
    }

    @Test
    public void circleCropLeavesTheCornersOfMyProfilePictureTransparent() {
        MyProfileViewActivity profile = clickAndOpen(signIn(), R.id.btn_myinfo);
        // The profile picture is the one the circle crop applies to.
        assertCornersTransparent(profile.findViewById(R.id.img));
    }

    @Test
    public void roundedCornersLeaveTheCornersOfHomeListPicturesTransparent() {
        other("Near"); // seen last, so first on the home list
        // The preference store is created before put writes to it, and before signIn, so the home
        // list picks up the setting.
        SharedPref.createSharedPref(RuntimeEnvironment.getApplication());
        SharedPref.put("setphoto", 0); // the search setting "members without a photo too"
        MainActivity main = signIn();
        RecyclerView home = main.findViewById(R.id.recyclerview);
        assertTrue(idleUntil(() -> home.getChildCount() > 0));
        assertCornersTransparent(home.getChildAt(0).findViewById(R.id.img_photo));
    }

    // ---- rules and error paths

    /** A first photo pick asks the host for the camera and storage; each screen hands the answer on and goes on. */
    @Test
    public void screensHandTheSystemsPermissionAnswerOnAndGoOn() throws Exception {
        MainActivity main = signIn();
        int other = other("Ari");
        int sid = photo(other, "sea");
        Activity setting = clickAndOpen(clickAndOpen(main, R.id.btn_myinfo), R.id.layout_intro);
        Activity view = open(PhotoViewActivity.class, new Intent().putExtra("data", listItem(sid)));
        Activity[] screens = {setting, view};
        int[] buttons = {R.id.btn_photo_change, R.id.btn_uploadphoto};
        for (int i = 0; i < screens.length; i++) {
            Application app = RuntimeEnvironment.getApplication();
            // All three are denied on every pass because the previous pass granted them.
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            click(screens[i], buttons[i]);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick(); // the app's own explanation
            ShadowActivity.PermissionsRequest asked = shadowOf(screens[i]).getLastRequestedPermission();
            // Camera, read storage and write storage are all asked for in a single request.
            assertEquals(3, asked.requestedPermissions.length);
            // Robolectric records the system's permission request as a started activity; removing
            // it here lets the next line check that nothing else was started before the answer.
            shadowOf(screens[i]).getNextStartedActivity(); // the system's permission dialog
            assertNull(shadowOf(screens[i]).peekNextStartedActivity());
            // The grant is set in the shadow before the callback so that later permission checks
            // on the screen agree with the answer.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // Robolectric does not answer the request itself, so the result is delivered by hand
            // with the same request code.
            screens[i].onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertEquals(ImageEditActivity.class.getName(),
                    shadowOf(screens[i]).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theCameraIsNotStartedWhenOnlyTheCameraIsAllowed() {
        ImageEditActivity edit = clickAndOpen(clickAndOpen(signIn(), R.id.btn_myinfo), R.id.btn_upload);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(edit, R.id.btn_photo);
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        shadowOf(edit).getNextStartedActivity(); // the system's permission dialog
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Answers follow the order the screen actually requested, with only CAMERA granted, so the
        // test does not depend on that order.
        int[] answer = new int[asked.requestedPermissions.length];
        for (int i = 0; i < answer.length; i++)
            answer[i] = Manifest.permission.CAMERA.equals(asked.requestedPermissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answer);
        // With storage still denied, no camera activity may start, and a toast reports the failure
        // instead.
        assertNull("no camera", shadowOf(edit).getNextStartedActivity());
        assertEquals("Failed to get User permission!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAScreenToAskOnAMissingPermissionIsNotGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // It starts as true, so the assertion only passes if the callback actually ran and passed
        // false.
        boolean[] granted = {true};
        // It is built on the Application, not on an activity, so there is no screen to show a
        // request on.
        new PermissionRequest(app).getPermission(Manifest.permission.CAMERA, isGranted -> granted[0] = isGranted);
        assertFalse(granted[0]);
    }

    @Test
    public void aCropWithoutAPictureIsRefused() throws Exception {
        MainActivity main = signIn(); // the gallery is empty and the camera unused
        ImageEditActivity edit = clickAndOpen(clickAndOpen(main, R.id.btn_myinfo), R.id.btn_upload);
        click(edit, R.id.btn_upload_done);

        // With no picture in the view, the done click shows a toast and leaves the screen open.
        assertEquals(string(R.string.fail_to_crop), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // A photo count of 0 on the first page, key 0 with 40 per page, shows that nothing was
        // uploaded.
        assertEquals(0, json("mbr_photolist", "MBRSID=" + PhotoJobsTest.me + "&CURKEY=0&LISTCNT=40").getInt("photocnt"));
    }

    @Test
    public void myOwnPhotoCanNeitherBeLikedNorReported() throws Exception {
        signIn();
        int sid = photo(PhotoJobsTest.me, "mine");
        PhotoViewActivity view = open(PhotoViewActivity.class, new Intent().putExtra("data", listItem(sid)));
        // Both buttons are clicked before the check, so the toast being checked is the one from
        // the like button.
        click(view, R.id.btn_favorite);
        click(view, R.id.btn_good);
        assertEquals(string(R.string.menu_not_available), ShadowToast.getTextOfLatestToast());
        // Resetting the toasts keeps the report check from passing on the earlier toast.
        ShadowToast.reset();

        click(view, R.id.btn_report);
        assertEquals(string(R.string.menu_not_available), ShadowToast.getTextOfLatestToast());
        // No AlertDialog may open, so there is no report form to fill in.
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        // A like count of 0 shows that neither click reached the server.
        assertEquals(0, json("photomst_info", "MSTSID=" + sid).getInt("likecnt"));
    }

    @Test
    public void commentsNeedTextAndOnlyOwnAreDeletedAndOthersRepliedTo() throws Exception {
        signIn();
        int jun = other("Jun");
        int sid = photo(jun, "lake");
        api("photocmt_reg", "MSTSID=" + sid + "&MBRSID=" + jun + "&COMMENT=nice");
        api("photocmt_reg", "MSTSID=" + sid + "&MBRSID=" + PhotoJobsTest.me + "&COMMENT=mine");
        PhotoCmtActivity cmts = open(PhotoCmtActivity.class, new Intent().putExtra("data", listItem(sid)));
        ViewGroup rows = cmts.findViewById(R.id.layout_comments);
        // The rows are in posting order: row 0 is Jun's comment and row 1 is the member's own.
        assertTrue(idleUntil(() -> rows.getChildCount() == 2));

        ((EditText) cmts.findViewById(R.id.edit_msg)).setText("  ");
        click(cmts, R.id.btn_sendmsg);
        assertEquals(string(R.string.choice2_list_message_hint), ShadowToast.getTextOfLatestToast());
        rows.getChildAt(0).performLongClick();
        // A long click on another member's comment is refused rather than offering a delete.
        assertEquals(string(R.string.can_del_mine), ShadowToast.getTextOfLatestToast());
        rows.getChildAt(1).findViewById(R.id.btn_reply).performClick();
        assertEquals(string(R.string.cannot_write_reply), ShadowToast.getTextOfLatestToast());
        // A count of 2 shows that the blank comment was not posted and nothing was deleted.
        assertEquals(2, json("photomst_info", "MSTSID=" + sid).getInt("cmtcnt"));
    }

    // ---- helpers

    /** Waits for the view's Glide picture, then checks it is opaque in the middle and clear in the corners. */
    private static void assertCornersTransparent(ImageView v) {
        // Glide sets the picture asynchronously, so the helper waits until the view shows a
        // bitmap.
        assertTrue(idleUntil(() -> shown(v) != null));
        Bitmap b = shown(v);
        // The middle pixel must be fully opaque and each of the four corners fully clear.
        assertEquals(255, Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
        for (int[] c : new int[][] {{0, 0}, {b.getWidth() - 1, 0}, {0, b.getHeight() - 1}, {b.getWidth() - 1, b.getHeight() - 1}})
            assertEquals(0, Color.alpha(b.getPixel(c[0], c[1])));
    }

    /** A JPEG in three upright bands: red, green, blue. */
    private static byte[] bands(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++) b.setPixel(x, y, x < w / 3 ? Color.RED : x < 2 * w / 3 ? Color.GREEN : Color.BLUE);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Quality 95 keeps the band colours close enough for near to match them.
        b.compress(Bitmap.CompressFormat.JPEG, 95, o);
        return o.toByteArray();
    }

    private static String string(int id) {
        // Resolves a string resource from the test application so assertions compare against the
        // app's own text.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
