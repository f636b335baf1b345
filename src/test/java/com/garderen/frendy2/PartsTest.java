/*
 * Covers parts that no menu reaches: fragments put into MainActivity with switchContent,
 * activities built from hand-made intents, and helper classes driven directly. Before each test,
 * BaseActivity's static activity references are cleared, a fresh member is signed in, and one
 * other member is seeded whose nick ends with the signed-in id, so its text is unique on screen.
 * Tests start the app through startApp, find views by their exact text with a recursive search,
 * tap the nearest clickable ancestor, and check the intents Robolectric recorded for the
 * application. Server loads are asynchronous and are awaited with idleUntil.
 */
package com.garderen.frendy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garderen.frendy2.FlexibleActivity.FlexibleSpaceActionbarActivity;
import com.garderen.frendy2.Fragments.Fragment_MsgList;
import com.garderen.frendy2.Fragments.Fragment_Nearby;
import com.garderen.frendy2.Fragments.Fragment_Online;
import com.garderen.frendy2.Fragments.Fragment_Photo;
import com.garderen.frendy2.Fragments.Fragment_Search;
import com.garderen.frendy2.Fragments.Fragment_SearchSetting;
import com.garderen.frendy2.MapLayout.HeaderGridViewAdapter;
import com.garderen.frendy2.MapLayout.HeaderListViewAdapter;
import com.garderen.frendy2.MapLayout.LockableListView;
import com.garderen.frendy2.MapLayout.LockableRecyclerView;
import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.Page_Activity.ChatViewActivity;
import com.garderen.frendy2.Page_Activity.CustomerInfoActivity;
import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Activity.MainListViewActivity;
import com.garderen.frendy2.Page_Activity.MsgViewActivity;
import com.garderen.frendy2.Page_Activity.NearByViewActivity;
import com.garderen.frendy2.Page_Activity.PhotoListViewActivity;
import com.garderen.frendy2.Page_Activity.ProfPagerViewActivity;
import com.garderen.frendy2.Page_Activity.SampleMapviewActivity;
import com.garderen.frendy2.Page_Activity.TutorialActivity;
import com.garderen.frendy2.authproviderintergration.FacebookSignIn;
import com.garderen.frendy2.customwidget.CameraController;
import com.garderen.frendy2.model.AppProperties;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.JsonParsingContainer;
import com.garderen.frendy2.model.QuickLstContainer;
import com.garderen.frendy2.model.SentSuccessAction;
import com.garderen.frendy2.thread.Check_EmailUdidThread;
import com.garderen.frendy2.thread.Search_IdThread;
import com.garderen.frendy2.util.DBHelper;
import com.garderen.frendy2.util.SharedPref;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The parts that no menu opens: fragments hosted through switchContent, unopened screens, and helpers. */
public class PartsTest extends AppTestBase {
    /**
     * Server ids of the signed-in member and the seeded other member; nick is the other member's
     * nick.
     */
    private int me, other;
    private String nick;
    private MainActivity main;

    @Before
    public void signIn() {
        // Clearing these statics keeps a MainActivity or current activity from an earlier test
        // from being reached through them.
        BaseActivity.currentActivity = null;
        BaseActivity.staticMainActivity = null;
        me = storeSignedInMember("parts" + System.nanoTime() + "@example.com", "secret1");
        nick = "Mina" + me;
        // The other member is sex 0, born 1990-01-01, country "KR", at 37.5, 127.0, and has no
        // profile photo unless a test adds one.
        other = server.addMember("", "pw", nick, 0, "1990-01-01", "KR", 37.5, 127.0);
    }

    private MainActivity host(Fragment fragment) {
        // startApp's activity is cast to MainActivity, so the app must land on the main screen;
        // the fragment is then put in its content area.
        main = (MainActivity) startApp();
        main.switchContent(fragment);
        return main;
    }

    /** The TextView under root that shows exactly text, or null. */
    private static TextView find(View root, String text) {
        // Depth-first over the view tree; the first TextView in child order whose whole text
        // equals the given text wins, and partial matches do not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    private static TextView waitFor(Activity a, String text) {
        TextView[] t = new TextView[1];
        // A one-element array lets the lambda store the match it finds while polling.
        idleUntil(() -> (t[0] = find(a.getWindow().getDecorView(), text)) != null);
        assertNotNull("shows " + text, t[0]);
        return t[0];
    }

