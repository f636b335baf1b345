/*
 * Robolectric tests for the profile, friend, chat and message screens, run against a local server;
 * each test checks both the UI and the server's state afterwards. Each test first calls signIn,
 * which creates a fresh signed-in member and a second member and keeps their ids in me and other.
 * The helpers build the ProfileInfo or ChatInfoItem extras a screen expects from server replies,
 * open the activity with them, click views or dialog items, and wait with idleUntil for the
 * background work to finish. The tests then check on-screen counts, texts, toasts and started
 * intents, the point balance held by MemberData, and records fetched again through api.
 */
package com.garderen.frendy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garderen.frendy2.Page_Activity.ChatViewActivity;
import com.garderen.frendy2.Page_Activity.FriendsActivity;
import com.garderen.frendy2.Page_Activity.MsgViewActivity;
import com.garderen.frendy2.Page_Activity.ProfPagerViewActivity;
import com.garderen.frendy2.Page_Activity.ProfPhotoViewActivity;
import com.garderen.frendy2.Page_Activity.TranslateViewActivity;
import com.garderen.frendy2.Page_Profile.Fragment_Profile1;
import com.garderen.frendy2.Page_Profile.Fragment_Profile2;
import com.garderen.frendy2.Page_Profile.Fragment_Profile3;
import com.garderen.frendy2.Page_Profile.MbrPhotoViewActivity;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.Page_Shop.ItemShopActivity;
import com.garderen.frendy2.model.DataObjects.ChatInfoItem;
import com.garderen.frendy2.model.DataObjects.ListItem;
import com.garderen.frendy2.model.DataObjects.ProfileInfo;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.DateHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Another member's profile, first messages, chat rooms and message threads, from the screens that open them. */
public class ProfileChatTest extends AppTestBase {
    /**
     * Static, so it survives the new instance JUnit makes for each test; counting up keeps every
     * sign-in's addresses distinct within one run.
     */
    private static int seq;
    /**
     * Set only by signIn, so a test must call signIn before chatRoom or any other helper that
     * reads these ids.
     */
    private int me, other;

    /** Signs in a new member (a woman from KR) with these points, and adds Mina, a man from the US. */
    private void signIn(int points) {
        // Incremented before the addresses are built, so the first sign-in uses suffix 1.
        seq++;
        me = storeSignedInMember("chat" + seq + "@example.com", "secret1");
        // This starting balance is what the cost checks subtract from; for example, signIn(100)
        // followed by one visit-book entry expects 70.
        server.setPoint(me, points);
        other = server.addMember("mina" + seq + "@example.com", "pw", "Mina", 0, "1990-03-10", "US", 37.6, 127.1);
        // Called after both members and the balance are stored on the server, so anything the app
        // loads at start already sees them.
        startApp();
    }

