/*
 * Robolectric tests that hand data messages to GCMListnerService and check what each one leads to,
 * and that the ad classes load nothing while the screens waiting on them still go on. Whether the
 * process list reports the app as foreground or cached decides the path: a notification whose tap
 * opens MainActivity with the target, a PushDialogActivity, a toast, or an update of an open chat
 * screen. The @Before method clears BaseActivity's static fields, stores a new member and starts
 * MainActivity as main. targets names the screen or Main fragment expected for each TYPE, push
 * builds the matching key/value pairs, and opened checks that the expected screen or fragment
 * appeared.
 */
package com.garderen.frendy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garderen.frendy2.Fragments.Fragment_ChatList;
import com.garderen.frendy2.Fragments.Fragment_Frd;
import com.garderen.frendy2.Fragments.Fragment_OnlineLbs;
import com.garderen.frendy2.Fragments.Fragment_VisitList;
import com.garderen.frendy2.GCM.GCMListnerService;
import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.Page_Activity.ChatViewActivity;
import com.garderen.frendy2.Page_Activity.FriendsActivity;
import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Activity.NoticeViewActivity;
import com.garderen.frendy2.Page_Activity.ProfPhotoViewActivity;
import com.garderen.frendy2.Page_Activity.PushDialogActivity;
import com.garderen.frendy2.Page_Activity.PushPopupActivity;
import com.garderen.frendy2.Page_MyProfile.MyProfileViewActivity;
import com.garderen.frendy2.Page_Pr.PrCenterActivity;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.ad.AdPoolBanner;
import com.garderen.frendy2.ad.AdPoolInterstitial;
import com.garderen.frendy2.ad.AdmobBanner;
import com.garderen.frendy2.ad.AppFinishPopup;
import com.garderen.frendy2.ad.NativeAd;
import com.garderen.frendy2.ad.NativeAdPopup;
import com.garderen.frendy2.admobAdapter.NativeExpressAdViewHolder;
import com.garderen.frendy2.admobAdapter.ViewWrapper;
import com.garderen.frendy2.util.SharedPref;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Push messages through GCMListnerService as the host delivers them, and the ad parts on their stand-ins. */
public class PushAdsTest extends AppTestBase {
    private int me;
    private MainActivity main;

    @Before
    public void signIn() {
        // These static references outlive activities, so they are cleared before each test to stop
        // a previous test's activity from being used.
        BaseActivity.currentActivity = null;
        BaseActivity.staticMainActivity = null;
        // nanoTime makes each test's address different.
        me = storeSignedInMember("push" + System.nanoTime() + "@example.com", "secret1");
        main = (MainActivity) startApp();
    }

