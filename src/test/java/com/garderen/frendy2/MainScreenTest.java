/*
 * Drives the main screen end to end under Robolectric against the inherited local test `server`.
 * Each test seeds members, notices, chats, news, memos or friend requests on the server and signs
 * a member in with storeSignedInMember. It then starts StartActivity as the launcher would and
 * builds MainActivity from the intent that screen starts, so the real start path always runs
 * first. Helpers click views, idle the main looper, wait with idleUntil for lists that load
 * asynchronously, and read the rows back; some tests then call the server's JSP endpoints through
 * api to check what the app changed there. The tests share the static name counter, the signed-in
 * id `me` and the last launched controller, and resetServer clears server state that would leak
 * into later launches.
 */
package com.garderen.frendy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garderen.frendy2.Fragments.Fragment_ChatList;
import com.garderen.frendy2.Fragments.Fragment_Frd;
import com.garderen.frendy2.Fragments.Fragment_NewsList;
import com.garderen.frendy2.Fragments.Fragment_OnlineLbs;
import com.garderen.frendy2.Fragments.Fragment_SearchSetting;
import com.garderen.frendy2.Fragments.Fragment_VisitList;
import com.garderen.frendy2.Page_Activity.ChatViewActivity;
import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Activity.StartActivity;
import com.garderen.frendy2.Page_MyProfile.MyProfileViewActivity;
import com.garderen.frendy2.Page_Pr.PrCenterActivity;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.Page_Shop.ItemShopActivity;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.LocationMonitoringService;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTestBase {
    /**
     * Raised by name on every call, so each generated nick and email differs within a run; the
     * location test also derives its coordinates from it.
     */
    private static int seq;
    /**
     * Server id of the signed-in member, set by open or directly by a test; chats, news, memos and
     * friend requests are addressed to it.
     */
    private int me;
    /** The main screen that launch built last. */
    private static ActivityController<MainActivity> mainScreen;

    @After
    public void resetServer() {
        // Puts the popup notice and the latest-version record back to these values after every
        // test, so a notice or forced update set by one test does not show on the next test's
        // launch.
        server.popNotice(0);
        server.setLatestVersion(null, false, null);
    }

    // ---- shared setup

    private static String name(String base) {
        // Example: name("Lee") when seq was 4 and System.nanoTime() % 100000 is 12345 returns
        // "Lee5n12345"; the base comes first, so tests can still pick rows by startsWith(base).
        return base + (++seq) + "n" + (System.nanoTime() % 100000);
    }

    private static String born(int age) {
        // born(30) gives the ISO date 30 years and 10 days before today, which keeps the birthday
        // clear of today so the member's age comes out as 30 either way.
        return LocalDate.now().minusYears(age).minusDays(10).toString();
    }

    /** A member with a profile photo; sex 0 male, 1 female. */
    private static int member(String nick, int sex, int age, double lat, double lng) {
        // Every seeded member gets a profile photo right after being added, with country "KR" and
        // the given coordinates.
        int sid = server.addMember(null, null, nick, sex, born(age), "KR", lat, lng);
        server.setProfilePhoto(sid);
        return sid;
    }

    /** Signs in a new member (female, Seoul) and opens the main screen from the start. */
    private MainActivity open() {
        // The email is unique per call, so each test signs in a brand-new member with the same
        // password.
        me = storeSignedInMember(name("me") + "@example.com", "secret1");
        return launch();
    }

    /** Launches the start as the launcher does (with push extras TYPE, MSTSID, MBRSID if given) up to the main screen. */
    private static MainActivity launch(int... push) {
        // Push extras are added only when exactly three values are passed, in the order TYPE,
        // MSTSID, MBRSID; any other count launches plainly.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (push.length == 3) launch.putExtra("TYPE", push[0]).putExtra("MSTSID", push[1]).putExtra("MBRSID", push[2]);
        // The phone-state permission is granted before StartActivity is set up, so the start
        // screen finds it already granted and goes on without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // The start screen hands over asynchronously, so this waits for its next started activity
        // and then checks that it is MainActivity.
        assertTrue(idleUntil(() -> nextStarted(start) != null));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the exact intent the start screen produced, so any push
        // extras reach it; the controller is kept in mainScreen so a test can drive its lifecycle
        // later.
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainScreen.get();
        // Waits for the first fragment's view; the result is not asserted, so a slow load shows up
        // in the calling test's own assertions.
        idleUntil(() -> main.mFragment != null && main.mFragment.getView() != null);
        return main;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles the main looper so work posted by the click handler has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity a, Class<?> cls) {
        // Waits until an activity was started, then takes that intent from the shadow and checks
        // its class; the class's simple name is the failure message.
        assertTrue(cls.getSimpleName(), idleUntil(() -> nextStarted(a) != null));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The RecyclerView's rows once it has n; its item views by position. */
    private static List<View> rows(Activity a, int id, int n) {
        RecyclerView rv = a.findViewById(id);
        // Waits until the adapter holds at least n items and at least n views are attached; with n
        // = 0 the wait ends at once.
        assertTrue("rows", idleUntil(() -> rv.getAdapter().getItemCount() >= n && rv.getChildCount() >= n));
        List<View> l = new ArrayList<>();
        // Only positions that currently have a bound view holder are collected, so off-screen
        // items are skipped and the list can be shorter than the item count.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            if (rv.findViewHolderForAdapterPosition(i) != null) l.add(rv.findViewHolderForAdapterPosition(i).itemView);
        return l;
    }

    /** The ListView's rows once it has n. */
    private static List<View> listRows(Activity a, int id, int n) {
        ListView lv = a.findViewById(id);
        // The result holds only the attached children, in screen order, not every adapter item.
        assertTrue("list rows", idleUntil(() -> lv.getChildCount() >= n));
        List<View> l = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) l.add(lv.getChildAt(i));
        return l;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> texts(List<View> rows, int id) {
        List<String> l = new ArrayList<>();
        for (View r : rows) l.add(text(r, id));
        return l;
    }

    /** The nicks on the home grid once the awaited one shows. */
    private static List<String> homeNicks(MainActivity main, String awaited) {
        // The grid reloads asynchronously after a search is saved, so this re-reads the nicks
        // until the awaited one appears; the wait's result is ignored, and callers assert on the
        // returned list.
        idleUntil(() -> texts(rows(main, R.id.recyclerview, 0), R.id.txt_nick).contains(awaited));
        return texts(rows(main, R.id.recyclerview, 0), R.id.txt_nick);
    }

    /** Presses the latest alert dialog's OK. */
    private static void confirm() {
        // Waits until the latest alert dialog exists and is showing, because the dialog opens
        // after the long click's handler runs.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GET on the local server, for checking its state. */
    private static String api(String endpoint, String query) throws Exception {
        // Example: api("get_frdstatus", "MBRSID=5&FRDSID=9") reads server.baseUrl() +
        // "/android50/get_frdstatus.jsp?MBRSID=5&FRDSID=9" and returns the whole body decoded as
        // UTF-8.
        try (InputStream in = new URL(server.baseUrl() + "/android50/" + endpoint + ".jsp?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** In the search settings: gender button, the age slider's top end, then "By distance" with its first scope (5 km). */
    private static void searchFemalesNearUpTo(MainActivity main, int maxAge) {
        click(main, R.id.btn_search);
        assertTrue(main.mFragment instanceof Fragment_SearchSetting);
        click(main, R.id.btn_female);
        // The slider is the first child of the age range container and has no size until layout,
        // so its width is awaited before any touch is computed.
        View bar = ((ViewGroup) main.findViewById(R.id.view_range_age)).getChildAt(0);
        assertTrue(idleUntil(() -> bar.getWidth() > 0));
        // The thumb ends sit 12 dp in from each edge, and the track between them spans ages 17 to
        // 55, that is 38 steps.
        float r = 12 * bar.getResources().getDisplayMetrics().density;
        // Example at density 1 with a 400 px bar and maxAge 40: r = 12 and x = 12 + 23 / 38 × 376
        // ≈ 239.6, the point where age 40 lies on the track.
        float x = r + (maxAge - 17) / 38f * (bar.getWidth() - 2 * r);
        // A DOWN followed by an UP at that x, halfway down the bar, moves the slider's top end
        // there; the label check that follows proves it.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertEquals("17~" + maxAge, ((TextView) main.findViewById(R.id.text_range_age)).getText().toString());
        click(main, R.id.btn_search_country);
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview) != null));
        ListView nations = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview);
        // Picking position 1 in the nation list opens a second dialog with the distance scopes;
        // its first item is then chosen.
        nations.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest alert dialog is now the scope dialog that the nation pick opened, not the
        // nation list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(main, R.id.btn_save);
        assertTrue(main.mFragment instanceof Fragment_OnlineLbs);
    }

    // ---- jobs

    @Test
    public void homeListsMembersPagesAndOpensAProfile() {
        // 31 members is one more than the first page of 30 that the next assertion expects, so
        // scrolling to the last row must fetch a second page.
        for (int i = 0; i < 31; i++) member(name("Lee"), 0, 30, 37.5, 127.0);
        MainActivity main = open();
        assertTrue(main.mFragment instanceof Fragment_OnlineLbs);
        RecyclerView rv = main.findViewById(R.id.recyclerview);
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 30));

        rv.scrollToPosition(29);
        assertTrue("next page", idleUntil(() -> rv.getAdapter().getItemCount() > 30));

        // Scrolls back to the top so a seeded member's tile is bound and can be clicked.
        rv.scrollToPosition(0);
        idleUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        View tile = null;
        for (View row : rows(main, R.id.recyclerview, 1))
            if (tile == null && text(row, R.id.txt_nick).startsWith("Lee")) tile = row;
        tile.findViewById(R.id.layout_item).performClick();
        Intent profile = started(main, PagerProfileActivity.class);
        assertNotNull(profile.getSerializableExtra("data"));
        Activity prof = Robolectric.buildActivity(PagerProfileActivity.class, profile).setup().get();
        ((ViewPager) prof.findViewById(R.id.pager_profile)).setCurrentItem(1);
        assertTrue(idleUntil(() -> prof.findViewById(R.id.text_score) != null));
        assertEquals("the tile's score is the match page's", text(prof.getWindow().getDecorView(), R.id.text_score),
                text(tile, R.id.txt_score));
    }

    @Test
    public void homeOffersTheFreeHeartCheckInWhileHeartsAreFew() {
        MainActivity main = open();
        Dialog offer = null;
        // The free-heart offer is picked out of all shown dialogs by its btn_freepoint button.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.btn_freepoint) != null) offer = d;
        assertNotNull(offer);
        assertEquals("1/10", ((TextView) offer.findViewById(R.id.txt_times)).getText().toString());
        offer.findViewById(R.id.btn_freepoint).performClick();
        // A new member starts with few hearts; taking the offer raises the points to 150 and
        // records one check-in.
        assertTrue(idleUntil(() -> MemberData.getInstance().getPoint() == 150));
        assertEquals(1, MemberData.getInstance().getCheckIn());
        assertEquals(View.VISIBLE, main.mView_Result.getVisibility());

        main.findViewById(R.id.btn_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returning home at 150 hearts must open no second offer; only the dialog already handled
        // may carry btn_freepoint.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertTrue("no offer at 150 hearts", d == offer || d.findViewById(R.id.btn_freepoint) == null);
    }

    @Test
    public void memberDataAsksForTheNoticePopupAndTheUpdateDialog() {
        // The notice and a forced update are set before launch, so both dialogs open while the
        // main screen starts.
        server.popNotice(server.addNotice(0, "Big news", "Read this first"));
        server.setLatestVersion("9.0", true, "Please update");
        MainActivity main = open();
        Dialog pop = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.text_title) != null) pop = d;
        assertNotNull(pop);
        assertEquals("Big news", ((TextView) pop.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Read this first", ((TextView) pop.findViewById(R.id.text_message)).getText().toString());
        AlertDialog update = null;
        // The update dialog is told apart from other alerts by its message text.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && "Please update".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                update = (AlertDialog) d;
        assertNotNull(update);
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts an ACTION_VIEW intent toward the store; the negative button
        // then finishes the activity because the update is marked forced.
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a forced update closes the app", main.isFinishing());
    }

    @Test
    public void pushExtrasHandedOnByTheStartOpenTheChat() {
        int other = member(name("Park"), 0, 30, 37.5, 127.0);
        me = storeSignedInMember(name("push") + "@example.com", "secret1");
        int room = server.sendChat(other, me, "are you there?");
        // TYPE 100 together with the room and sender ids makes the main screen open that chat
        // straight away and switch to the chat list tab.
        MainActivity main = launch(100, room, other);
        DataObjects.ChatInfoItem chat = (DataObjects.ChatInfoItem) started(main, ChatViewActivity.class)
                .getSerializableExtra("chatinfo");
        assertEquals(room, chat.mstsid);
        assertEquals(other, chat.mProfInfo.mbrsid);
        assertTrue(main.mFragment instanceof Fragment_ChatList);
    }

    @Test
    public void menusSwitchTabsAndScreensAndBackLeaves() {
        MainActivity main = open();
        click(main, R.id.btn_search);
        assertTrue(main.mFragment instanceof Fragment_SearchSetting);
        assertEquals(main.getString(R.string.want_search), ((TextView) main.findViewById(R.id.txt_sub_title)).getText());
        click(main, R.id.btn_home);
        click(main, R.id.btn_news);
        assertTrue(main.mFragment instanceof Fragment_NewsList);
        click(main, R.id.btn_favor);
        assertTrue(main.mFragment instanceof Fragment_VisitList);
        click(main, R.id.btn_couple);
        assertTrue(main.mFragment instanceof Fragment_Frd);
        click(main, R.id.btn_sweety);
        assertTrue(main.mFragment instanceof Fragment_ChatList);
        click(main, R.id.btn_myinfo);
        started(main, MyProfileViewActivity.class);
        // Back on any tab other than home returns to home instead of leaving.
        main.onBackPressed();
        assertTrue("Back off home goes home", main.mFragment instanceof Fragment_OnlineLbs);
        idleUntil(() -> main.mFragment.getView() != null);
        click(main, R.id.btn_shop);
        started(main, ItemShopActivity.class);
        click(main, R.id.btn_rptpr);
        started(main, PrCenterActivity.class);
        main.onBackPressed();
        // Back on home finishes only after the exit ad is done, which happens asynchronously, so
        // finishing is polled.
        assertTrue("Back on home leaves once the exit ad is done", idleUntil(main::isFinishing));
    }

    @Test
    public void searchSettingsAreSavedAndTheHomeListFollowsThem() {
        String near = name("Near"), far = name("Far"), old = name("Old"), man = name("Man");
        // The four members differ from near only in distance, age or sex; the search for females
        // up to 40 within the first scope must keep near alone.
        member(near, 1, 30, 37.51, 127.0);
        member(far, 1, 30, 37.7, 127.0);
        member(old, 1, 50, 37.51, 127.0);
        member(man, 0, 30, 37.51, 127.0);
        MainActivity main = open();
        searchFemalesNearUpTo(main, 40);
        List<String> nicks = homeNicks(main, near);
        assertTrue(nicks.contains(near));
        assertFalse(nicks.contains(far) || nicks.contains(old) || nicks.contains(man));

        click(main, R.id.btn_search);
        // Reopening the settings shows the saved age range and the distance scope, so the choices
        // outlived the save.
        assertEquals("17~40", ((TextView) main.findViewById(R.id.text_range_age)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.txt_country)).getText().toString()
                .startsWith(main.getString(R.string.by_distance)));
    }

    @Test
    public void newsListsPushItemsAndOpensTheirTargets() {
        int asker = member(name("Choi"), 0, 30, 37.5, 127.0);
        MainActivity main = open();
        server.addFriendRequest(asker, me);
        // News type 506 carrying 150 coins; together with the friend request this gives two rows,
        // with the coin news first.
        server.addNews(me, 506, 150, 0);
        click(main, R.id.btn_news);
        List<View> rows = listRows(main, R.id.listview_favor, 2);
        assertEquals(String.format(main.getString(R.string.free_coin_news), 150), text(rows.get(0), R.id.txt_nick));
        assertTrue(text(rows.get(1), R.id.txt_nick).contains("Choi"));
        rows.get(0).findViewById(R.id.layout_content).performClick();
        started(main, ItemShopActivity.class);
        // Tapping the friend-request news switches to the friends tab and records the requester in
        // mPushFrdSid.
        rows.get(1).findViewById(R.id.layout_content).performClick();
        idleUntil(() -> main.mFragment instanceof Fragment_Frd);
        assertEquals(asker, main.mPushFrdSid);
    }

    @Test
    public void newsThatArrivesLaterHidesTheNoDataNoteOnPullToRefresh() {
        MainActivity main = open();
        click(main, R.id.btn_news);
        TextView none = main.findViewById(R.id.txt_nodata);
        // With no news, the list shows the text_nodata_chatlist string.
        assertTrue(idleUntil(() -> main.getString(R.string.text_nodata_chatlist).equals(none.getText().toString())));
        server.addNews(me, 506, 150, 0);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefresh);
        // Robolectric does not play the pull gesture, so the layout's private refresh listener is
        // read by reflection and fired directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh(); // a pull
        View row = listRows(main, R.id.listview_favor, 1).get(0);
        assertEquals(String.format(main.getString(R.string.free_coin_news), 150), text(row, R.id.txt_nick));
        assertEquals("rows and no 'No messages yet.'", View.GONE, main.findViewById(R.id.layout_nodata).getVisibility());
    }

    @Test
    public void visitListShowsMemosAndDeletesOne() throws Exception {
        int visitor = member(name("Jung"), 0, 30, 37.5, 127.0);
        MainActivity main = open();
        // The memo is added after launch, so the visit list fetches it when its tab opens.
        server.addVisitMemo(me, visitor, 2, "Nice profile!");
        click(main, R.id.btn_favor);
        List<View> rows = rows(main, R.id.recyclerview, 1);
        assertEquals("Nice profile!", text(rows.get(0), R.id.txt_msg));
        rows.get(0).findViewById(R.id.layout_listitem).performLongClick();
        confirm();
        RecyclerView rv = main.findViewById(R.id.recyclerview);
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 0));
        // The server's visit list no longer holds the memo, so the delete reached the server and
        // not only the adapter.
        assertFalse(api("visitmst_list", "MBRSID=" + me).contains("Nice profile!"));
    }

    @Test
    public void friendsTabAcceptsARequestOpensAChatAndDeletesAFriend() throws Exception {
        int asker = member(name("Han"), 0, 30, 37.5, 127.0), friend = member(name("Oh"), 0, 30, 37.5, 127.0);
        MainActivity main = open();
        // Only the asker remains a pending request; the friend and the signed-in member ask each
        // other, which makes them friends already.
        server.addFriendRequest(asker, me);
        server.addFriendRequest(friend, me);
        server.addFriendRequest(me, friend);
        click(main, R.id.btn_couple);
        List<View> reqs = rows(main, R.id.recyclerview, 1);
        reqs.get(0).findViewById(R.id.btn_accept).performClick();
        assertTrue(idleUntil(() -> ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 0));
        // After accepting, the server reports status 2 for the pair; after the later delete it
        // reports 0.
        assertEquals("{\"result\":2}", api("get_frdstatus", "MBRSID=" + me + "&FRDSID=" + asker));

        ((ViewPager) main.findViewById(R.id.pager_frd)).setCurrentItem(1);
        List<View> frds = listRows(main, R.id.listview_favor, 2);
        // Page 1 of the friends pager lists two friends in an order the test does not fix, so the
        // row is chosen by nick prefix.
        View rowOfFriend = texts(frds, R.id.txt_nick).get(0).startsWith("Oh") ? frds.get(0) : frds.get(1);
        rowOfFriend.findViewById(R.id.layout_listitem).performClick();
        DataObjects.ChatInfoItem chat = (DataObjects.ChatInfoItem) started(main, ChatViewActivity.class)
                .getSerializableExtra("chatinfo");
        assertEquals(friend, chat.mProfInfo.mbrsid);
        rowOfFriend.findViewById(R.id.layout_listitem).performLongClick();
        confirm();
        assertTrue(idleUntil(() -> ((ListView) main.findViewById(R.id.listview_favor)).getCount() == 1));
        assertEquals("{\"result\":0}", api("get_frdstatus", "MBRSID=" + me + "&FRDSID=" + friend));
    }

    @Test
    public void chatListShowsRoomsOpensOneAndLeavesIt() throws Exception {
        int other = member(name("Yoon"), 0, 30, 37.5, 127.0);
        MainActivity main = open();
        int room = server.sendChat(other, me, "see you at six");
        click(main, R.id.btn_sweety);
        View row = listRows(main, R.id.listview, 1).get(0);
        assertEquals("see you at six", text(row, R.id.txt_msg));
        // txt_new is visible because the room's message has not been read yet.
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_new).getVisibility());
        row.findViewById(R.id.layout_chatlistitem).performClick();
        assertEquals(room, ((DataObjects.ChatInfoItem) started(main, ChatViewActivity.class)
                .getSerializableExtra("chatinfo")).mstsid);
        row.findViewById(R.id.layout_chatlistitem).performLongClick();
        confirm();
        // After leaving the only room, the list shows its layout_nosearch note, and the server's
        // chat list no longer has the message.
        assertTrue(idleUntil(() -> main.findViewById(R.id.layout_nosearch).getVisibility() == View.VISIBLE));
        assertFalse(api("chat_list", "MBRSID=" + me).contains("see you at six"));
    }

    @Test
    public void locationFromTheServiceReachesTheServerAndTheDistanceList() throws Exception {
        // Coordinates derived from seq place this run's members away from the members other tests
        // seed around 37.5, 127.0, so only the two seeded here are near.
        double lat = 10 + seq, lng = 20 + seq;
        String n1 = name("One"), n2 = name("Two");
        // n2, 0.03° of latitude north (about 3.3 km), is added before n1, 0.01° north (about 1.1
        // km); both fall inside the 5 km scope, so the final order proves sorting by distance
        // rather than by insertion.
        member(n2, 1, 30, lat + 0.03, lng);
        member(n1, 1, 30, lat + 0.01, lng);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location providers are allowed and GPS is enabled before launch, so the main screen
        // starts LocationMonitoringService.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = open();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationMonitoringService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the service start, so the service is created by hand from the
        // recorded intent.
        Robolectric.buildService(LocationMonitoringService.class, service).create();
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime time are set to now, so the simulated
        // fix is current.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        assertTrue("reaches the server", idleUntil(() -> {
            try {
                // Polls the server until its nearby list for the signed-in member contains n1,
                // which shows the new position was uploaded; a failed request counts as not yet.
                return api("nearby_list", "MBRSID=" + me).contains(n1);
            } catch (Exception e) {
                return false;
            }
        }));
        searchFemalesNearUpTo(main, 40);
        List<String> nicks = homeNicks(main, n2);
        // The nearest member comes first: n1 at about 1.1 km, then n2 at about 3.3 km.
        assertEquals(List.of(n1, n2), nicks.subList(0, 2));
    }

    // ---- rules and error paths

    @Test
    public void aClosedMainScreenTakesNoMoreLocationFixes() {
        open();
        // Runs the main screen through pause, stop and destroy before the broadcast is sent.
        mainScreen.pause().stop().destroy();
        // sendBroadcastSync delivers at once, so if a receiver were still registered it would
        // already have stored "1.5" under "lat".
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(new Intent(
                LocationMonitoringService.ACTION_LOCATION_BROADCAST).putExtra("extra_latitude", "1.5").putExtra("extra_longitude", "2.5"));
        assertNotEquals("1.5", SharedPref.getString("lat"));
    }

    @Test
    public void theNoticePopsUpOnlyUntilConfirmed() {
        server.popNotice(server.addNotice(0, "Once only", "Read me"));
        open();
        Dialog pop = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.btn_ok) != null) pop = d;
        pop.findViewById(R.id.btn_ok).performClick();
        // Clears the recorded dialogs, so the second launch is judged only by the dialogs it opens
        // itself.
        ShadowDialog.reset();
        launch();
        for (Dialog d : ShadowDialog.getShownDialogs()) assertEquals(null, d.findViewById(R.id.btn_ok));
    }

    @Test
    public void aChatPushForARoomThatIsGoneShowsANoticeInstead() {
        me = storeSignedInMember(name("gone") + "@example.com", "secret1");
        // Room 999999 and sender 0 point to no chat, so instead of opening one the screen shows
        // the chat_view_out_message toast.
        MainActivity main = launch(100, 999999, 0);
        assertTrue(idleUntil(() -> main.getString(R.string.chat_view_out_message)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(main.mFragment instanceof Fragment_ChatList);
    }

    @Test
    public void savingWithoutTouchingTheAgeSliderKeepsTheAgeRangeOpenAbove55() {
        String senior = name("Senior");
        // At 60 the member is above the slider's top value of 55, so they appear only if an
        // untouched slider leaves the age range open upward.
        member(senior, 1, 60, 37.5, 127.0);
        MainActivity main = open();
        click(main, R.id.btn_search);
        click(main, R.id.btn_female);
        click(main, R.id.btn_save);
        assertTrue(homeNicks(main, senior).contains(senior));
        click(main, R.id.btn_search);
        // The saved range reads "17~55+", the open top end.
        assertEquals("17~55+", ((TextView) main.findViewById(R.id.text_range_age)).getText().toString());
    }

    @Test
    public void backResetsTheSearchAndTheNextSaveKeepsItReset() {
        String far = name("Away");
        // At 37.9 this member lies outside the 5 km scope that searchFemalesNearUpTo saves.
        member(far, 1, 30, 37.9, 127.0);
        MainActivity main = open();
        searchFemalesNearUpTo(main, 40);
        main.onBackPressed();
        assertTrue(idleUntil(main::isFinishing));
        // After back finished the first screen, a fresh launch that saves with only the gender set
        // shows the far member, so the distance limit was dropped and not restored.
        MainActivity next = launch();
        click(next, R.id.btn_search);
        click(next, R.id.btn_female);
        click(next, R.id.btn_save);
        assertTrue(homeNicks(next, far).contains(far));
    }

    @Test
    public void aMemoReadStaysReadWhenAnotherIsDeleted() {
        int visitor = member(name("Kang"), 0, 30, 37.5, 127.0);
        MainActivity main = open();
        // The list shows newer memos first, so row 0 is "second" and row 1 is "first".
        server.addVisitMemo(me, visitor, 0, "first");
        server.addVisitMemo(me, visitor, 1, "second");
        click(main, R.id.btn_favor);
        List<View> rows = rows(main, R.id.recyclerview, 2);
        // Tapping the blind on row 1 reads "first"; row 0, "second", is then deleted, shifting
        // "first" to position 0.
        rows.get(1).findViewById(R.id.layout_blind).performClick();
        rows.get(0).findViewById(R.id.layout_listitem).performLongClick();
        confirm();
        RecyclerView rv = main.findViewById(R.id.recyclerview);
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 1));
        View left = rows(main, R.id.recyclerview, 1).get(0);
        assertEquals("first", text(left, R.id.txt_msg));
        // The remaining "first" keeps its blind hidden, so the read mark stayed with the memo when
        // positions shifted.
        assertEquals(View.GONE, left.findViewById(R.id.layout_blind).getVisibility());
    }

    @Test
    public void rejectingARequestRemovesItAndAnAcceptedFriendOpensFromTheNews() throws Exception {
        String nam = name("Nam");
        int asker = member(name("Seo"), 0, 30, 37.5, 127.0), other = member(name("Ryu"), 0, 30, 37.5, 127.0);
        int accepter = member(nam, 0, 30, 37.5, 127.0);
        MainActivity main = open();
        server.addFriendRequest(asker, me);
        server.addFriendRequest(other, me);
        // The signed-in member and accepter ask each other, so only asker and other are pending
        // requests, which is why the list holds 2.
        server.addFriendRequest(me, accepter);
        server.addFriendRequest(accepter, me);
        click(main, R.id.btn_couple);
        RecyclerView rv = main.findViewById(R.id.recyclerview);
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 2));
        // Row 0 is the later request, from other: after rejecting it the server reports status 0
        // for other.
        rows(main, R.id.recyclerview, 1).get(0).findViewById(R.id.btn_reject).performClick();
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 1));
        assertEquals("{\"result\":0}", api("get_frdstatus", "MBRSID=" + me + "&FRDSID=" + other));
        rows(main, R.id.recyclerview, 1).get(0).findViewById(R.id.btn_accept).performClick();
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 0));

        click(main, R.id.btn_news);
        // The news row for the accepted friendship opens the friends tab with mPushFrdSid set to
        // accepter, whose nick is then in the friends list.
        listRows(main, R.id.listview_favor, 1).get(0).findViewById(R.id.layout_content).performClick();
        assertTrue(idleUntil(() -> main.mFragment instanceof Fragment_Frd));
        assertEquals(accepter, main.mPushFrdSid);
        assertTrue(texts(listRows(main, R.id.listview_favor, 2), R.id.txt_nick).contains(nam));
    }
}