    private static Intent started(Class<?> cls) {
        return started(cls.getName());
    }

    /** The next screen started for this class name or action. */
    private static Intent started(String what) {
        Intent[] found = new Intent[1];
        // Drains every activity start recorded for the application and keeps the last one that
        // matches; starts that do not match are discarded as well.
        idleUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (what.equals(i.getAction()) || i.getComponent() != null && i.getComponent().getClassName().equals(what))
                    found[0] = i;
            return found[0] != null;
        });
        assertNotNull("starts " + what, found[0]);
        return found[0];
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static DataObjects.ProfileInfo profileOf(Intent i) {
        return (DataObjects.ProfileInfo) i.getSerializableExtra("data");
    }

    /** Taps the nearest view around shown that handles taps, as a finger on it does. */
    private static void tap(View shown) {
        // Walks up the parents from the shown view until one has a click listener, since text
        // views inside rows usually do not handle taps themselves.
        View v = shown;
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** Taps the index-th item of a grid with a header row, as the grid reports a tap on it. */
    private static void tapCell(GridViewWithHeaderAndFooter grid, int index) {
        // Header rows take headerCount × numColumns positions ahead of the cells; example: one
        // header and 3 columns put index 0 at position 3.
        int pos = grid.getHeaderViewCount() * grid.getNumColumns() + index;
        // The child index is the position minus the first visible position, as performItemClick
        // expects the view currently shown at that position.
        grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, 0);
    }

    // ---- fragments that MainActivity hosts through switchContent but no menu opens

    @Test
    public void postFeedOpensThePostScreen() {
        // An empty byte array is enough for the photo's content; only its title "Sunset" is
        // awaited.
        server.addPhoto(other, "Sunset", new byte[0]);
        host(null);
        waitFor(main, "Sunset");
        tapCell(main.findViewById(R.id.gridview), 0);
        MainListViewActivity post = open(MainListViewActivity.class, started(MainListViewActivity.class));
        waitFor(post, nick);
    }

    @Test
    public void photoFeedShowsFriendsAndTheirPhotos() {
        // Requests in both directions make the other member a friend, so the friend slots show
        // their nick.
        server.addFriendRequest(other, me);
        server.addFriendRequest(me, other);
        server.addPhoto(other, "Beach", new byte[0]);
        host(new Fragment_Photo());
        tap(waitFor(main, nick));
        assertEquals(other, profileOf(started(ProfPagerViewActivity.class)).mbrsid);
        GridViewWithHeaderAndFooter grid = main.findViewById(R.id.gridview);
        // Waits until the grid holds more than 3 entries before its first photo cell is tapped.
        idleUntil(() -> grid.getAdapter().getCount() > 3);
        tapCell(grid, 0);
        PhotoListViewActivity photos = open(PhotoListViewActivity.class, started(PhotoListViewActivity.class));
        waitFor(photos, nick);
    }

    @Test
    public void photoFeedFriendSlotWithoutFriendsOpensNothing() {
        host(new Fragment_Photo());
        assertTrue(idleUntil(() -> main.findViewById(R.id.btn_frd1) != null));
        main.findViewById(R.id.btn_frd1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no friends, the first friend slot starts nothing on the main activity.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void nearbyListOpensTheProfileCard() {
        host(new Fragment_Nearby());
        // Waits for the list to hold more than one entry, then selects the other member's entry so
        // its row is laid out before searching for its text.
        idleUntil(() -> main.findViewById(R.id.listview) != null && ((ListView) main.findViewById(R.id.listview)).getCount() > 1);
        ListView list = main.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof DataObjects.ProfileInfo
                    && ((DataObjects.ProfileInfo) list.getItemAtPosition(i)).mbrsid == other) list.setSelection(i);
        tap(waitFor(main, nick));
        assertEquals(other, profileOf(started(ProfPagerViewActivity.class)).mbrsid);
    }

    @Test
    public void onlineListOpensTheProfileCard() {
        host(new Fragment_Online());
        tap(waitFor(main, nick));
        assertEquals(other, profileOf(started(ProfPagerViewActivity.class)).mbrsid);
    }

    @Test
    public void searchListOpensTheProfileCard() {
        // A profile photo is set first; the other tests in this group do not set one.
        server.setProfilePhoto(other);
        host(new Fragment_Search());
        tap(waitFor(main, nick));
        assertEquals(other, profileOf(started(ProfPagerViewActivity.class)).mbrsid);
    }

    @Test
    public void msgListRepliesAndOpensTheThread() {
        // sendMsg returns the thread id, which msgLines later uses to read what the reply sent.
        int thread = server.sendMsg(other, me, "Hello there");
        host(new Fragment_MsgList());
        waitFor(main, "Hello there");
        tap(main.findViewById(R.id.btn_reply));
        ((TextView) main.findViewById(R.id.edit_chatmsg)).setText("Hi Mina");
        main.findViewById(R.id.btn_sendmsg).performClick();
        // Polls the server until the thread holds the typed reply.
        assertTrue(idleUntil(() -> server.msgLines(thread).contains("Hi Mina")));
        tap(waitFor(main, "Hello there"));
        MsgViewActivity view = open(MsgViewActivity.class, started(MsgViewActivity.class));
        waitFor(view, "Hi Mina");
    }

    @Test
    public void onlineListDropsTheMemberTheCardClosedOn() {
        host(new Fragment_Online());
        tap(waitFor(main, nick));
        ShadowActivity.IntentForResult card = shadowOf(main).getNextStartedActivityForResult();
        // Returning RESULT_OK from the profile card drops that member from the online list.
        shadowOf(main).receiveResult(card.intent, Activity.RESULT_OK, new Intent());
        assertTrue(idleUntil(() -> find(main.getWindow().getDecorView(), nick) == null));
    }

    @Test
    public void msgListDropsAThreadItLeavesAndSaysWhenEmpty() {
        server.sendMsg(other, me, "Bye now");
        host(new Fragment_MsgList());
        waitFor(main, "Bye now");
        tap(main.findViewById(R.id.btn_del));
        assertTrue(idleUntil(() -> find(main.getWindow().getDecorView(), "Bye now") == null));
        // A new Fragment_MsgList instance loads again from the server and shows the
        // text_nodata_chatlist string for an empty list.
        main.switchContent(new Fragment_MsgList());
        waitFor(main, main.getString(R.string.text_nodata_chatlist));
    }

    // ---- screens that nothing in the app opens, from their own intents

    private static GoogleMap mapOf(Object fragment) {
        GoogleMap[] map = new GoogleMap[1];
        // Handles both the support and the platform map fragments; the map arrives through the
        // getMapAsync callback and is awaited.
        if (fragment instanceof SupportMapFragment) ((SupportMapFragment) fragment).getMapAsync(m -> map[0] = m);
        else ((MapFragment) fragment).getMapAsync(m -> map[0] = m);
        idleUntil(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void nearByViewShowsThePhotoOnTheMapAndAsksItsOwner() {
        startApp();
        int photo = server.addPhoto(other, "Harbour", new byte[0]);
        // The photo item is built by hand and passed as the "data" extra, with coordinates as
        // strings.
        DataObjects.ListItem item = new DataObjects.ListItem();
        item.sid = photo;
        item.imgurl = "";
        item.title = "Harbour";
        item.addr = "Busan, Busan, Korea";
        item.regdt = "2024-05-01 10:00:00";
        item.loclat = "35.1";
        item.loclong = "129.04";
        item.mProfInfo.mbrsid = other;
        item.mProfInfo.nick = nick;
        NearByViewActivity view = open(NearByViewActivity.class, new Intent().putExtra("data", item));
        waitFor(view, "Harbour");
        assertTrue(idleUntil(() -> view.getSupportFragmentManager().findFragmentByTag("map") != null));
        GoogleMap map = mapOf(view.getSupportFragmentManager().findFragmentByTag("map"));
        // The expected LatLng is built from float literals, so the check holds only when the
        // camera target equals those float-precision values.
        assertTrue(idleUntil(() -> new LatLng(35.1f, 129.04f).equals(map.getCameraPosition().target)));
        ((TextView) view.findViewById(R.id.edit_msg)).setText("Is this Busan?");
        view.findViewById(R.id.btn_sendmsg).performClick();
        // Sending from the photo view starts a chat whose last message is the typed text,
        // addressed to the photo's owner.
        DataObjects.ChatInfoItem chat = (DataObjects.ChatInfoItem) started(ChatViewActivity.class).getSerializableExtra("chatinfo");
        assertEquals("Is this Busan?", chat.lastmsg);
        assertEquals(other, chat.mProfInfo.mbrsid);
        view.findViewById(R.id.btn_exit).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void sampleMapShowsMyLocationOrSeoulWhenRefused() {
        // The stored position is where the marker and the camera go once location permission is
        // granted.
        SharedPref.put("lat", "37.5");
        SharedPref.put("lng", "127.0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        SampleMapviewActivity granted = open(SampleMapviewActivity.class, new Intent());
        GoogleMap map = mapOf(granted.getFragmentManager().findFragmentById(R.id.map));
        assertTrue(idleUntil(() -> map.getMarkers().size() == 1));
        assertEquals("현재위치", map.getMarkers().get(0).getTitle());
        assertEquals(new LatLng(37.5, 127.0), map.getCameraPosition().target);
        // A circle with a radius of 1600 metres is drawn around that position.
        assertEquals(1600, map.getCircles().get(0).getRadius(), 0);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        SampleMapviewActivity refused = open(SampleMapviewActivity.class, new Intent());
        GoogleMap seoul = mapOf(refused.getFragmentManager().findFragmentById(R.id.map));
        String[] asked = shadowOf(refused).getLastRequestedPermission().requestedPermissions;
        // Feeding back a denial of both permissions moves the camera to the fixed point 37.56,
        // 126.97 at zoom 15 with no marker.
        refused.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(new LatLng(37.56, 126.97), seoul.getCameraPosition().target);
        assertEquals(15, seoul.getCameraPosition().zoom, 0);
        assertTrue(seoul.getMarkers().isEmpty());
    }

    private static String firstLine(int raw) throws Exception {
        // Reads only the first line of the raw resource, decoded as UTF-8; the shown policy text
        // must start with it.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(raw), "UTF-8"))) {
            return r.readLine();
        }
    }

    @Test
    public void customerInfoShowsThePolicyTextsAndMailsUs() throws Exception {
        startApp();
        CustomerInfoActivity info = open(CustomerInfoActivity.class, new Intent());
        TextView text = info.findViewById(R.id.text_user_policy);
        info.findViewById(R.id.btn_termsofuse).performClick();
        assertTrue(text.getText().toString().startsWith(firstLine(R.raw.termsofservice_en)));
        assertEquals(info.getString(R.string.terms_of_use), ((TextView) info.findViewById(R.id.text_actionbar)).getText().toString());
        // Back from a policy text returns to the list of policies instead of finishing; only the
        // next back finishes.
        info.onBackPressed();
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_policies).getVisibility());
        assertFalse(info.isFinishing());
        info.findViewById(R.id.item_quickchat).performClick();
        // The mail intent is wrapped in a chooser; its subject carries the stored login email.
        Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(SharedPref.getString("loginemail")));
        info.onBackPressed();
        assertTrue(info.isFinishing());

        // With the language set to "ko", the privacy statement comes from the Korean raw text.
        SharedPref.put("language", "ko");
        CustomerInfoActivity ko = open(CustomerInfoActivity.class, new Intent());
        ko.findViewById(R.id.btn_privacy_statement).performClick();
        assertTrue(((TextView) ko.findViewById(R.id.text_user_policy)).getText().toString()
                .startsWith(firstLine(R.raw.privacypolicy_ko)));
    }

    @Test
    public void tutorialEndsOnTheSearchSettings() {
        main = (MainActivity) startApp();
        TutorialActivity tutorial = open(TutorialActivity.class, new Intent());
        ViewPager pager = tutorial.findViewById(R.id.pager_tutorial);
        assertEquals(3, pager.getAdapter().getCount());
        // Back does not close the tutorial; only the search button on its last page does.
        tutorial.onBackPressed();
        assertFalse(tutorial.isFinishing());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        tutorial.findViewById(R.id.btn_search).performClick();
        // That button stores 1 under "tutorial", finishes the tutorial, and leaves
        // Fragment_SearchSetting in the main screen's content frame.
        assertEquals(1, SharedPref.getInt("tutorial", 0));
        assertTrue(tutorial.isFinishing());
        assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_SearchSetting));
    }

    @Test
    @Config(qualifiers = "w320dp-h120dp")
    public void flexibleSpaceShrinksAsItScrolls() {
        FlexibleSpaceActionbarActivity flex = open(FlexibleSpaceActionbarActivity.class, new Intent());
        TextView title = flex.findViewById(R.id.title);
        View space = flex.findViewById(R.id.flexible_space);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(flex.getString(R.string.app_name), title.getText().toString());
        float before = title.getScaleX();
        ((ObservableScrollView) flex.findViewById(R.id.scroll)).scrollTo(0, 100);
        shadowOf(Looper.getMainLooper()).idle();
        // The flexible space moves up by exactly the scrolled amount, while the title shrinks.
        assertEquals(-100, space.getTranslationY(), 0);
        assertTrue(title.getScaleX() < before);
    }

    // ---- the remaining public parts, used as their names and callers say

    /** The system media scanner, which the host runs when a file:// camera target is handed on (Android 11+). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraControllerTakesRotatesAndSendsAPhoto() throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        CameraController camera = open(CameraController.class, new Intent());
        // The first item of the source dialog starts the camera capture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        File out = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {   // the camera app writes its picture there
            // Writes a 640×480 JPEG where the capture intent asked for the output, so the activity
            // has a picture to load.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.view_uploadphoto).getVisibility());
        // The loaded bitmap is 480×360, three quarters of each side; rotating swaps it to 360×480.
        assertEquals(480, AppProperties.BITMAP_TO_UPLOAD.getWidth());
        assertEquals(360, AppProperties.BITMAP_TO_UPLOAD.getHeight());
        camera.findViewById(R.id.btn_rotate).performClick();
        camera.findViewById(R.id.btn_imgsend).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // Sending returns RESULT_OK with the output file's path as "filepath".
        assertEquals(out.getPath(), shadowOf(camera).getResultIntent().getStringExtra("filepath"));
        assertEquals(360, AppProperties.BITMAP_TO_UPLOAD.getWidth());
        assertEquals(480, AppProperties.BITMAP_TO_UPLOAD.getHeight());
    }

    @Test
    public void dbHelperKeepsTheQuickList() {
        // The database file name includes the member id, so each test's database file is separate.
        DBHelper.createInstance(new DBHelper(RuntimeEnvironment.getApplication(), "quick" + me + ".db", null, 1));
        DBHelper db = DBHelper.getInstance();
        db.insert(7, "a.jpg", "hi", 120, "KR", 1, "Mina", 25, "kr.png");
        db.insert(8, "c.jpg", "yo", 300, "JP", 0, "Ken", 31, "jp.png");
        db.update(7, "b.jpg", "hi", 120, "KR", 1, "Mina", 25, "kr.png");
        // getResult joins each row's fields with " : " and ends every row with " ^ "; the update
        // replaced row 7's image in place, and row 7 still comes first.
        assertEquals("7 : b.jpg : hi : 120 : KR : 1 : Mina : 25 : kr.png ^ 8 : c.jpg : yo : 300 : JP : 0 : Ken : 31 : jp.png ^ ",
                db.getResult());
    }

    @Test
    public void mapLayoutAdaptersReportTapsAndLockedViewsRefuseTouches() {
        startApp();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DataObjects.ListItem photo = new DataObjects.ListItem();
        photo.imgurl = "";
        photo.regdt = "2024-05-01 10:00:00";
        photo.likecnt = 3;
        photo.mProfInfo.nick = nick;
        DataObjects.ListItem none = new DataObjects.ListItem();
        // A row flagged isNoData shows the text_nodata_nearlist string instead of a photo.
        none.isNoData = 1;
        List<Integer> taps = new ArrayList<>(), menus = new ArrayList<>();
        HeaderListViewAdapter.ItemClickListener onItem = taps::add;
        HeaderListViewAdapter listAdapter = new HeaderListViewAdapter(host, new ArrayList<>(Arrays.asList(photo, none)), onItem);
        listAdapter.setMenuListner(menus::add);
        LockableRecyclerView list = new LockableRecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(listAdapter);
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        tap(find(list, nick));
        tap(find(list, host.getString(R.string.text_nodata_nearlist)));
        list.findViewById(R.id.btn_grid).performClick();
        // Tapping the photo reports 0, tapping the no-data row reports -2, and the grid button
        // reports menu 1.
        assertEquals(Arrays.asList(0, -2), taps);
        assertEquals(Arrays.asList(1), menus);

        DataObjects.ListItemHorArr row = new DataObjects.ListItemHorArr();
        for (int i = 0; i < 3; i++) row.mPhotoArr[i] = photo;
        HeaderGridViewAdapter.ItemClickListener onCell = taps::add;
        // Each ListItemHorArr holds three photos in a row; taps and menu choices keep adding to
        // the same lists.
        HeaderGridViewAdapter gridAdapter = new HeaderGridViewAdapter(host, new ArrayList<>(Arrays.asList(row, row)), onCell);
        gridAdapter.setMenuListner(menus::add);
        list.setAdapter(gridAdapter);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img2).performClick();
        list.findViewById(R.id.btn_list).performClick();
        // The tap on img2 in the holder at adapter position 3 reports 4, and the list button
        // reports menu 0.
        assertEquals(Arrays.asList(0, -2, 4), taps);
        assertEquals(Arrays.asList(1, 0), menus);

        LockableListView locked = new LockableListView(host);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // With scrolling disabled, both locked views refuse a DOWN event in onTouchEvent and in
        // onInterceptTouchEvent.
        list.setScrollingEnabled(false);
        locked.setScrollingEnabled(false);
        assertFalse(list.onTouchEvent(down) || list.onInterceptTouchEvent(down));
        assertFalse(locked.onTouchEvent(down) || locked.onInterceptTouchEvent(down));
    }

    @Test
    public void quickListAndSentMarksWorkAsNamed() {
        QuickLstContainer.createContainer();
        // QuickChatListData is an inner class, so it is created through the enclosing
        // mQuickChatList instance.
        QuickLstContainer.getContainer().add(new JsonParsingContainer().mQuickChatList.new QuickChatListData());
        assertEquals(1, QuickLstContainer.getContainer().size());
        QuickLstContainer.clearContainer();
        // Clearing drops the container itself, not just its items, so getContainer returns null
        // afterwards.
        assertNull(QuickLstContainer.getContainer());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View favorite = new View(host);
        SentSuccessAction.sentFavoriteSuccess(favorite);
        assertEquals(R.drawable.icon_menu_favorite_action, shadowOf(favorite.getBackground()).getCreatedFromResId());
        RelativeLayout chatBox = new RelativeLayout(host), pinBox = new RelativeLayout(host);
        SentSuccessAction.sentChatMessageSuccess(chatBox, new ImageView(host));
        SentSuccessAction.sentPinSuccess(pinBox, new ImageView(host));
        // GONE is 8, INVISIBLE 4 and VISIBLE 0, so 8 & 8 = 8 while 8 & 4 and 8 & 0 are 0: the AND
        // equals GONE only when both boxes are GONE.
        assertEquals(View.GONE, chatBox.getVisibility() & pinBox.getVisibility());
    }

    /** Runs a worker thread that reports to a main-looper Handler, until it reports what (or 20 s). */
    private static Message awaitMessage(java.util.function.Function<Handler, Thread> start, int what) {
        Message[] got = new Message[1];
        start.apply(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Only messages with the awaited what are kept, copied with Message.obtain because
                // the dispatched message is recycled once handleMessage returns.
                if (m.what == what) got[0] = Message.obtain(m);
            }
        }).start();
        idleUntil(() -> got[0] != null);
        assertNotNull("message " + what, got[0]);
        return got[0];
    }

    @Test
    public void idThreadsFindTheMemberOfThisDevice() {
        MainActivity signedIn = (MainActivity) startApp();
        String email = SharedPref.getString("loginemail");
        // For the signed-in email, arg1 is the member's id; for an unknown email it is 0.
        assertEquals(me, awaitMessage(h -> new Check_EmailUdidThread(h, signedIn, email), 4).arg1);
        assertEquals(0, awaitMessage(h -> new Check_EmailUdidThread(h, signedIn, "nobody@example.com"), 4).arg1);
        JsonParsingContainer found = new JsonParsingContainer();
        awaitMessage(h -> new Search_IdThread(h, signedIn, found), 4);
        // Search_IdThread fills the container's search result with the signed-in email.
        assertEquals(email, found.mSearchResult.strResult);
    }

    @Test
    public void facebookShareGoesNowhereWithoutFacebook() {
        Activity signedIn = startApp();
        Dialog before = ShadowDialog.getLatestDialog();
        new FacebookSignIn(signedIn).FacebookShare();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Without Facebook, sharing starts no activity and opens no new dialog, so the latest
        // dialog is still the one from before.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
