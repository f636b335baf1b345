/*
 * Robolectric tests that drive the profile, settings, notice, PR and shop screens the way a user
 * would, then check both the screens and the test server. Each test signs in a fresh member
 * through signIn, which also sets the shared email and me fields. From there it clicks views. tap
 * and opened wait until the click has recorded an activity start, then build and set up that
 * activity from the recorded intent. Because work runs asynchronously, checks poll with idleUntil.
 * Server state is read back over HTTP with api, which parses each JSON reply, so signIn must run
 * before member or any query that uses me.
 */
package com.garderen.frendy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Activity.NoticeViewActivity;
import com.garderen.frendy2.Page_Activity.StartActivity;
import com.garderen.frendy2.Page_Pr.Fragment_RptPr;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.Page_Shop.Fragment_FruShop;
import com.garderen.frendy2.Page_Shop.Fragment_SubShop;
import com.garderen.frendy2.Page_Shop.ItemShopActivity;
import com.garderen.frendy2.model.DataObjects.ProfileInfo;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.SharedPref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import billing.BillingForTests;

/** My profile, settings, notices, PR and the shop, from the screens that open them. */
public class SettingsShopTest extends AppTestBase {
    private static int seq;
    /**
     * The sid that storeSignedInMember returns for the signed-in member; it is only valid after
     * signIn.
     */
    private int me;
    private String email;

    /** Signs in a new member ("Tester", a woman from KR) with these points; returns the main screen. */
    private Activity signIn(int points) {
        email = "set" + (++seq) + "@example.com";
        me = storeSignedInMember(email, "secret1");
        // The points are set before startApp, so the app sees this balance when it first loads the
        // member.
        server.setPoint(me, points);
        return startApp();
    }

    /**
     * Sends a GET to the server's "/android50/" path, reads the whole body as UTF-8 and parses it
     * as one JSON object; try-with-resources closes the stream even when parsing throws.
     */
    private static JSONObject api(String query) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "/android50/" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * URL_SAFE swaps + and / for - and _, so the value can sit in a query string unescaped.
     * NO_WRAP keeps it on one line, and the trailing = padding stays because NO_PADDING is not
     * set.
     */
    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** The server's sign-in reply for me with this password (my stored data; mbrsid -1 for a wrong password). */
    private JSONObject member(String password) throws Exception {
        // Needs signIn first; otherwise email is null and getBytes in b64 throws a
        // NullPointerException.
        return api("check_mbr.jsp?EMAIL=" + b64(email) + "&PASS=" + b64(password));
    }

    /** Another member with a PR of one day running; returns his sid. */
    private static int otherWithPr(String nick) throws Exception {
        // The lower-cased nick becomes the email, so callers add seq to the nick to keep the
        // address unique on the server.
        int sid = server.addMember(nick.toLowerCase() + "@example.com", "pw", nick, 0, "1990-03-10", "US", 37.6, 127.1);
        api("reg_mbrpr.jsp?MBRSID=" + sid + "&DAY=1");
        return sid;
    }

    /** Clicks the view and opens the screen that the click starts. */
    private static Activity tap(Activity from, int id) {
        // The click handler runs at once, but the activity start it triggers may come later, so
        // opened waits for it.
        from.findViewById(id).performClick();
        return opened(from);
    }

    /**
     * getNextStartedActivity removes the recorded intent, so each call takes a different start;
     * setup runs the new activity through create, start and resume.
     */
    private static Activity opened(Activity from) {
        assertTrue(idleUntil(() -> nextStarted(from) != null));
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(i), i).setup().get();
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void giveBack(Activity to, Activity done) {
        // Waits for finish() before reading the result code and intent, because they are only
        // final then. receiveResult then calls onActivityResult of to for the request that started
        // done.
        assertTrue(idleUntil(done::isFinishing));
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /**
     * A ClassCastException here means the id is not a TextView; a NullPointerException means the
     * view has no such id.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Returns false on timeout instead of failing, so callers assert. Only the latest toast
     * counts, so a newer toast with other text hides an earlier match.
     */
    private static boolean toastIs(Activity a, int res) {
        return idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && a.getString(res).equals(ShadowToast.getTextOfLatestToast().toString()));
    }