    /** The host hands a data message to the messaging service, as Firebase does. */
    private static GCMListnerService deliver(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read as key/value pairs; an odd count would throw
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // A fresh, created service is used for each delivery, so no state carries over between
        // pushes through the service object.
        GCMListnerService service = Robolectric.buildService(GCMListnerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return service;
    }

    /** The host's process list: the app's own process, in the foreground or cached. */
    private static void setForeground(boolean foreground) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The list holds only this process, under the app's package name and its own pid; the
        // tests rely on the service reading its importance to choose between notification and
        // dialog.
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(
                "com.garderen.frendy2", android.os.Process.myPid(), null);
        self.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(self));
    }

    private static Notification lastNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every push checked here is read back from notification id 1, so each new notification
        // replaces the one before it.
        return shadowOf(nm).getNotification(1);
    }

    /** The text the notification's own layout shows. */
    private static String notificationText(Notification n) {
        // The notification's RemoteViews are inflated into a real view so the text in R.id.message
        // can be read.
        View v = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) v.findViewById(R.id.message)).getText().toString();
    }

    /** Taps the notification: the host starts what its PendingIntent holds. */
    private static MainActivity tap(Notification n) {
        // The intent saved in the PendingIntent is used to build MainActivity, as a tap on the
        // notification would.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(MainActivity.class, tap).setup().get();
    }

    private static Intent nextStartedOf(Class<?> cls) {
        // A one-element array lets the lambda store its result.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Drains the application's queue of started activities until one for cls turns up,
            // throwing away the others. If none appears in time, null is returned.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void pushTokenReachesServer() {
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertTrue(idleUntil(() -> token.equals(server.pushIdOf(me)) && token.equals(SharedPref.getString("gcmserverid"))));
        Robolectric.buildService(GCMListnerService.class).create().get().onNewToken("fresh");
        assertEquals("fresh", main.getSharedPreferences("SaveState", 0).getString("gcmid", null));
    }

    /** What each TYPE opens once tapped: a screen, or the fragment Main shows. */
    private Map<Integer, Class<?>> targets() {
        // Insertion order is kept, so failures are listed in TYPE order, and each call returns a
        // new map that callers may change.
        Map<Integer, Class<?>> t = new LinkedHashMap<>();
        t.put(100, ChatViewActivity.class);
        t.put(101, Fragment_ChatList.class);
        t.put(102, Fragment_VisitList.class);
        t.put(103, PagerProfileActivity.class);
        t.put(300, PagerProfileActivity.class);
        t.put(301, Fragment_Frd.class);
        t.put(302, FriendsActivity.class);
        t.put(303, ProfPhotoViewActivity.class);
        t.put(304, PagerProfileActivity.class);
        t.put(305, PrCenterActivity.class);
        t.put(306, PrCenterActivity.class);
        t.put(307, PrCenterActivity.class);
        t.put(500, Fragment_OnlineLbs.class);
        t.put(501, Fragment_OnlineLbs.class);
        t.put(504, MyProfileViewActivity.class);
        t.put(900, NoticeViewActivity.class);
        return t;
    }

    private String[] push(int type, int other, int room, int photo) {
        // Example: push(303, 5, 9, 12) gives MSTSID "12"; the room id is used for TYPE 100 and
        // 101, the photo id for 303, the fixed 100 for 500, and 0 for every other TYPE.
        return new String[] {"TYPE", "" + type, "text", "news " + type, "MBRSID", "" + other,
                "MSTSID", "" + (type == 100 || type == 101 ? room : type == 303 ? photo : type == 500 ? 100 : 0)};
    }

    /** True once the activity has started a screen of class target, or shows a fragment of that class. */
    private static boolean opened(Activity a, Class<?> target) {
        return idleUntil(() -> {
            // Any started intent for the target counts. Otherwise the fragment in content_frame
            // must be of exactly that class, so a subclass does not match; a must be a
            // MainActivity.
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(target.getName())) return true;
            Fragment f = ((MainActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return f != null && f.getClass() == target;
        });
    }

    @Test
    public void backgroundPushNotifiesAndTapOpensItsTarget() {
        // Cached importance sends every push down the notification path.
        setForeground(false);
        int other = server.addMember("", "pw", "Pusher", 0, "1990-01-01", "KR", 37.5, 127.0);
        int room = server.sendChat(other, me, "hi");
        int photo = server.addPhoto(other);
        List<String> failed = new ArrayList<>();
        for (Map.Entry<Integer, Class<?>> e : targets().entrySet()) {
            deliver(push(e.getKey(), other, room, photo));
            Notification n = lastNotification();
            assertEquals("news " + e.getKey(), notificationText(n));
            // Failures are collected rather than asserted one by one, so a single run reports
            // every TYPE that opened the wrong screen.
            if (!opened(tap(n), e.getValue())) failed.add(e.getKey() + " -> " + e.getValue().getSimpleName());
        }
        assertEquals(Collections.emptyList(), failed);
        assertTrue(SharedPref.getBool("joinevent"));
    }

    @Test
    public void foregroundPushOpensDialogAndOkOpensItsTarget() {
        int other = server.addMember("", "pw", "Pusher", 0, "1990-01-01", "KR", 37.5, 127.0);
        int room = server.sendChat(other, me, "hi");
        int photo = server.addPhoto(other);
        List<String> failed = new ArrayList<>();
        for (Map.Entry<Integer, Class<?>> e : targets().entrySet()) {
            // TYPE 101 and 103 only show a toast in the foreground, which the next test covers.
            if (e.getKey() == 101 || e.getKey() == 103) continue;
            deliver(push(e.getKey(), other, room, photo));
            // The service starts the dialog; the test builds it from that intent to read its text
            // and press OK.
            Activity dialog = Robolectric.buildActivity(PushDialogActivity.class, nextStartedOf(PushDialogActivity.class)).setup().get();
            assertEquals("news " + e.getKey(), ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
            dialog.findViewById(R.id.btn_ok).performClick();
            assertTrue(dialog.isFinishing());
            // OK passes the target to the running main, which then opens it.
            if (!opened(main, e.getValue())) failed.add(e.getKey() + " -> " + e.getValue().getSimpleName());
        }
        assertEquals(Collections.emptyList(), failed);
    }

    @Test
    public void foregroundChatEndAndLikePushesOnlyToast() {
        for (int type : new int[] {101, 103}) {
            deliver(push(type, 0, 0, 0));
            // Idling the main looper lets the toast posted by the service appear.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("news " + type, ShadowToast.getTextOfLatestToast());
        }
        // Neither push started any screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void foregroundPushWithoutMainScreenNotifies() {
        // Once the main screen is destroyed, a push that would otherwise open a dialog in the
        // foreground posts a notification instead.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        deliver(push(300, 0, 0, 0));
        assertEquals("news 300", notificationText(lastNotification()));
    }

    @Test
    public void chatPushUpdatesTheOpenChatScreen() {
        int other = server.addMember("", "pw", "Chatter", 0, "1990-01-01", "KR", 37.5, 127.0);
        int room = server.sendChat(other, me, "hi");
        Activity chat = openChatFromPush(other, room).get();
        ListView list = chat.findViewById(R.id.list_chatmsg);
        // Counted before the new line exists, so any growth comes from the chat push below.
        int before = list.getAdapter().getCount();
        server.sendChat(other, me, "again");
        deliver(push(100, other, room, 0));
        assertTrue(idleUntil(() -> list.getAdapter().getCount() > before));
        // While a chat is open, a TYPE 300 push only shows a toast.
        deliver(push(300, other, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("news 300", ShadowToast.getTextOfLatestToast());
        deliver(push(101, other, room, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ended = ShadowAlertDialog.getLatestAlertDialog();
        // TYPE 101 shows the chat_view_out_message dialog, and its positive button closes the chat
        // screen.
        assertEquals(chat.getString(R.string.chat_view_out_message), shadowOf(ended).getMessage().toString());
        ended.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void chatPushAfterLeavingAndReturningAddsItsLineOnce() {
        int other = server.addMember("", "pw", "Chatter", 0, "1990-01-01", "KR", 37.5, 127.0);
        int room = server.sendChat(other, me, "hi");
        ActivityController<ChatViewActivity> chat = openChatFromPush(other, room);
        ListView list = chat.get().findViewById(R.id.list_chatmsg);
        // Pausing and resuming reloads the lines; the push after that must still add its line only
        // once.
        chat.pause().resume();
        assertTrue(idleUntil(() -> list.getAdapter().getCount() > 0));
        server.sendChat(other, me, "again");
        deliver(push(100, other, room, 0));
        assertTrue(idleUntil(() -> linesOf(list, "again") > 0));
        settle();   // every fetch the push started has answered
        assertEquals(1, linesOf(list, "again"));
    }

    /** Taps the notification of a chat push; ChatViewActivity opens and shows its lines. */
    private ActivityController<ChatViewActivity> openChatFromPush(int other, int room) {
        // The app is cached during delivery so a notification exists to tap, then set to
        // foreground before the chat screen is built, so later pushes reach the open screen.
        setForeground(false);
        deliver(push(100, other, room, 0));
        tap(lastNotification());
        setForeground(true);
        ActivityController<ChatViewActivity> chat =
                Robolectric.buildActivity(ChatViewActivity.class, nextStartedOf(ChatViewActivity.class)).setup();
        ListView list = chat.get().findViewById(R.id.list_chatmsg);
        // Waits for the first fetch to fill the list before the screen is handed to the caller.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() > 0));
        return chat;
    }

    private static int linesOf(ListView list, String text) {
        int n = 0;
        // text.equals tolerates items whose msg field is null.
        for (int k = 0; k < list.getAdapter().getCount(); k++)
            if (text.equals(ReflectionHelpers.getField(list.getAdapter().getItem(k), "msg"))) n++;
        return n;
    }

    @Test
    public void popupPushOkOpensItsTarget() {
        int other = server.addMember("", "pw", "Pusher", 0, "1990-01-01", "KR", 37.5, 127.0);
        int room = server.sendChat(other, me, "hi");
        int photo = server.addPhoto(other);
        Map<Integer, Class<?>> t = targets();
        // From the popup, TYPE 301 opens the profile instead of the Fragment_Frd tab; this changes
        // only the fresh copy returned by targets.
        t.put(301, PagerProfileActivity.class);
        for (int type : new int[] {100, 300, 301, 302, 303, 304}) {
            // After delivery, showPopUpPush is called on the same service, which starts
            // PushPopupActivity.
            deliver(push(type, other, room, photo)).showPopUpPush();
            Activity popup = Robolectric.buildActivity(PushPopupActivity.class, nextStartedOf(PushPopupActivity.class)).setup().get();
            assertEquals("news " + type, ((TextView) popup.findViewById(R.id.txt_content)).getText().toString());
            popup.findViewById(R.id.btn_ok).performClick();
            assertNotNull(type + " opens", nextStartedOf(t.get(type)));
        }
    }

    @Test
    public void backgroundPushesCountPerKindAndMainShowsTheCounts() {
        setForeground(false);
        for (int type : new int[] {100, 100, 102, 301, 300, 500, 900}) deliver(push(type, 0, 0, 0));
        // One badge count is added per background push, seven in all.
        assertEquals(7, SharedPref.getInt("badgecnt", 0));
        Activity m = startApp();
        assertEquals("2", ((TextView) m.findViewById(R.id.txt_chat_count)).getText().toString());
        assertEquals("1", ((TextView) m.findViewById(R.id.txt_memo_count)).getText().toString());
        assertEquals("1", ((TextView) m.findViewById(R.id.txt_favor_count)).getText().toString());
        // The four counters add up to 6 of the 7 pushes, so one of these kinds adds to badgecnt
        // but to none of the four labels.
        assertEquals("2", ((TextView) m.findViewById(R.id.txt_news_count)).getText().toString());
        // Starting the app shows the counters and clears the badge count.
        assertEquals(0, SharedPref.getInt("badgecnt", 0));
    }

    @Test
    public void chatPushForAClosedRoomSaysSo() {
        setForeground(false);
        // Room 999999 does not exist, so tapping the chat notification ends in the
        // chat_view_out_message toast.
        deliver(push(100, 0, 999999, 0));
        tap(lastNotification());
        assertTrue(idleUntil(() -> main.getString(R.string.chat_view_out_message).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void pushScreensWithoutAMessageClose() {
        // The intent has a TYPE but no text; both push screens then finish as soon as they start.
        Intent empty = new Intent().putExtra("TYPE", 300);
        assertTrue(Robolectric.buildActivity(PushDialogActivity.class, empty).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(PushPopupActivity.class, empty).setup().get().isFinishing());
    }

    // ---- ads: the stand-ins load nothing and report it; what waits on them goes on

    @Test
    public void adsLoadNothingAndStayEmpty() {
        AdPoolBanner banners = new AdPoolBanner(main);
        banners.createAdArray();
        AdPoolInterstitial interstitials = new AdPoolInterstitial(main, "unit");
        interstitials.createAdArray();
        AdmobBanner banner = new AdmobBanner(main);
        AdView single = banners.requesAdView(main);
        NativeAd.loadAd(main);
        // Idling lets any load callbacks run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(banners.getAdView());
        assertNull(interstitials.getAdView());
        // AdmobBanner's first child is its own banner view, and neither that banner nor the pooled
        // view gets any child.
        assertEquals(banner.banner, banner.getChildAt(0));
        assertEquals(0, banner.banner.getChildCount() + single.getChildCount());
        assertFalse(NativeAd.isLoaded());
        assertNull(NativeAd.getAd(main));
        NativeExpressAdViewHolder holder = new NativeExpressAdViewHolder(new NativeExpressAdView(main));
        assertFalse(holder.isFailedToLoad());
        // A holder that has not failed yet reports false, and ViewWrapper exposes the wrapped view
        // as its itemView.
        assertEquals(holder.getAdView(), new ViewWrapper<>(holder.getAdView()).itemView);
    }

    @Test
    public void exitPopupGoesOnWithoutItsAd() {
        new AppFinishPopup(main);
        // Building AppFinishPopup shows its dialog at once, so it is the newest alert dialog.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.app_name) + " " + main.getString(R.string.finish_app),
                ((TextView) popup.findViewById(R.id.txt_finish)).getText().toString());
        // The ad area stays GONE because no native ad loads.
        assertEquals(View.GONE, popup.findViewById(R.id.adview).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NativeAdPopup.isLoaded());
        popup.findViewById(R.id.btn_cancel).performClick();
        // Cancel closes the dialog and leaves main running; finish in a second popup ends main.
        assertFalse(popup.isShowing() || main.isFinishing());
        new AppFinishPopup(main);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_finish).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainExitGoesOnWhenItsInterstitialFails() {
        // Waits for the first fragment so the back press reaches main in its normal state; main
        // still finishes although its interstitial does not load.
        assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_OnlineLbs));
        main.onBackPressed();
        assertTrue(idleUntil(main::isFinishing));
    }
}
