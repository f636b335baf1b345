/*
 * Drives the app's photo screens end to end under Robolectric with native graphics. Each test
 * signs in a new member and checks both what the screens show and what the local server reports
 * afterwards through its JSON endpoints. Screens are reached as a user would reach them: a view is
 * clicked, the started intent is taken, and open builds the next activity from it, keeping its
 * ActivityController so later steps can recreate, pause or resume it. The camera and gallery are
 * faked: signIn registers a camera resolver and the Gallery provider, and galleryPhoto fills that
 * provider's static file list. The fields me and count and the Gallery and fragment lists are
 * static and shared, so each test calls signIn before anything else.
 */
package com.garderen.frendy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garderen.frendy2.Fragments.Fragment_Photo;
import com.garderen.frendy2.Fragments.Fragment_Post;
import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Activity.MainListViewActivity;
import com.garderen.frendy2.Page_Activity.PhotoCmtActivity;
import com.garderen.frendy2.Page_Activity.PhotoListViewActivity;
import com.garderen.frendy2.Page_Activity.PhotoViewActivity;
import com.garderen.frendy2.Page_MyProfile.MyPhotoListViewActivity;
import com.garderen.frendy2.Page_MyProfile.MyPhotoViewActivity;
import com.garderen.frendy2.Page_MyProfile.MyProfileSettingActivity;
import com.garderen.frendy2.Page_MyProfile.MyProfileViewActivity;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.Page_UploadPhoto.CropActivity;
import com.garderen.frendy2.Page_UploadPhoto.ImageEditActivity;
import com.garderen.frendy2.Page_UploadPhoto.MultiPhotoSelectActivity;
import com.garderen.frendy2.Page_UploadPhoto.UploadPhotoDetailActivity;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.util.GeoDegree;
import com.garderen.frendy2.util.SharedPref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The photo jobs, each from the screen that opens it, as a signed-in member against the local server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest extends AppTestBase {
    /**
     * Solid fill colours for the generated JPEGs; after compression, pixels are only compared with
     * these through near, never exactly.
     */
    static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE;
    private static int count;
    /** The signed-in member's sid. */
    static int me;
    /**
     * Links each activity built by open to its controller, so a test can later drive that same
     * instance's lifecycle, as recreate and pause().resume() do below.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    // ---- 1. profile photo

    @Test
    public void profilePhotoFromTheCameraShowsOnMyProfileAndToOthers() throws Exception {
        MainActivity main = signIn();
        MyProfileViewActivity profile = clickAndOpen(main, R.id.btn_myinfo);
        MyProfileSettingActivity setting = clickAndOpen(profile, R.id.layout_intro);
        ImageEditActivity edit = clickAndOpen(setting, R.id.btn_photo_change);

        click(edit, R.id.btn_photo);
        // The change-photo button must start an ACTION_IMAGE_CAPTURE intent for a result; the test
        // then plays the part of the camera app.
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes its picture where the FileProvider URI points (external_files = external storage)
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Turns the FileProvider URI path into a file under external storage by dropping the
        // "/external_files/" root segment; for example "/external_files/Pictures/a.jpg" becomes
        // Pictures/a.jpg there. The screen then finds the picture where it asked for it.
        write(new File(Environment.getExternalStorageDirectory(), out.getPath().replace("/external_files/", "")),
                jpeg(300, 200, GREEN));
        // RESULT_OK with no data intent, as a camera app answers when EXTRA_OUTPUT was given; the
        // screen has to read the picture from the file written above.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        click(edit, R.id.btn_rotate);
        click(edit, R.id.btn_upload_done);
        // Finishing the edit screen marks the end of the upload, so the stored URL below can be
        // compared with the server's.
        assertTrue(idleUntil(edit::isFinishing));

        String url = SharedPref.getString("profimg");
        assertEquals(url, json("get_profinfo", "MBRSID=" + me).getString("profimg"));
        // Passes the settings screen's result back to the profile screen so the profile can show
        // the new picture.
        returnResult(setting, profile);
        ImageView shown = profile.findViewById(R.id.img);
        // The picture is solid green, so its centre stays green after the rotate; the check polls
        // because the image loads asynchronously.
        assertTrue(idleUntil(() -> near(centre(shown), GREEN)));
    }

    // ---- 2. posting a photo

    @Test
    public void postingAPhotoSendsPlaceAndDateAndShowsInThePhotoLists() throws Exception {
        MainActivity main = signIn();
        // where MainActivity keeps the last known location
        SharedPref.put("lat", "37.56");
        // The three values stand for a location already known to MainActivity. The post's address
        // and country code below must come from these, since the gallery picture carries no place
        // of its own.
        SharedPref.put("lng", "126.97");
        SharedPref.put("address", "Seoul, Seoul, South Korea");
        // The only picture in the fake gallery; its file time is the date the server is expected
        // to store.
        File pic = galleryPhoto(jpeg(400, 300, BLUE));
        MyProfileViewActivity profile = clickAndOpen(main, R.id.btn_myinfo);
        ImageEditActivity edit = clickAndOpen(profile, R.id.btn_upload);
        click(edit, R.id.btn_upload_done);
        assertTrue(idleUntil(edit::isFinishing));

        TextView photos = profile.findViewById(R.id.txt_photo);
        // Counting on the profile is taken as proof that the upload finished and the profile
        // reloaded its photo list.
        assertTrue(idleUntil(() -> photos.getText().toString().equals("Photos (1)")));
        // The post's sid is read from the profile's static photo data so it can be matched against
        // the server's newest post.
        int sid = MyProfileViewActivity.mMyPhotoData.get(0).sid;
        JSONObject post = json("photomst_list", "MBRSID=" + me + "&CURKEY=0&LISTCNT=30").getJSONArray("photo").getJSONObject(0);
        assertEquals(sid, post.getInt("sid"));
        assertEquals("Seoul, Seoul, South Korea", post.getString("addr"));
        assertEquals("KR", post.getString("isocode"));
        // Gallery reports each file's lastModified as datetaken, so the server's take date must be
        // that day in local time, formatted yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(pic.lastModified())), server.takeDateOf(sid));
    }

    // ---- 3. the photo lists

    @Test
    public void friendsPhotoListPagesOnLikesAndOpensAMember() throws Exception {
        signIn();
        int friend = other("Mina");
        // Requests in both directions are set up so that the member counts as a friend of mine for
        // the friends' photo list.
        server.addFriendRequest(me, friend);
        server.addFriendRequest(friend, me);
        // 31 posts, one more than a 30-row page, so the first page holds "day 30" down to "day 1"
        // and only paging brings "day 0".
        for (int i = 0; i < 31; i++) photo(friend, "day " + i);
        PhotoListViewActivity list = open(PhotoListViewActivity.class, listIntent());
        ListView lv = list.findViewById(R.id.listview);

        // pageOn returns the held rows minus row 0, which is not a post; the first page gives 30.
        assertEquals(30, pageOn(lv));
        // Row 1 is the first post, and the newest post is "day 30".
        assertEquals("Mina day 30", text(row(lv, 1), R.id.txt_greeting));
        // Favourite opens the like choices and cute picks one; the row then has to show the new
        // count.
        row(lv, 1).findViewById(R.id.btn_favorite).performClick();
        row(lv, 1).findViewById(R.id.btn_cute).performClick();
        assertTrue(idleUntil(() -> likes(row(lv, 1)).equals("1 likes")));
        // The second page adds the 31st post and rebinds the rows; the like has to survive that
        // rebind.
        assertEquals(31, pageOn(lv)); // the rows are bound again
        assertEquals("1 likes", likes(row(lv, 1)));
        // Tapping the poster's area must open their profile, with a ProfileInfo for that member as
        // the "data" extra.
        row(lv, 1).findViewById(R.id.layout_prof).performClick();
        Intent prof = nextStarted(list);
        assertEquals(PagerProfileActivity.class, classOf(prof));
        assertEquals(friend, ((DataObjects.ProfileInfo) prof.getSerializableExtra("data")).mbrsid);
    }

    @Test
    public void postListLikeCountFollowsTheServer() throws Exception {
        signIn();
        int other = other("Jun");
        // 31 older posts plus "sunset" make 32, so "sunset" is row 1 and the first page still
        // holds 30.
        for (int i = 0; i < 31; i++) photo(other, "walk " + i);
        int newest = photo(other, "sunset");
        MainListViewActivity list = open(MainListViewActivity.class, listIntent());
        ListView lv = list.findViewById(R.id.listview);
        assertEquals(30, pageOn(lv));

        row(lv, 1).findViewById(R.id.btn_favorite).performClick();
        row(lv, 1).findViewById(R.id.btn_good).performClick();
        assertTrue(idleUntil(() -> likes(row(lv, 1)).equals("1 likes")));
        // Checks that the like reached the server and was not just drawn on the row.
        assertEquals(1, json("photomst_info", "MSTSID=" + newest).getInt("likecnt"));
        // Paging rebinds the rows from the data the screen holds, so the shown count must still be
        // 1 afterwards.
        pageOn(lv); // the rows are bound again
        assertEquals("1 likes", likes(row(lv, 1)));
    }

    @Test
    public void thePostAndPhotoListsKeepTheirRowsWhenTheScreenTurns() throws Exception {
        signIn();
        int friend = other("Sora");
        server.addFriendRequest(me, friend);
        server.addFriendRequest(friend, me);
        // One friend post is enough, because pageOn only needs the list to grow once from its
        // unfilled start.
        photo(friend, "rain");
        for (Class<? extends Activity> cls : List.of(MainListViewActivity.class, PhotoListViewActivity.class)) {
            Activity list = open(cls, listIntent());
            int rows = pageOn(list.findViewById(R.id.listview));
            // recreate stands in for a screen turn. The new instance's adapter has to hold the
            // same posts, plus its one extra row, without loading again.
            ListView turned = controllers.get(list).recreate().get().findViewById(R.id.listview);
            // The class name is the failure message, so a failure shows which of the two list
            // screens lost rows.
            assertEquals(cls.getSimpleName(), rows, turned.getAdapter().getCount() - 1);
        }
    }

    // ---- 4. comments

    @Test
    public void photoCommentsWriteReplyAndDeleteOwn() throws Exception {
        signIn();
        int other = other("Jun");
        int sid = photo(other, "lake");
        // The other member's comment is posted straight through the server API, so the screen
        // starts with one comment.
        api("photocmt_reg", "MSTSID=" + sid + "&MBRSID=" + other + "&COMMENT=nice");
        MainListViewActivity list = open(MainListViewActivity.class, listIntent());
        ListView lv = list.findViewById(R.id.listview);
        pageOn(lv);
        // Tapping a post's image is expected to start the comment screen, which open then builds.
        row(lv, 1).findViewById(R.id.img).performClick();
        PhotoCmtActivity cmts = open(list);
        ViewGroup rows = cmts.findViewById(R.id.layout_comments);
        EditText input = cmts.findViewById(R.id.edit_msg);
        assertTrue(idleUntil(() -> rows.getChildCount() == 1));

        input.setText("hello");
        click(cmts, R.id.btn_sendmsg);
        assertTrue(idleUntil(() -> rows.getChildCount() == 2));
        // Reply on the first comment fills the input with "@Jun ", and the text typed next is
        // added after it.
        rows.getChildAt(0).findViewById(R.id.btn_reply).performClick();
        assertEquals("@Jun ", input.getText().toString());
        input.append("thanks");
        click(cmts, R.id.btn_sendmsg);
        assertTrue(idleUntil(() -> rows.getChildCount() == 3));
        // The new row's nick field shows my nick followed by the reply text, here "Tester @Jun
        // thanks".
        assertEquals("Tester @Jun thanks", text(rows.getChildAt(2), R.id.txt_nick));

        // A long press on my own "hello" comment asks to delete it, and confirm presses OK.
        rows.getChildAt(1).performLongClick();
        confirm();
        assertTrue(idleUntil(() -> rows.getChildCount() == 2));
        // The server must keep "nice" and "thanks" in order; the reply is stored as "thanks"
        // without the "@Jun " prefix.
        JSONArray left = json("photocmt_list", "MSTSID=" + sid + "&CURKEY=0&LISTCNT=30").getJSONArray("photocmt");
        assertEquals("nice", left.getJSONObject(0).getString("comment"));
        assertEquals("thanks", left.getJSONObject(1).getString("comment"));
    }

    // ---- 5. one photo

    @Test
    public void photoViewShowsLikesAndCommentsAndReportsAnothersPhoto() throws Exception {
        signIn();
        int other = other("Jun");
        int sid = photo(other, "lake");
        api("photocmt_reg", "MSTSID=" + sid + "&MBRSID=" + other + "&COMMENT=nice");
        // The screen gets the post as the lists hand it over, built from photomst_info by
        // listItem.
        PhotoViewActivity view = open(PhotoViewActivity.class, new Intent().putExtra("data", listItem(sid)));
        ViewGroup rows = view.findViewById(R.id.layout_comments);
        assertEquals("Jun", text(view, R.id.txt_nick));
        assertTrue(idleUntil(() -> rows.getChildCount() == 1));

        click(view, R.id.btn_favorite);
        click(view, R.id.btn_good);
        assertTrue(idleUntil(() -> "1 likes".equals(text(view, R.id.txt_likecnt))));
        assertEquals(1, json("photomst_info", "MSTSID=" + sid).getInt("likecnt"));

        click(view, R.id.btn_report);
        // The report dialog is a support-library AlertDialog, so it is taken from ShadowDialog and
        // not from ShadowAlertDialog.
        android.support.v7.app.AlertDialog report = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        report.findViewById(R.id.report_spam).performClick();
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A toast is the only feedback the report gives, so the test waits for its text.
        assertTrue(idleUntil(() -> "Your report has been sent.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void myPhotoViewShowsItsCommentsAndDeletesIt() throws Exception {
        signIn();
        int sid = photo(me, "my lake");
        int jun = other("Jun");
        // Jun's like and comment are seeded through the API, so the screen opens with one like and
        // one comment.
        api("like_photo", "MBRSID=" + jun + "&PSID=" + sid + "&INTER=0");
        api("photocmt_reg", "MSTSID=" + sid + "&MBRSID=" + jun + "&COMMENT=wow");
        // This screen takes a PhotoCmtMst in "data", filled here from the same photomst_info
        // fields that a caller would pass.
        DataObjects.PhotoCmtMst mst = new DataObjects.PhotoCmtMst();
        JSONObject info = json("photomst_info", "MSTSID=" + sid);
        mst.mstsid = sid;
        mst.mstregdt = info.getString("regdt");
        mst.likecnt = info.getInt("likecnt");
        mst.addr = info.getString("addr");
        mst.title = info.getString("title");
        mst.mstimage = info.getString("imgurl");
        mst.cmtcnt = info.getInt("cmtcnt");
        // This is the Page_Activity class of this name, which is not the Page_MyProfile
        // MyPhotoViewActivity imported above.
        com.garderen.frendy2.Page_Activity.MyPhotoViewActivity view =
                open(com.garderen.frendy2.Page_Activity.MyPhotoViewActivity.class, new Intent().putExtra("data", mst));
        ViewGroup rows = view.findViewById(R.id.layout_comments);
        assertEquals("my lake", text(view, R.id.txt_content));
        assertEquals("1 likes", text(view, R.id.txt_likecnt));
        assertTrue(idleUntil(() -> rows.getChildCount() == 1));

        click(view, R.id.btn_delete);
        // Deleting from this screen asks first, so confirm presses OK before the screen can
        // finish.
        confirm();
        assertTrue(idleUntil(view::isFinishing));
        assertEquals("", json("photomst_info", "MSTSID=" + sid).getString("imgurl"));
    }

    @Test
    public void myProfilePhotoOpensAndIsDeleted() throws Exception {
        MainActivity main = signIn();
        int sid = photo(me, "beach");
        MyProfileViewActivity profile = clickAndOpen(main, R.id.btn_myinfo);
        TextView photos = profile.findViewById(R.id.txt_photo);
        assertTrue(idleUntil(() -> photos.getText().toString().equals("Photos (1)")));
        android.widget.GridView grid = profile.findViewById(R.id.list);
        // The first grid child is not a photo, so the test waits for at least two children and
        // taps child 1.
        assertTrue(idleUntil(() -> grid.getChildCount() > 1));
        MyPhotoViewActivity view = clickAndOpen(grid.getChildAt(1).findViewById(R.id.img), profile);
        // The photo screen gets the post's sid as "photosid".
        assertEquals(sid, view.getIntent().getIntExtra("photosid", 0));

        // This delete has no confirm dialog; the screen finishes once the delete is done.
        click(view, R.id.btn_delete);
        assertTrue(idleUntil(view::isFinishing));
        // Pause and resume make the profile reload; with no photos left, the label drops its count
        // and reads "Photos".
        controllers.get(profile).pause().resume();
        assertTrue(idleUntil(() -> photos.getText().toString().equals("Photos")));
        assertEquals(0, json("mbr_photolist", "MBRSID=" + me + "&CURKEY=0&LISTCNT=40").getInt("photocnt"));
    }

    // ---- 6. my photos, picking, caption

    @Test
    public void myPhotoPagerCountsAndDeletesTheShownOne() throws Exception {
        signIn();
        int first = photo(me, "a");
        photo(me, "b");
        int third = photo(me, "c");
        // Position is zero-based and the counter is one-based: with three photos, position 1 shows
        // "2/3".
        MyPhotoListViewActivity pager = open(MyPhotoListViewActivity.class, new Intent().putExtra("position", 1));
        assertTrue(idleUntil(() -> "2/3".equals(text(pager, R.id.txt_photocnt))));

        click(pager, R.id.btn_delete);
        assertTrue(idleUntil(pager::isFinishing));
        JSONArray left = json("mbr_pagerphotolist", "MBRSID=" + me).getJSONArray("photo");
        assertEquals(2, left.length());
        // The pager list is newest first, so after "b" is deleted, "c" (third) comes before "a"
        // (first).
        assertEquals(third, left.getJSONObject(0).getInt("sid"));
        assertEquals(first, left.getJSONObject(1).getInt("sid"));
    }

    @Test
    public void multiPhotoSelectPicksOneOfSeveralAndCropsIt() throws Exception {
        signIn();
        galleryPhoto(jpeg(300, 200, RED));
        // Gallery lists newest first, so the blue picture comes before the red one in the grid.
        galleryPhoto(jpeg(200, 300, BLUE));
        MultiPhotoSelectActivity select = open(MultiPhotoSelectActivity.class, new Intent());
        android.widget.GridView grid = select.findViewById(R.id.gridview);
        assertTrue(idleUntil(() -> grid.getChildCount() > 2));
        // The first grid row is a header, so pictures start at numColumns. With 3 columns the blue
        // picture is at 3 and the red one at 4.
        int second = grid.getNumColumns() + 1; // under the header row
        // Id 1 is the red picture's _id, because Gallery gives each file its index plus one and
        // red was added first.
        grid.performItemClick(grid.getChildAt(second), second, 1);
        // Rotating the 300 x 200 red picture gives 200 x 300; the crop below has to be square
        // either way.
        click(select, R.id.btn_rotate);

        click(select, R.id.btn_upload_done);
        // Upload done asks before going on; OK leads to the crop screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CropActivity crop = open(select);
        click(crop, R.id.btn_crop_ok);
        // The crop's result is handed back by hand, as Robolectric does not pass results between
        // activities.
        returnResult(crop, select);
        assertTrue(idleUntil(select::isFinishing));
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(select).getResultIntent().getStringExtra("photourl"));
        // The crop is saved square, and the solid red fill makes its centre red whatever part was
        // kept.
        assertEquals(saved.getWidth(), saved.getHeight());
        assertTrue(near(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), RED));
    }

    @Test
    public void uploadDetailSendsTheCaptionWithThePhoto() throws Exception {
        signIn();
        // the crop that ImageEditActivity leaves for this screen
        ImageEditActivity.FILEPATH_TO_UPLOAD = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg"),
                jpeg(100, 100, GREEN)).getPath();
        // The detail screen reads the crop from these two static fields, so both must be set
        // before it opens.
        ImageEditActivity.BITMAP_CROPPED = BitmapFactory.decodeFile(ImageEditActivity.FILEPATH_TO_UPLOAD);
        // The location data is filled from the crop's EXIF here, as the edit screen would have
        // done before opening this screen.
        GeoDegree.createGeoDegree(new ExifInterface(ImageEditActivity.FILEPATH_TO_UPLOAD));
        UploadPhotoDetailActivity detail = open(UploadPhotoDetailActivity.class, new Intent());
        ((EditText) detail.findViewById(R.id.edit_msg)).setText("At the beach");
        click(detail, R.id.btn_upload);

        assertTrue(idleUntil(detail::isFinishing));
        // RESULT_OK tells the screen that started the upload that it went through.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The first post in mbr_photolist is the newest, so it is the one just uploaded.
        JSONObject post = json("mbr_photolist", "MBRSID=" + me + "&CURKEY=0&LISTCNT=40").getJSONArray("photo").getJSONObject(0);
        assertEquals("At the beach", post.getString("title"));
    }

    // ---- helpers

    /** A new member signed in, with camera and storage granted, resting on the main screen. */
    static MainActivity signIn() {
        // The sid is kept in me, and every endpoint query in the tests uses it as the member's
        // MBRSID.
        me = storeSignedInMember("photo" + (++count) + "@example.com", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A resolver for ACTION_IMAGE_CAPTURE lets the app find a camera to launch; without one,
        // the capture intent has no app to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Clearing the list lets each test choose its gallery contents, since the list is static
        // and shared across tests.
        Gallery.files.clear();
        // Registering under "media", the MediaStore authority, sends the app's MediaStore queries
        // to Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // as on a phone, DCIM and the other public folders lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The fragments' static data is cleared so that list screens start unfilled, which is the
        // case listIntent describes.
        Fragment_Photo.mViewDataSet.clear();
        Fragment_Post.mViewDataSet.clear();
        return (MainActivity) startApp();
    }

    /** Another member, near me; returns the sid. */
    static int other(String nick) {
        // Every member made here shares the same password, birth date, country KR and location.
        return server.addMember("photo" + (++count) + "@example.com", "pw", nick, 0, "1990-01-01", "KR", 37.5, 127.0);
    }

    /** Member owner's photo post on the server; returns its sid. */
    static int photo(int owner, String title) {
        // A small blue JPEG is enough for list rows and views that only need some image.
        return server.addPhoto(owner, title, jpeg(60, 60, BLUE));
    }

    /** The list screens' extras for a list that Fragment_Photo / Fragment_Post has not filled yet. */
    private static Intent listIntent() {
        // Position 0 and key 0 with canupdate true ask the list screen to load its first page
        // itself.
        return new Intent().putExtra("position", 0).putExtra("curkey", 0).putExtra("canupdate", true);
    }

    /** Scrolls to the list's end and drags on, as the user asks for more; returns the rows held once more came. */
    private static int pageOn(ListView lv) {
        int before = lv.getCount();
        // Jumps to the last row and waits until it is in view; the drag below has to start at the
        // list's end.
        lv.setSelection(lv.getCount() - 1);
        idleUntil(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        // Drags from the middle upward by 60 px, in three events 10 ms apart, which the list takes
        // as a request for more rows.
        float x = lv.getWidth() / 2f, y = lv.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 60, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y - 60, 0));
        // Fails with "more rows" if the list never grows after the drag.
        assertTrue("more rows", idleUntil(() -> lv.getCount() > before));
        lv.setSelection(0);
        // Goes back to the top so that row(lv, 1) can find the first post among the visible
        // children.
        idleUntil(() -> lv.getFirstVisiblePosition() == 0 && lv.getChildCount() > 1);
        // Row 0 is not a post, so it is left out of the count; 31 held rows report 30.
        return lv.getCount() - 1;
    }

    /** The list row at adapter position p, once shown. */
    private static View row(ListView lv, int p) {
        // ListView children cover only the visible rows, so the adapter position is shifted by the
        // first visible one before lookup.
        assertTrue(idleUntil(() -> lv.getChildAt(p - lv.getFirstVisiblePosition()) != null));
        return lv.getChildAt(p - lv.getFirstVisiblePosition());
    }

    /** A list row's like count as shown, "" when hidden. */
    private static String likes(View row) {
        // A hidden count area returns "", so a like count only compares equal once it is shown.
        return row.findViewById(R.id.layout_likecnt).getVisibility() == View.VISIBLE ? text(row, R.id.txt_likecnt) : "";
    }

    static String text(Activity a, int id) {
        // The search runs from the decor view, so views outside the content area are found as
        // well.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The photo post as the lists hand it to the screens (DataObjects.ListItem), from photomst_info. */
    static DataObjects.ListItem listItem(int sid) throws Exception {
        // Every field the list screens put into ListItem is copied, including the poster's sid,
        // picture and nick.
        JSONObject j = json("photomst_info", "MSTSID=" + sid);
        DataObjects.ListItem item = new DataObjects.ListItem();
        item.sid = j.getInt("sid");
        item.imgurl = j.getString("imgurl");
        item.title = j.getString("title");
        item.pnational = j.getString("pnational");
        item.isocode = j.getString("isocode");
        item.addr = j.getString("addr");
        item.cmtcnt = j.getInt("cmtcnt");
        item.likecnt = j.getInt("likecnt");
        item.regdt = j.getString("regdt");
        item.mProfInfo.mbrsid = j.getInt("mbrsid");
        item.mProfInfo.profimg = j.getString("profimg");
        item.mProfInfo.nick = j.getString("nick");
        return item;
    }

    static void click(Activity a, int id) {
        // performClick returns true only when a click listener ran, so the assert catches a view
        // that ignores clicks.
        assertTrue(a.findViewById(id).performClick());
        idleUntil(() -> true);
    }

    /** Clicks the view and builds the screen that the click started. */
    static <T extends Activity> T clickAndOpen(Activity a, int id) {
        return clickAndOpen(a.findViewById(id), a);
    }

    static <T extends Activity> T clickAndOpen(View v, Activity a) {
        assertTrue(v.performClick());
        return open(a);
    }

    /** Builds the screen that a started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity a) {
        // Waits for a started intent before taking it; getNextStartedActivity also removes it, so
        // a later nextStarted sees the one after it.
        assertTrue("nothing started from " + a.getClass().getSimpleName(), idleUntil(() -> nextStarted(a) != null));
        Intent next = shadowOf(a).getNextStartedActivity();
        return (T) open(classOf(next), next);
    }

    /** Builds a screen from its own intent. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setClass points the intent at the given class. setup then runs the activity through
        // create, start and resume so its views are ready.
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    /** Hands the finished screen's result back to the screen that started it for a result, as the system does. */
    static void returnResult(Activity from, Activity to) {
        // The request intent given is the one the finished screen was started with, so the shadow
        // can match it to its pending request.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idleUntil(() -> true);
    }

    /** Presses OK on the latest alert dialog. */
    private static void confirm() {
        // The dialog may appear only after queued work has run, so the test waits for it before
        // pressing OK.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
    }

    /** A JPEG of w x h in the given colour. */
    static byte[] jpeg(int w, int h, int color) {
        // A solid colour keeps JPEG error small, so near can judge the pixels.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, o);
        return o.toByteArray();
    }

    static File write(File f, byte[] data) throws Exception {
        // Makes any missing folders, such as DCIM/Camera, before the file is written.
        f.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
        return f;
    }

    /** A picture in the phone's camera folder that the gallery lists first. */
    static File galleryPhoto(byte[] jpeg) throws Exception {
        // Names run IMG_0, IMG_1 and so on by the list size, so pictures in one test never
        // overwrite each other.
        File f = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera/IMG_" + Gallery.files.size() + ".jpg"), jpeg);
        Gallery.files.add(f);
        return f;
    }

    /** What the view shows, drawn at its image's size, or null before it shows anything. */
    static Bitmap shown(ImageView v) {
        Drawable d = v.getDrawable();
        // A drawable with no intrinsic size, such as a colour placeholder, counts as nothing shown
        // yet.
        if (d == null || d.getIntrinsicWidth() < 1) return null;
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b;
    }

    /** The colour at the middle of what the view shows; 0 before it shows anything. */
    static int centre(ImageView v) {
        Bitmap b = shown(v);
        // 0 is fully transparent, and near rejects it because its alpha is not above 200.
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** True when colour c is opaque and within JPEG noise of the expected one. */
    static boolean near(int c, int expected) {
        // Each channel may differ by up to 39, and alpha must be over 200; for example 0xFF05F00A
        // is near GREEN.
        return Math.abs(Color.red(c) - Color.red(expected)) < 40 && Math.abs(Color.green(c) - Color.green(expected)) < 40
                && Math.abs(Color.blue(c) - Color.blue(expected)) < 40 && Color.alpha(c) > 200;
    }

    /** A GET to the local server's endpoint, as another member's app would make it. */
    static String api(String endpoint, String query) throws Exception {
        // The path follows the server's /android50/<endpoint>.jsp form, and the query goes in as
        // given.
        try (InputStream in = new URL(server.baseUrl() + "/android50/" + endpoint + ".jsp?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static JSONObject json(String endpoint, String query) throws Exception {
        return new JSONObject(api(endpoint, query));
    }

    /** The phone's image store as MediaStore answers it: the pictures added here, newest first. */
    public static class Gallery extends ContentProvider {
        /**
         * This list is filled by galleryPhoto and cleared by signIn; the provider instance reads
         * the same list.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The same rows come back whatever the URI, projection, selection or sort, so every
            // gallery query sees every added file.
            MatrixCursor c = new MatrixCursor(new String[] {"_data", "_id", "datetaken"});
            // Walks from the last file added to the first, so the newest picture comes first. Its
            // _id is index plus one, and datetaken is the file time.
            for (int i = files.size() - 1; i >= 0; i--)
                c.addRow(new Object[] {files.get(i).getPath(), i + 1, files.get(i).lastModified()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The app reads the gallery only through query, so the other provider methods do
            // nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