    /**
     * Returns the newest alert only once it is showing, since dialogs from clicks can appear after
     * the click returns.
     */
    private static AlertDialog alert() {
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the edit box of the newest dialog and presses OK. */
    private static void answer(String text) {
        // The edit box is taken to be the first child of the dialog's view.
        AlertDialog d = alert();
        ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The row of the list whose text view id shows text, or -1. */
    private static int row(ListView lv, int id, String text) {
        // Each row is built afresh with getView(i, null, lv), so no recycled views are needed. A
        // null adapter or an empty list gives -1.
        ListAdapter a = lv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (text.equals(text(a.getView(i, null, lv), id))) return i;
        return -1;
    }

    private static View rowView(ListView lv, int id, String text) {
        assertTrue(idleUntil(() -> row(lv, id, text) >= 0));
        // row is called again after the wait, and the matching row view is rebuilt rather than
        // reused from the poll.
        return lv.getAdapter().getView(row(lv, id, text), null, lv);
    }

    private static void clickRow(ListView lv, int id, String text) {
        View view = rowView(lv, id, text);
        // The position is passed both as position and as item id, which matches an adapter whose
        // ids are the positions.
        int pos = row(lv, id, text);
        lv.performItemClick(view, pos, pos);
    }

    /** The shown item of a RecyclerView whose text view id shows text. */
    private static View item(RecyclerView rv, int id, String text) {
        // A one-slot array lets the lambda store the match, since a lambda can only capture
        // effectively final locals.
        View[] found = new View[1];
        assertTrue(idleUntil(() -> {
            // Only laid-out children are searched, so items scrolled out of the RecyclerView are
            // never found. If several match, the last one wins.
            for (int i = 0; i < rv.getChildCount(); i++)
                if (text.equals(text(rv.getChildAt(i), id))) found[0] = rv.getChildAt(i);
            return found[0] != null;
        }));
        return found[0];
    }

    /**
     * The cast holds because only instances of c get through the isInstance filter.
     */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F fragment(FragmentActivity a, Class<F> c) {
        // Waits for a fragment of class c to be attached, since the pager adds its fragments after
        // setup; the first such fragment is returned.
        assertTrue(idleUntil(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(c::isInstance)));
        return (F) a.getSupportFragmentManager().getFragments().stream().filter(c::isInstance).findFirst().get();
    }

    /** Main screen -> my profile -> settings (Fragment_Settings). */
    private Activity settings() {
        // Signs in with no points, then opens my profile and then settings from it.
        return tap(tap(signIn(0), R.id.btn_myinfo), R.id.btn_setting);
    }

    // ---- 1. my profile

    @Test
    public void myProfileEditIsStoredAndShownAgain() throws Exception {
        // "Tester" and the 1995 birth year come from the member data that storeSignedInMember
        // stores.
        Activity prof = tap(signIn(0), R.id.btn_myinfo);
        assertEquals("Tester", text(prof, R.id.title));
        assertEquals("Born in 1995", text(prof, R.id.txt_birth));
        Activity edit = tap(prof, R.id.layout_intro);
        ((EditText) edit.findViewById(R.id.edit_nick)).setText("Neo");
        ((EditText) edit.findViewById(R.id.edit_bio)).setText("Hello there");
        edit.findViewById(R.id.btn_done).performClick();
        // The result must reach the profile screen before its title and intro show the new values
        // checked below.
        giveBack(prof, edit);
        JSONObject p = api("get_profinfo.jsp?MBRSID=" + me);
        assertEquals("Neo", p.getString("nick"));
        assertEquals("Hello there", p.getString("greeting"));
        assertEquals("Neo", text(prof, R.id.title));
        assertEquals("Hello there", text(prof, R.id.txt_intro));
    }

    @Test
    public void profileEditNeedsANickAndABio() throws Exception {
        // The nickname area also opens the edit screen, not just the intro area.
        Activity edit = tap(tap(signIn(0), R.id.btn_myinfo), R.id.layout_titlenationality);
        ((EditText) edit.findViewById(R.id.edit_nick)).setText(" ");
        edit.findViewById(R.id.btn_done).performClick();
        assertTrue(toastIs(edit, R.string.please_set_nickname));
        ((EditText) edit.findViewById(R.id.edit_nick)).setText("Neo");
        ((EditText) edit.findViewById(R.id.edit_bio)).setText("");
        edit.findViewById(R.id.btn_done).performClick();
        assertTrue(toastIs(edit, R.string.input_bio));
        // After both rejections the edit screen stays open and the server still holds the old nick
        // "Tester".
        assertFalse(edit.isFinishing());
        assertEquals("Tester", api("get_profinfo.jsp?MBRSID=" + me).getString("nick"));
    }

    // ---- 2. settings

    @Test
    public void pushSwitchIsStoredByTheServer() throws Exception {
        Activity set = settings();
        // The first click turns chat push on: the local preference and the server both become "C".
        // The second click clears both to "".
        set.findViewById(R.id.img_switch_chat).performClick();
        assertTrue(idleUntil(() -> "C".equals(SharedPref.getString("push"))));
        assertEquals("C", member("secret1").getString("push"));
        set.findViewById(R.id.img_switch_chat).performClick();
        assertTrue(idleUntil(() -> "".equals(SharedPref.getString("push"))));
        assertEquals("", member("secret1").getString("push"));
    }

    @Test
    public void languageIsStoredAndTheAppRestarts() throws Exception {
        Activity set = settings();
        set.findViewById(R.id.btn_lang).performClick();
        // Item 1 of the language list is the one the server then records as "en".
        shadowOf(alert()).clickOnItem(1);
        // Changing the language restarts the app at StartActivity.
        assertTrue(idleUntil(() -> nextStarted(set) != null));
        assertEquals(StartActivity.class.getName(), nextStarted(set).getComponent().getClassName());
        assertEquals("en", member("secret1").getString("language"));
    }

    @Test
    public void versionIsShown() {
        Activity set = settings();
        set.findViewById(R.id.btn_version).performClick();
        // With no newer version set on the server, the message ends with the no-update text.
        assertTrue(shadowOf(alert()).getMessage().toString().endsWith(set.getString(R.string.no_need_update)));
    }

    @Test
    public void aNewerVersionWithATwoDigitPartIsOffered() {
        Context app = RuntimeEnvironment.getApplication();
        // The installed version is set to 1.9 and the server's latest to 1.10. Compared by
        // dot-separated number, 10 beats 9 and the update is offered; as plain strings, "1.9"
        // would sort after "1.10".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        server.setLatestVersion("1.10", false, null);
        try {
            Activity set = settings();
            set.findViewById(R.id.btn_version).performClick();
            assertEquals("Ver. 1.9" + set.getString(R.string.need_update), shadowOf(alert()).getMessage().toString());
        } finally {
            // Reset in finally so later tests see no newer version even if an assertion here
            // fails.
            server.setLatestVersion(null, false, null);
        }
    }

    @Test
    public void signOutForgetsTheLoginAndRestarts() {
        Activity set = settings();
        assertEquals(View.VISIBLE, set.findViewById(R.id.btn_logout).getVisibility());
        set.findViewById(R.id.btn_logout).performClick();
        // The positive button confirms sign-out; afterwards the stored login email is "".
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> nextStarted(set) != null));
        assertEquals(StartActivity.class.getName(), nextStarted(set).getComponent().getClassName());
        assertEquals("", MemberData.getInstance().getLoginEmail());
    }