    /** One reply of the local server. */
    private static JSONObject api(String query) throws Exception {
        // The query string carries the endpoint name and its parameters. try-with-resources closes
        // the stream even when parsing fails.
        try (InputStream in = new URL(server.baseUrl() + "/android50/" + query).openStream()) {
            // The whole body is read as UTF-8 and parsed as one JSON object; a reply that is not
            // an object throws and fails the test.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A profile as MainActivity builds it from get_profinfo.jsp (exext 1: he asked me). */
    private static ProfileInfo profile(int sid, int exext) throws Exception {
        // getInt and getString throw if a key is missing, so a reply without any of these fields
        // fails the test here rather than in the screen.
        JSONObject j = api("get_profinfo.jsp?MBRSID=" + sid);
        ProfileInfo p = new ProfileInfo();
        p.mbrsid = j.getInt("mbrsid");
        p.profimg = j.getString("profimg");
        p.country = j.getString("country");
        p.national = j.getString("national");
        p.sex = j.getInt("sex");
        p.birth = j.getString("birth");
        p.nick = j.getString("nick");
        p.age = j.getInt("age");
        p.greeting = j.getString("greeting");
        // exext does not come from the server reply. Passing 1 makes the profile's add button read
        // actfrd, and clicking it then accepts the incoming request.
        p.exext = exext;
        return p;
    }

    /** A room as Fragment_FrdList (chat_check.jsp) and Fragment_MsgList (msg_list.jsp) build it. */
    private static ChatInfoItem room(JSONObject j) throws Exception {
        // The flat reply is split between the room fields and the nested mProfInfo, which is
        // dereferenced here without being created, so ChatInfoItem must provide it.
        ChatInfoItem c = new ChatInfoItem();
        c.mstsid = j.getInt("mstsid");
        c.owner = j.getInt("owner");
        c.readflag = j.getInt("readflag");
        c.lastmsg = j.getString("lastmsg");
        c.msgutcdt = j.getString("msgutcdt");
        c.mProfInfo.mbrsid = j.getInt("mbrsid");
        c.mProfInfo.profimg = j.getString("profimg");
        c.mProfInfo.sex = j.getInt("sex");
        c.mProfInfo.birth = j.getString("birth");
        c.mProfInfo.nick = j.getString("nick");
        c.mProfInfo.age = j.getInt("age");
        c.mProfInfo.country = j.getString("country");
        c.mProfInfo.national = j.getString("national");
        c.mProfInfo.greeting = j.getString("greeting");
        return c;
    }

    private ChatInfoItem chatRoom() throws Exception {
        // The tests read mstsid 0 as "no room between the two members", for example after a send
        // that was refused or never happened.
        return room(api("chat_check.jsp?MBRSID=" + me + "&FRDSID=" + other));
    }

    private static <T extends Activity> T open(Class<T> c, String key, Serializable value) {
        // The intent carries exactly one extra. Screens that need more, such as the photo viewer
        // with its position, build their intent inline instead.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, value);
        // setup() takes the activity through create, start and resume to visible, so its views
        // exist and its first requests have started.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static String toast() {
        // Returns an empty string before any toast has been shown, so comparisons never hit a
        // null.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    private static boolean toastIs(Activity a, int res) {
        // Waits until the latest toast shows this string resource. It returns false if that never
        // happens in time, which fails the assertTrue around it.
        return idleUntil(() -> a.getString(res).equals(toast()));
    }

    /** Picks an item of the newest list dialog (after it shows). */
    private static void pickItem(int which) {
        // Waits until the newest framework alert dialog is showing, so an item is never clicked on
        // a dialog that has not appeared yet.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    private static void confirm() {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Presses the positive button of the newest framework alert dialog once it shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The profile, friends, chat and message screens all use the id edit_chatmsg for their input
     * field.
     */
    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edit_chatmsg)).setText(text);
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F fragment(FragmentActivity a, Class<F> c) {
        // Pager pages attach their fragments only after layout and idling, so this waits for one
        // of class c. If the wait times out, the get() below throws NoSuchElementException.
        idleUntil(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(c::isInstance));
        return (F) a.getSupportFragmentManager().getFragments().stream().filter(c::isInstance).findFirst().get();
    }

    private static int lines(ListAdapter l) {
        // Counts only items whose sid is positive. firstLineOpensANewRoom expects one line but
        // finds it at position 1, so the item at position 0 does not have a positive sid.
        int n = 0;
        for (int k = 0; k < l.getCount(); k++)
            if (ReflectionHelpers.<Integer>getField(l.getItem(k), "sid") > 0) n++;
        return n;
    }

    private static String field(Object item, String name) {
        // Reads a String field of an adapter item by reflection. A field of another type fails
        // with a ClassCastException.
        return ReflectionHelpers.getField(item, name);
    }

    // ---- 1. PagerProfileActivity

    @Test
    public void profileShowsHisPhotosAndSendsAFriendRequest() throws Exception {
        // Zero points are enough for a friend request; no cost is checked here.
        signIn(0);
        server.addPhoto(other);
        server.addPhoto(other);
        PagerProfileActivity a = open(PagerProfileActivity.class, "data", profile(other, 0));
        View page = fragment(a, Fragment_Profile1.class).getView();
        TextView count = page.findViewById(R.id.txt_photocnt);
        // The counter is one-based: "1/2" means the first of the two photos just added.
        assertTrue(idleUntil(() -> "1/2".equals(count.getText().toString())));
        assertEquals("Mina", ((TextView) page.findViewById(R.id.text_nick)).getText().toString());

        page.findViewById(R.id.btn_addfrd).performClick();
        assertTrue(idleUntil(() -> page.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE));
        // The tests read 1 from get_frdstatus after a request is sent and 2 after a request is
        // accepted.
        assertEquals(1, api("get_frdstatus.jsp?MBRSID=" + me + "&FRDSID=" + other).getInt("result"));
    }

    @Test
    public void acceptingHisRequestOpensTheFriendsScreen() throws Exception {
        signIn(0);
        server.addFriendRequest(other, me);
        // The stored request goes from him to me, and exext 1 tells the profile so, which turns
        // its add button into the accept button.
        PagerProfileActivity a = open(PagerProfileActivity.class, "data", profile(other, 1));
        TextView add = fragment(a, Fragment_Profile1.class).getView().findViewById(R.id.btn_addfrd);
        assertEquals(a.getString(R.string.actfrd), add.getText().toString());

        add.performClick();
        // Accepting closes the profile, and the next started screen is FriendsActivity.
        assertTrue(idleUntil(() -> a.isFinishing()));
        assertEquals(FriendsActivity.class, classOf(nextStarted(a)));
        assertEquals(2, api("get_frdstatus.jsp?MBRSID=" + me + "&FRDSID=" + other).getInt("result"));
    }

    @Test
    public void visitBookIsListedWrittenAndDeleted() throws Exception {
        signIn(100);
        // The third member exists only to write the first visit-book entry on the other member's
        // board, so the list starts at one entry.
        int third = server.addMember("", "", "Joon", 0, "1992-01-01", "KR", 0, 0);
        api("reg_visitmst.jsp?MBRSID=" + other + "&FRDSID=" + third + "&IMG=1&FRDNICK=Joon&MSG=Hi");
        PagerProfileActivity a = open(PagerProfileActivity.class, "data", profile(other, 0));
        ((ViewPager) a.findViewById(R.id.pager_profile)).setCurrentItem(2);
        View page = fragment(a, Fragment_Profile2.class).getView();
        RecyclerView list = page.findViewById(R.id.recyclerview);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 1));