    @Test
    public void passwordChangeIsStoredAndSignsInNextTime() throws Exception {
        // The account screen shows the signed-in email.
        Activity acc = tap(settings(), R.id.btn_myaccount);
        assertEquals(email, text(acc, R.id.text_email));
        acc.findViewById(R.id.btn_reset_pass).performClick();
        // The first dialog takes the new password, the second its repeat.
        answer("newpass7");
        answer("newpass7");
        assertTrue(toastIs(acc, R.string.changed_success));
        // The server now accepts the new password for the same sid. startApp reaching MainActivity
        // shows that the stored login was updated as well.
        assertEquals(me, member("newpass7").getInt("mbrsid"));
        assertEquals(MainActivity.class, startApp().getClass());
    }

    @Test
    public void passwordChangeNeedsTheSameTwice() throws Exception {
        Activity acc = tap(settings(), R.id.btn_myaccount);
        acc.findViewById(R.id.btn_reset_pass).performClick();
        answer("newpass7");
        answer("newpass8");
        assertTrue(toastIs(acc, R.string.not_same_pass));
        // The mismatch changes nothing: the old password still signs in.
        assertEquals(me, member("secret1").getInt("mbrsid"));
    }

    @Test
    public void leavingTheServiceRemovesMeAndRestarts() {
        Activity acc = tap(settings(), R.id.btn_myaccount);
        acc.findViewById(R.id.btn_secede).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> nextStarted(acc) != null));
        assertEquals(StartActivity.class.getName(), nextStarted(acc).getComponent().getClassName());
        // sidOf gives 0 once the email is no longer on the server.
        assertEquals(0, server.sidOf(email));
    }

    @Test
    public void blockedListShowsMyBlocksAndUnblocks() throws Exception {
        Activity set = settings();
        // The block is made directly on the server before the list opens, so the list shows it
        // when it loads.
        int bad = server.addMember("", "", "Blocky", 0, "1990-01-01", "US", 0, 0);
        api("reg_rejectfrd.jsp?MBRSID=" + me + "&FRDSID=" + bad);
        Activity list = tap(set, R.id.btn_blockedlist);
        ListView lv = list.findViewById(R.id.listview);
        // Releasing the only blocked member empties the list, so the no-data layout appears.
        rowView(lv, R.id.txt_nick, "Blocky").findViewById(R.id.btn_release).performClick();
        assertTrue(idleUntil(() -> list.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE));
        // The first page of the server's block list is now empty as well.
        assertEquals(0, api("rejectfrd_list.jsp?MBRSID=" + me + "&CURKEY=0&LISTCNT=15").getJSONArray("profile").length());
    }

    @Test
    public void noticesPrivacyAndTermsOpenFromSettings() {
        server.addNotice(0, "Maintenance", "The service stops at 3 am.");
        Activity set = settings();
        Activity notices = tap(set, R.id.btn_notice);
        // The notice list opens each notice in a separate activity, taken here with opened.
        clickRow(notices.findViewById(R.id.listview), R.id.txt_title, "Maintenance");
        Activity one = opened(notices);
        assertEquals("The service stops at 3 am.", text(one, R.id.txt_content));
        // tap reuses set, and each tap takes the next start that settings records.
        assertFalse(text(tap(set, R.id.btn_privacypolicy), R.id.txt_privacy).isEmpty());
        assertFalse(text(tap(set, R.id.btn_termsofuse), R.id.txt_terms).isEmpty());
    }

    // ---- 3. notices

    @Test
    public void noticeListOpensACommonAndAnUpdateNotice() {
        server.addNotice(0, "Welcome", "Be kind.");
        server.addNotice(1, "Version 2", "Update for new features.");
        MainActivity main = (MainActivity) signIn(0);
        // A push action, not a click, opens the notice screen here.
        main.onPushAction(900, 0, 0);
        NoticeViewActivity notice = (NoticeViewActivity) opened(main);
        ListView lv = notice.findViewById(R.id.listview);
        clickRow(lv, R.id.txt_title, "Welcome");
        // The notice opens inside the same activity, so the wait is for its content view to
        // appear.
        assertTrue(idleUntil(() -> notice.findViewById(R.id.txt_content) != null));
        assertEquals("Be kind.", text(notice, R.id.txt_content));
        assertEquals("Welcome", text(notice, R.id.txt_title));
        // Back returns to the list, so the list view is looked up again before the next click.
        notice.onBackPressed();
        clickRow(notice.findViewById(R.id.listview), R.id.txt_title, "Version 2");
        // Only the second notice shows a "later" button, which finishes the screen.
        assertTrue(idleUntil(() -> notice.findViewById(R.id.btn_later) != null));
        assertEquals("Update for new features.", text(notice, R.id.txt_content));
        notice.findViewById(R.id.btn_later).performClick();
        assertTrue(notice.isFinishing());
    }

    // ---- 4. PR

    @Test
    public void prListShowsOthersAdsAndCountsAClick() throws Exception {
        // seq still holds the previous sign-in's number here, because signIn increments it later.
        String nick = "Prya" + seq;
        int other = otherWithPr(nick);
        Activity prof = prProfile(signIn(0), nick);
        assertEquals(PagerProfileActivity.class, prof.getClass());
        // The profile screen gets the PR owner's ProfileInfo in the "data" extra.
        assertEquals(other, ((ProfileInfo) prof.getIntent().getSerializableExtra("data")).mbrsid);
        // Opening the PR profile raises its click count to 1 in the owner's report.
        assertTrue(idleUntil(() -> clicks(other) == 1));
    }

    /** Main screen -> others' PRs -> the profile of the PR of nick. */
    private static Activity prProfile(Activity main, String nick) {
        // The PR button appears only after the main screen has loaded, hence the wait.
        assertTrue(idleUntil(() -> main.findViewById(R.id.btn_morepr) != null));
        Activity list = tap(main, R.id.btn_morepr);
        item(list.findViewById(R.id.recyclerview), R.id.txt_nick, nick).findViewById(R.id.layout_mbrpr).performClick();
        return opened(list);
    }

    private static int clicks(int sid) {
        try {
            // Any failure, such as no report row yet or a bad reply, gives -1, so idleUntil keeps
            // polling instead of throwing.
            return api("mbrpr_rptlist.jsp?MBRSID=" + sid + "&CURKEY=0&LISTCNT=30").getJSONArray("report")
                    .getJSONObject(0).getInt("clickcnt");
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void prCenterRegistersAnAdPaidInPointsAndReportsIt() throws Exception {
        // A one-day PR costs 3300 points here (5000 − 1700), so the 3000 in the next test is too
        // few.
        Activity main = signIn(5000);
        assertTrue(idleUntil(() -> main.findViewById(R.id.btn_rptpr) != null));
        FragmentActivity center = (FragmentActivity) tap(main, R.id.btn_rptpr);
        View report = fragment(center, Fragment_RptPr.class).getView();
        // Before registering, the report page shows its no-data layout.
        assertTrue(idleUntil(() -> report.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE));
        center.findViewById(R.id.btn_regpr).performClick();
        // The duration choice is a plain dialog, not an AlertDialog, so getLatestDialog is used.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_1day).performClick();
        assertTrue(toastIs(center, R.string.reg_pr_msg));
        assertEquals(1700, MemberData.getInstance().getPoint());
        assertEquals(1700, member("secret1").getInt("point"));
        ((ViewPager) center.findViewById(R.id.pager_profile)).setCurrentItem(1);
        item(report.findViewById(R.id.recyclerview), R.id.txt_day, center.getString(R.string.day, 1));
        assertEquals("rows and no 'No PR history.'", View.GONE, report.findViewById(R.id.layout_nodata).getVisibility());
    }

    @Test
    public void prWithTooFewPointsOffersTheShopAndRegistersNothing() throws Exception {
        Activity main = signIn(3000);
        assertTrue(idleUntil(() -> main.findViewById(R.id.btn_rptpr) != null));
        Activity center = tap(main, R.id.btn_rptpr);
        center.findViewById(R.id.btn_regpr).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_1day).performClick();
        // The not-enough-points dialog leads to the shop. The report stays empty and the 3000
        // points are untouched.
        assertEquals(ItemShopActivity.class, toShop(center).getClass());
        assertEquals(0, api("mbrpr_rptlist.jsp?MBRSID=" + me + "&CURKEY=0&LISTCNT=30").getJSONArray("report").length());
        assertEquals(3000, member("secret1").getInt("point"));
    }

    @Test
    public void leavingThePrCenterEndsItsBannerThread() {
        Activity main = signIn(0);
        assertTrue(idleUntil(() -> main.findViewById(R.id.btn_rptpr) != null));
        main.findViewById(R.id.btn_rptpr).performClick();
        assertTrue(idleUntil(() -> nextStarted(main) != null));
        Intent i = shadowOf(main).getNextStartedActivity();
        // The controller is kept, unlike in opened, so the activity can be taken through pause,
        // stop and destroy.
        ActivityController<? extends Activity> center = Robolectric.buildActivity(classOf(i), i).setup();
        // One thread whose stack mentions Fragment_RegPr runs while the PR center is open, and
        // none is left after destroy.
        assertTrue(idleUntil(() -> bannerThreads() == 1));
        center.pause().stop().destroy();
        assertTrue(idleUntil(() -> bannerThreads() == 0));
    }

    private static long bannerThreads() {
        // Counts live threads with Fragment_RegPr in any stack frame.
        return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.toString(s).contains("Fragment_RegPr")).count();
    }

    /** Presses the shop button of the "not enough points" dialog that from shows; opens the shop. */
    private static Activity toShop(Activity from) {
        // Waits for an alert that holds a btn_shop view; a plain confirm alert has none.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_shop) != null));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_shop).performClick();
        return opened(from);
    }

    // ---- 5. shop

    @Test
    public void shopShowsCheckInsAndPacksAndAnUnpaidBuyChargesNothing() throws Exception {
        Activity shop = tap(signIn(0), R.id.btn_shop);
        // The shop starts with no free check-ins out of 10.
        assertEquals("0/10", text(shop, R.id.txt_freedaycnt));
        // The labels are read through static fields of the shop fragments. Amounts show a grouping
        // comma and prices end in KRW.
        assertEquals("♥ 2,500", Fragment_FruShop.mTxtHeart2500.getText().toString());
        assertEquals("2,500 KRW", Fragment_FruShop.mTxtPriceHeart2500.getText().toString());
        assertEquals("♥ 44,000", Fragment_SubShop.mTxtHeart44000.getText().toString());
        assertEquals("44,000 KRW", Fragment_SubShop.mTxtPriceHeart44000.getText().toString());
        assertTrue(idleUntil(() -> shop.getString(R.string.shop_no_charge).equals(text(shop, R.id.txt_chargelist))));
        // Billing is unpaid by default, so the purchase fails with a toast, records no charge and
        // adds no points.
        Fragment_FruShop.mTxtPriceHeart2500.performClick();
        assertTrue(toastIs(shop, R.string.shop_not_paid));
        assertFalse(shop.isFinishing());
        assertEquals(0, api("iab_chargelist.jsp?MBRSID=" + me + "&CKEY=0&LISTCNT=30").getJSONArray("charge").length());
        assertEquals(0, member("secret1").getInt("point"));
    }

    @Test
    public void paidChargeIsRecordedAndTheCallerSpendsIt() throws Exception {
        String nick = "Paid" + seq;
        otherWithPr(nick);
        Activity main = signIn(0);
        Activity prof = prProfile(main, nick);
        ((EditText) prof.findViewById(R.id.edit_chatmsg)).setText("Hi there");
        // With 0 points, sending a message brings up the not-enough-points dialog, which leads to
        // the shop.
        prof.findViewById(R.id.btn_sendmsg).performClick();
        Activity shop = toShop(prof);
        // Reset in finally so later tests see unpaid billing again.
        BillingForTests.setPaid(true);
        try {
            Fragment_FruShop.mTxtHeart2500.performClick();
            // The shop's result goes back to the profile screen, which then sends the waiting
            // message.
            giveBack(prof, shop);
        } finally {
            BillingForTests.setPaid(false);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        JSONArray charges = api("iab_chargelist.jsp?MBRSID=" + me + "&CKEY=0&LISTCNT=30").getJSONArray("charge");
        assertEquals(1, charges.getJSONObject(0).getInt("paycode"));
        // 2500 hearts were bought and the balance ends at 2400, so sending the message spent 100.
        assertTrue(idleUntil(() -> MemberData.getInstance().getPoint() == 2400));
        assertEquals(2400, member("secret1").getInt("point"));
        Activity again = tap(main, R.id.btn_shop);
        // A shop opened again lists the charge as "♥ 2,500 · 2,500 KRW".
        assertTrue(idleUntil(() -> text(again, R.id.txt_chargelist).contains("♥ 2,500 · 2,500 KRW")));
    }

    @Test
    public void chargeWithAForgedSignatureRecordsNothing() throws Exception {
        int sid = server.addMember("forge@example.com", "pw", "Forge", 0, "1990-01-01", "US", 0, 0);
        // The SK value does not verify, so the server answers result 0 and records no charge.
        JSONObject r = api("iab_charge.jsp?MBRSID=" + sid + "&EMAIL=x&UDID=u1&PCODE=1&PID=heart_2500&PRICE=1&SK=abc");
        assertEquals(0, r.getInt("result"));
        assertEquals(0, api("iab_chargelist.jsp?MBRSID=" + sid + "&CKEY=0&LISTCNT=30").getJSONArray("charge").length());
    }
}