        page.findViewById(R.id.fab_reg).performClick();
        // Waits only for the dialog to exist, because its input and done button are reached
        // through findViewById on it directly.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Dialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edit_visit)).setText("Nice photos");
        d.findViewById(R.id.btn_done).performClick();
        // Writing an entry costs 30 points (100 to 70). The check waits for both the new row and
        // the new balance.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 2 && MemberData.getInstance().getPoint() == 70));
        JSONArray board = api("visitmst_list.jsp?MBRSID=" + other).getJSONArray("visit");
        // The server lists the board newest first, so index 0 is the entry just written, with my
        // id as its author.
        assertEquals("Nice photos", board.getJSONObject(0).getString("msg"));
        assertEquals(me, board.getJSONObject(0).getInt("mbrsid"));

        // Rows are created by layout, so the holder at position 0 may still be null until the loop
        // idles.
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_listitem).performLongClick();
        // A long-click asks before deleting; confirming removes one entry, leaving one row on
        // screen and one on the server.
        confirm();
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 1));
        assertEquals(1, api("visitmst_list.jsp?MBRSID=" + other).getJSONArray("visit").length());
    }

    @Test
    public void matchViewShowsStarsAndTheInBedCardForPoints() throws Exception {
        signIn(100);
        PagerProfileActivity a = open(PagerProfileActivity.class, "data", profile(other, 0));
        ((ViewPager) a.findViewById(R.id.pager_profile)).setCurrentItem(1);
        View page = fragment(a, Fragment_Profile3.class).getView();
        String[] stars = a.getResources().getStringArray(R.array.star);
        // Both labels are entries of R.array.star prefixed with ☆; the test expects index 2 for
        // him and index 4 for me.
        assertEquals("☆" + stars[2], ((TextView) page.findViewById(R.id.txt_star_you)).getText().toString());
        assertEquals("☆" + stars[4], ((TextView) page.findViewById(R.id.txt_star_me)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.text_score)).getText().length() > 0);

        // Opening the in-bed card costs 30 points (100 to 70), and a dialog then shows a non-empty
        // rating.
        page.findViewById(R.id.layout_inbed).performClick();
        assertTrue(idleUntil(() -> MemberData.getInstance().getPoint() == 70));
        TextView rating = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_inbed);
        assertTrue(rating.getText().length() > 0);
    }

    @Test
    public void memberShortOfPointsIsSentToTheShop() throws Exception {
        // With zero points, the profile's message send opens a dialog offering the shop instead of
        // sending.
        signIn(0);
        PagerProfileActivity a = open(PagerProfileActivity.class, "data", profile(other, 0));
        type(a, "Hello Mina");
        a.findViewById(R.id.btn_sendmsg).performClick();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_shop) != null));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_shop).performClick();
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(ItemShopActivity.class, classOf(shop));
        // Nothing was sent, so no room exists between the two members.
        assertEquals(0, chatRoom().mstsid);
    }

    // ---- 2. profile card and photo viewers

    @Test
    public void profileCardSaysYesAndOpensTheFullProfile() throws Exception {
        signIn(0);
        ProfPagerViewActivity a = open(ProfPagerViewActivity.class, "data", profile(other, 0));
        TextView yes = a.findViewById(R.id.text_yescnt);
        // The yes counter fills in only after its request answers, so the test waits for any text.
        assertTrue(idleUntil(() -> yes.getText().length() > 0));

        a.findViewById(R.id.btn_yes).performClick();
        assertTrue(idleUntil(() -> a.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE));
        // After a yes, the result layout shows and the profile button changes to more_info; its
        // click opens the full profile of the same member.
        assertEquals(a.getString(R.string.more_info), ((TextView) a.findViewById(R.id.btn_profile)).getText().toString());
        a.findViewById(R.id.btn_profile).performClick();
        Intent next = nextStarted(a);
        assertEquals(PagerProfileActivity.class, classOf(next));
        assertEquals(other, ((ProfileInfo) next.getSerializableExtra("data")).mbrsid);
        assertEquals(1, api("get_frdstatus.jsp?MBRSID=" + me + "&FRDSID=" + other).getInt("result"));
    }

    @Test
    public void photoViewersPageThroughHisPhotosAndTheCardSaysNo() throws Exception {
        signIn(0);
        int photo = server.addPhoto(other);
        server.addPhoto(other);
        // The position extra is one, so the pager starts on the second photo and the counter reads
        // "2/2".
        MbrPhotoViewActivity v = Robolectric.buildActivity(MbrPhotoViewActivity.class,
                new Intent().putExtra("data", profile(other, 0)).putExtra("position", 1)).setup().get();
        ViewPager pager = v.findViewById(R.id.pager_photo);
        assertTrue(idleUntil(() -> pager.getAdapter().getCount() == 2));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) v.findViewById(R.id.txt_photocnt)).getText().toString());

        // as MainActivity builds it from photomst_info.jsp (push 303)
        JSONObject j = api("photomst_info.jsp?MSTSID=" + photo);
        // The photo item holds only sid and imgurl from this reply; its owner's profile is fetched
        // separately by the returned mbrsid.
        ListItem item = new ListItem();
        item.sid = j.getInt("sid");
        item.imgurl = j.getString("imgurl");
        item.mProfInfo = profile(j.getInt("mbrsid"), 0);
        ProfPhotoViewActivity p = open(ProfPhotoViewActivity.class, "data", item);
        // A no adds him to my reject list, and the result message changes to no_select_msg.
        p.findViewById(R.id.btn_no).performClick();
        assertTrue(idleUntil(() -> p.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE));
        assertEquals(p.getString(R.string.no_select_msg), ((TextView) p.findViewById(R.id.text_selectmsg)).getText().toString());
        assertEquals(other, api("rejectfrd_list.jsp?MBRSID=" + me).getJSONArray("profile").getJSONObject(0).getInt("mbrsid"));
    }

    // ---- 3. report and block

    @Test
    public void reportingHimTwiceIsToldAndBlockingClosesHisProfile() throws Exception {
        signIn(0);
        PagerProfileActivity a = open(PagerProfileActivity.class, "data", profile(other, 0));
        // The same report is made twice: the first answer is success_report and the second
        // already_reported.
        for (int res : new int[] {R.string.success_report, R.string.already_reported}) {
            a.findViewById(R.id.btn_more).performClick();
            // Item 0 of the more menu reports; item 1 (below) blocks.
            pickItem(0);
            // The report dialog is a support-library AlertDialog, which ShadowAlertDialog does not
            // track, so the test finds it through ShadowDialog.getLatestDialog.
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
            android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            d.findViewById(R.id.report_bad).performClick();
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(toastIs(a, res));
            // Clearing the toast keeps the first round's toast from satisfying the wait in the
            // second round.
            ShadowToast.reset();
        }

        a.findViewById(R.id.btn_more).performClick();
        pickItem(1);
        confirm();
        assertTrue(idleUntil(() -> a.isFinishing()));
        // Blocking closes the profile with RESULT_OK and puts him at the head of my reject list.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(other, api("rejectfrd_list.jsp?MBRSID=" + me).getJSONArray("profile").getJSONObject(0).getInt("mbrsid"));
    }

    // ---- 4. FriendsActivity

    @Test
    public void firstMessageToAFriendOpensARoomAndCostsAHundredPoints() throws Exception {
        // 150 points cover one first message at 100 and leave 50 to show the charge.
        signIn(150);
        FriendsActivity a = open(FriendsActivity.class, "data", profile(other, 0));
        type(a, "Hi Mina");
        a.findViewById(R.id.btn_sendmsg).performClick();
        assertTrue(idleUntil(() -> MemberData.getInstance().getPoint() == 50));
        assertEquals(a.getString(R.string.send_chatmsg), toast());
        ChatInfoItem r = chatRoom();
        assertTrue(r.mstsid > 0);
        // The new room's last message is the text just sent, read back through chat_check.
        assertEquals("Hi Mina", r.lastmsg);
    }

    @Test
    public void emptyFirstMessageShowsTheHintAndSendsNothing() throws Exception {
        signIn(150);
        FriendsActivity a = open(FriendsActivity.class, "data", profile(other, 0));
        a.findViewById(R.id.btn_sendmsg).performClick();
        assertTrue(toastIs(a, R.string.chat_view_edit_message));
        // The return value is ignored; this simply idles the loop for two seconds of wall time, so
        // a late request would have reached the server before the checks below.
        long end = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, chatRoom().mstsid);
        assertEquals(150, MemberData.getInstance().getPoint());
    }

    @Test
    public void firstMessageOfTheFull200BytesIsSentWhole() throws Exception {
        signIn(150);
        FriendsActivity a = open(FriendsActivity.class, "data", profile(other, 0));
        // 200 ASCII letters are 200 bytes in UTF-8; the room's last message must come back
        // untruncated.
        String full = "a".repeat(200);
        type(a, full);
        a.findViewById(R.id.btn_sendmsg).performClick();
        idleUntil(() -> MemberData.getInstance().getPoint() == 50);
        assertEquals(full, chatRoom().lastmsg);
    }

    // ---- 5. ChatViewActivity

    @Test
    public void chatRoomShowsHisLineAndSendsMineThatHeThenSees() throws Exception {
        // One chat line costs 100, so 200 points leave 100 after the send.
        signIn(200);
        server.sendChat(other, me, "Hello from Mina");
        ChatViewActivity a = open(ChatViewActivity.class, "chatinfo", chatRoom());
        ListView list = a.findViewById(R.id.list_chatmsg);
        // Two items: the item at position 0, which carries the dateline field, and his single
        // line.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
        // The dateline has the pattern four digits, dash, two digits, dash, two digits.
        assertTrue(field(list.getAdapter().getItem(0), "dateline").matches("\\d{4}-\\d\\d-\\d\\d"));
        // A null convertView makes the adapter build a fresh row for position 1.
        View his = list.getAdapter().getView(1, null, list);
        assertEquals("Hello from Mina", ((TextView) his.findViewById(R.id.text_receivermsg)).getText().toString());

        type(a, "Hi there");
        a.findViewById(R.id.btn_sendmsg).performClick();
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3 && MemberData.getInstance().getPoint() == 100));
        View mine = list.getAdapter().getView(2, null, list);
        assertEquals("Hi there", ((TextView) mine.findViewById(R.id.text_sendermsg)).getText().toString());
        // In my own row the receiver text stays empty; only the sender text is filled.
        assertEquals("", ((TextView) mine.findViewById(R.id.text_receivermsg)).getText().toString());

        // Read as the other member, the thread ends with my line, and that entry has type 0.
        JSONArray seen = api("chat_msgdatelist.jsp?MSTSID=" + chatRoom().mstsid + "&MBRSID=" + other + "&CURKEY=0&LISTCNT=15&OFFSET=0")
                .getJSONArray("chat");
        JSONObject last = seen.getJSONObject(seen.length() - 1);
        assertEquals("Hi there", last.getString("msg"));
        assertEquals(0, last.getInt("type"));
    }

    @Test
    public void chatRoomLoadsOlderPagesWhenDraggedAtTheTop() throws Exception {
        signIn(0);
        for (int k = 1; k <= 20; k++) server.sendChat(k % 2 == 0 ? me : other, k % 2 == 0 ? other : me, "line " + k);
        ChatViewActivity a = open(ChatViewActivity.class, "chatinfo", chatRoom());
        ListView list = a.findViewById(R.id.list_chatmsg);
        assertTrue(idleUntil(() -> lines(list.getAdapter()) == 15));
        assertEquals("line 6", field(list.getAdapter().getItem(1), "msg"));

        // The list is put at its top, then its own scroll listener, read by reflection, gets a
        // touch-scroll state change as a drag would cause.
        list.setSelection(0);
        AbsListView.OnScrollListener drag = ReflectionHelpers.getField(list, "mOnScrollListener");
        drag.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertTrue(idleUntil(() -> lines(list.getAdapter()) == 20));
        assertEquals("line 1", field(list.getAdapter().getItem(1), "msg"));
        assertEquals("line 20", field(list.getAdapter().getItem(list.getAdapter().getCount() - 1), "msg"));
    }

    @Test
    public void tappingHisLineOpensItsTranslation() throws Exception {
        signIn(0);
        server.sendChat(other, me, "Good morning");
        ChatViewActivity a = open(ChatViewActivity.class, "chatinfo", chatRoom());
        ListView list = a.findViewById(R.id.list_chatmsg);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
        // Only his lines open a translation; the click goes to the receiver text of the row.
        list.getAdapter().getView(1, null, list).findViewById(R.id.text_receivermsg).performClick();

        Intent next = nextStarted(a);
        assertEquals(TranslateViewActivity.class, classOf(next));
        // The message may end the url form-encoded with + or percent-encoded with %20; either is
        // accepted.
        assertTrue(next.getStringExtra("url").endsWith("Good+morning") || next.getStringExtra("url").endsWith("Good%20morning"));
        TranslateViewActivity t = Robolectric.buildActivity(TranslateViewActivity.class, next).setup().get();
        // The translate screen loads exactly the url it was given into its WebView.
        assertEquals(next.getStringExtra("url"), shadowOf((WebView) t.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void reportingTheRoomAndLeavingIt() throws Exception {
        signIn(0);
        // sendChat returns the room id, which is used afterwards to ask chat_info whether the room
        // still exists.
        int mst = server.sendChat(other, me, "Buy now!");
        ChatViewActivity a = open(ChatViewActivity.class, "chatinfo", chatRoom());
        a.findViewById(R.id.btn_myinfo).performClick();
        // Item 0 of the room menu reports the room; item 2 (below) leaves it.
        pickItem(0);
        assertTrue(toastIs(a, R.string.success_report));

        a.findViewById(R.id.btn_myinfo).performClick();
        pickItem(2);
        assertTrue(idleUntil(() -> a.isFinishing()));
        assertEquals(a.getString(R.string.exit_chatting_seccess), toast());
        // After leaving, chat_info returns mstsid 0 for me and this room.
        assertEquals(0, api("chat_info.jsp?MBRSID=" + me + "&MSTSID=" + mst).getInt("mstsid"));
    }

    @Test
    public void firstLineOpensANewRoom() throws Exception {
        signIn(100);
        // With no room yet, the chat screen is opened on the empty item returned by chat_check.
        ChatInfoItem none = chatRoom();
        assertEquals(0, none.mstsid);
        ChatViewActivity a = open(ChatViewActivity.class, "chatinfo", none);
        type(a, "Nice to meet you");
        a.findViewById(R.id.btn_sendmsg).performClick();
        ListView list = a.findViewById(R.id.list_chatmsg);
        // The first line creates the room and costs all 100 points.
        assertTrue(idleUntil(() -> lines(list.getAdapter()) == 1 && MemberData.getInstance().getPoint() == 0));
        assertEquals("Nice to meet you", field(list.getAdapter().getItem(1), "msg"));
        assertEquals("Nice to meet you", chatRoom().lastmsg);
    }

    @Test
    public void lineToAPartnerWhoLeftTellsSoAndClosesTheRoom() throws Exception {
        signIn(100);
        int mst = server.sendChat(other, me, "Bye");
        ChatViewActivity a = open(ChatViewActivity.class, "chatinfo", chatRoom());
        // The other member leaves the room through chat_out before my line is sent.
        api("chat_out.jsp?MSTSID=" + mst + "&FRDSID=" + me);
        type(a, "Wait");
        // Clearing the dialog record makes confirm act only on a dialog shown by this send.
        ShadowAlertDialog.reset();
        a.findViewById(R.id.btn_sendmsg).performClick();
        confirm();
        assertTrue(idleUntil(a::isFinishing));
        // The send was refused, so no points were taken.
        assertEquals(100, MemberData.getInstance().getPoint());
    }

    @Test
    public void chatTimeOfANoonLineReadsPm() {
        // the label ChatViewActivity's lines show (text_senderregdate, text_receiverregdate)
        assertEquals("PM 12:30", DateHelper.getChatJustTimeLapse("2024-05-10 12:30:00"));
        // The clock is 12-hour: hour 00 reads AM 12 and hour 12 reads PM 12, never 0.
        assertEquals("AM 12:30", DateHelper.getChatJustTimeLapse("2024-05-10 00:30:00"));
    }

    // ---- 6. MsgViewActivity

    @Test
    public void messageThreadShowsItsLinesAndSendsAReply() throws Exception {
        signIn(0);
        // Two messages, one in each direction, form one thread, which is the first entry of my
        // msg_list.
        api("msg_sendmsg.jsp?MBRSID=" + other + "&FRDSID=" + me + "&MSG=How+are+you");
        api("msg_sendmsg.jsp?MBRSID=" + me + "&FRDSID=" + other + "&MSG=Good");
        ChatInfoItem thread = room(api("msg_list.jsp?MBRSID=" + me).getJSONArray("msg").getJSONObject(0));
        MsgViewActivity a = open(MsgViewActivity.class, "msginfo", thread);
        ListView list = a.findViewById(R.id.list_chatmsg);
        // The thread holds his message and my reply, so two items count as lines.
        assertTrue(idleUntil(() -> lines(list.getAdapter()) == 2));
        // The title is the msg_title string formatted with the other member's nick.
        assertEquals(a.getString(R.string.msg_title, "Mina"), ((TextView) a.findViewById(R.id.txt_nick)).getText().toString());
        assertEquals("How are you", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text_receivermsg)).getText().toString());
        View mine = list.getAdapter().getView(2, null, list);
        assertEquals("Good", ((TextView) mine.findViewById(R.id.text_sendermsg)).getText().toString());
        assertEquals("", ((TextView) mine.findViewById(R.id.text_receivermsg)).getText().toString());

        type(a, "Fine, thanks");
        a.findViewById(R.id.btn_sendmsg).performClick();
        // A reply here closes the message screen and shows send_chatmsg, unlike a chat line, which
        // leaves its screen open.
        assertTrue(idleUntil(() -> a.isFinishing()));
        assertEquals(a.getString(R.string.send_chatmsg), toast());
        JSONArray seen = api("msg_msgdatelist.jsp?MSTSID=" + thread.mstsid + "&MBRSID=" + other + "&CURKEY=0&LISTCNT=15&OFFSET=0")
                .getJSONArray("msg");
        // Read as the other member, the thread now ends with my reply, and that entry has type 0.
        assertEquals("Fine, thanks", seen.getJSONObject(seen.length() - 1).getString("msg"));
        assertEquals(0, seen.getJSONObject(seen.length() - 1).getInt("type"));
    }
}
