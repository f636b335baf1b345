/*
 * Receives Firebase Cloud Messaging events. It saves each refreshed registration token in the
 * "SaveState" preferences under "gcmid", and it turns each incoming data message into a signal the
 * user can see. onMessageReceived parses the payload into instance fields, wakes the screen and
 * checks whether the app's process is in the foreground. The helper methods read those same
 * fields, so they must run after the parsing for the same message. In the foreground, the current
 * activity and TYPE decide the result: a broadcast to the chat view, a toast, a ringtone with an
 * in-app dialog, or a status-bar notification. In the background it posts the custom notification
 * and increments the stored badge counters.
 */
package com.garderen.frendy2.GCM;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.Page_Activity.ChatViewActivity;
import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Activity.PushDialogActivity;
import com.garderen.frendy2.Page_Activity.PushPopupActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.SharedPref;

import java.util.List;

public class GCMListnerService extends FirebaseMessagingService {

    /**
     * The raw payload strings and their parsed ints are kept as fields so the helper methods can
     * read them without parameters. They keep whatever the last message set: a message without
     * TYPE leaves nType at its previous value.
     */
    String strType;
    String strTitle;
    String strMessage;
    String strOwner;
    String srtMbrSid;
    String strMstSid;
    int nType = 0;
    int nMstSid = 0;
    int nMbrSid = 0;

    SharedPreferences mPref;
    SharedPreferences.Editor mEdit;
    RemoteMessage mRemoteMessage;

    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);

        // Mode 0 is Context.MODE_PRIVATE.
        mPref = getSharedPreferences("SaveState", 0);
        mEdit = mPref.edit();
        mEdit.commit();

        Logs.Debug("Refreshed GCMID: " + token);

        // commit writes synchronously, so the token is on disk before the method returns, and each
        // new token overwrites the earlier one.
        mEdit.putString("gcmid", token);
        mEdit.commit();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        mRemoteMessage = remoteMessage;
        Logs.Debug("Message data payload: " + remoteMessage.getData());

        if(remoteMessage != null) {

            // Payload values arrive as strings. A non-numeric TYPE, MBRSID or MSTSID makes
            // Integer.parseInt throw NumberFormatException out of this method. When TYPE is
            // absent, only strType is set to "0"; an absent MBRSID or MSTSID sets both fields to 0.
            strType = mRemoteMessage.getData().get("TYPE");
            if(strType != null) {
                nType = Integer.parseInt(strType);
            }else {
                strType = "0";
            }

            strTitle = mRemoteMessage.getData().get("title");
            if(strTitle == null) {
                // A missing title falls back to the app_name string resource, so the notification
                // title is never null.
                strTitle = getResources().getString(R.string.app_name);
            }

            strMessage = mRemoteMessage.getData().get("text");
            if(strMessage != null) {
            }else {
                // A missing text becomes the empty string, and the toast, dialog and notification
                // show it as it is.
                strMessage = "";
            }

            srtMbrSid = mRemoteMessage.getData().get("MBRSID");
            if(srtMbrSid != null) {
                nMbrSid = Integer.parseInt(srtMbrSid);
            }else {
                srtMbrSid = "0";
                nMbrSid = 0;
            }

            strMstSid = mRemoteMessage.getData().get("MSTSID");
            if(strMstSid != null) {
                nMstSid = Integer.parseInt(strMstSid);
            }else {
                strMstSid = "0";
                nMstSid = 0;
            }

            // OWNER is passed on, as a string, only to the dialog and popup activities.
            strOwner = mRemoteMessage.getData().get("OWNER");
            if(strOwner == null) {
                strOwner = "0";
            }
        }else {
            Logs.Debug("Remote Message NULL");
            strType = "0";
            strTitle = getResources().getString(R.string.app_name);
            strMessage = "";
        }

        Logs.FcmLog("Message data payload: " + remoteMessage.getData());

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if(pm != null) {
            PowerManager.WakeLock wk = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "frendy2");
            // The timed acquire turns the screen on and releases the lock by itself after 5000 ms,
            // so no release call follows.
            wk.acquire(5000);
        } // 화면 깨움

        // 백그라운드에서 실행중인지 체크
        boolean isforeground = false;
        // The app counts as foreground only when a process with IMPORTANCE_FOREGROUND has exactly
        // the name "com.garderen.frendy2". A process under any other name is ignored.
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcess.processName.equals("com.garderen.frendy2")) {
                    isforeground = true;
                }
            }
        }

        // The default notification sound is looked up for every message but played only where the
        // in-app dialog opens. getRingtone can return null, hence the check before play.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);

        if(isforeground) { //포그라운드
            Logs.Debug("어플 활성상태 Push Messge Received");
            Logs.Debug("TYPE: "+strType);

            // When BaseActivity.currentActivity is null, a foreground message produces no visible
            // signal at all.
            if(BaseActivity.currentActivity != null) {
                ComponentName cn = BaseActivity.currentActivity.getComponentName();
                Logs.Debug("getClassName: "+cn.getClassName());

                if(cn.getClassName().equals(ChatViewActivity.class.getName())) {  /* 채팅뷰 */

                    // While the chat view is open, types 100 and 101 go out as a broadcast limited
                    // to this package with action GCM_RECEIVE_ACTION, carrying the raw strings
                    // rather than the parsed ints. Any other type shows a toast instead.
                    if(nType == 100 || nType == 101) {
                        Intent intent = new Intent();
                        intent.setAction("GCM_RECEIVE_ACTION");
                        intent.setPackage(getPackageName());
                        intent.putExtra("mbrsid",srtMbrSid);
                        intent.putExtra("mstsid",strMstSid);
                        intent.putExtra("type",strType);
                        intent.putExtra("msg",strMessage);
                        sendBroadcast(intent);  /// 채팅방 메세지 수신 확인
                    }else {
                        showToast();
                    }

                } else {

                    // Outside the chat view, types 101 and 103 only show a toast. Other types ring
                    // and open the dialog while the main activity exists, and otherwise fall back
                    // to the notification. For example, type 100 with no main activity posts
                    // notification id 1.
                    if (nType == 101 || nType == 103) {  //**메세지,**실패
                        showToast();

                    } else {

                        if (BaseActivity.staticMainActivity != null) { /* 메인뷰 */
                            if(r != null) {
                                r.play();
                            }
                            showDialog();
                            Logs.Debug("isforeground  showDialog===============================================================");
                        } else {
                            showCustomLayoutNotification();
                        }
                    }
                }

            }

        } else { //백그라운드
            Logs.Debug("어플 비활성상태 Push Messge Received");
            Logs.Debug("TYPE: "+strType);

            // The notification is posted first; setBadge then reads the nType parsed above.
            showCustomLayoutNotification();
            setBadge();
        }

    }

    /**
     * The toast must be shown on the UI thread. The message is captured before posting, so a
     * message parsed in between does not replace it.
     */
    public void showToast() {  //토스트 메세지

        if(BaseActivity.currentActivity != null) {
            final String message = strMessage;
            BaseActivity.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked again inside the Runnable because the activity reference can be
                    // cleared between posting and running.
                    if(BaseActivity.currentActivity != null) {
                        AppHelper.showToast(BaseActivity.currentActivity, message);
                    }
                }
            });
        }
    }

    public void showDialog() { //인앱 다이얼로그

        // Called only after onMessageReceived has found currentActivity non-null. The intent is
        // started from the service context, which needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP removes
        // anything above an existing PushDialogActivity in its task.
        Intent intent = new Intent(BaseActivity.currentActivity, PushDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("TYPE", nType);
        intent.putExtra("MSTSID", nMstSid);
        intent.putExtra("MBRSID", nMbrSid);
        intent.putExtra("OWNER", strOwner);
        intent.putExtra("MSG", strMessage);
        startActivity(intent);
    }

    public void showPopUpPush() { //팝업 다이얼로그

        Intent intent = new Intent(this, PushPopupActivity.class);
        // Sends the same extras as showDialog. SINGLE_TOP hands the intent to a PushPopupActivity
        // already on top instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("TYPE", nType);
        intent.putExtra("MSTSID", nMstSid);
        intent.putExtra("MBRSID", nMbrSid);
        intent.putExtra("OWNER", strOwner);
        intent.putExtra("MSG", strMessage);
        startActivity(intent);

    }

    private void showCustomLayoutNotification() { //커스텀레이아웃

        //Create Notification Builder
        Notification.Builder builder = createNotification();

        // Get the layout to use in the custom notification
        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.custom_notification);

        // Set notification content
        notificationLayout.setImageViewResource(R.id.img, R.drawable.icon_clear);
        notificationLayout.setTextViewText(R.id.title, strTitle);
        notificationLayout.setTextViewText(R.id.message, strMessage);

        // setContent replaces the standard content view with the custom layout, so the default
        // title and text set in createNotification are not drawn in it.
        builder.setContent(notificationLayout);

        // pending intent action
        builder.setContentIntent(createPendingIntent());

        //Notify
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new notification replace the previous one, so only the latest
        // message stays in the status bar.
        notificationManager.notify(1, builder.build());
    }

    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        // Only TYPE, MBRSID and MSTSID reach MainActivity; OWNER and the text are not passed.
        intent.putExtra("TYPE", nType);
        intent.putExtra("MBRSID", nMbrSid);
        intent.putExtra("MSTSID", nMstSid);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // addParentStack places MainActivity's declared parent activities beneath it, so Back from
        // the opened screen follows that hierarchy.
        stackBuilder.addParentStack(MainActivity.class).addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so it always carries the latest message's values.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;

    }

    private Notification.Builder createNotification() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon); //해당 레이아웃에 기본적으로 들어가야할 비트맵 이미지
        // DEFAULT_ALL turns on the default sound, vibration and lights, and setAutoCancel removes
        // the notification once it is tapped.
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.icon_notification) //수신할 때 나타나는 아이콘
                .setLargeIcon(bitmap)
                .setContentTitle("StatusBar Title") //기본 타이틀
                .setContentText("StatusBar subTitle") //기본 텍스트
                .setSmallIcon(R.drawable.icon_notification) //수신할 때 나타나는 아이콘
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL);

        // These setters exist only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_MESSAGE).setPriority(Notification.PRIORITY_HIGH).setVisibility(Notification.VISIBILITY_PUBLIC);  //** 백그라운드일때, 롤리팝버전부턴 팝업 알림 가능
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 every notification needs a channel; if no channel with this id exists,
            // the system drops the notification.
            builder.setChannelId("frendy2_noti_id");
        }

        return builder;
    }

    private void setBadge() {

        mPref = getSharedPreferences("SaveState", 0);
        mEdit = mPref.edit();
        mEdit.commit();

        SharedPref.createSharedPref(this);

        // The broadcast carries the running total, not an increment. For example, a stored
        // badgecnt of 4 sends 5 and then saves 5.
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        int nGcmSetBadgeCount = SharedPref.getInt("badgecnt", 0);
        nGcmSetBadgeCount += 1;
        Logs.Debug("GcmSetBadge_Count: "+nGcmSetBadgeCount); //뱃지 +1하는 로그

        badgeIntent.putExtra("badge_count", nGcmSetBadgeCount);
        badgeIntent.putExtra("badge_count_package_name", getPackageName());
        badgeIntent.putExtra("badge_count_class_name", getLauncherClassName());
        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get the broadcast as well.
        badgeIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(badgeIntent);

        SharedPref.put("badgecnt", nGcmSetBadgeCount);

        // Besides the total, one category counter is raised per type group: 300, 302, 500 and 501
        // count as news, 301 as select, 100 as chat and 102 as memo. Any other type raises only
        // the total.
        int  nNewsBadgeCnt   = SharedPref.getInt("newsbadgecnt", 0);
        int  nMemoBadgeCnt   = SharedPref.getInt("memobadgecnt", 0);
        int  nChatBadgeCnt   = SharedPref.getInt("chatbadgecnt", 0);
        int  nSelectBadgeCnt = SharedPref.getInt("selectbadgecnt", 0);

        if (nType == 501 || nType == 500 || nType == 302 || nType == 300) { /* NEWS */
            nNewsBadgeCnt += 1;
            SharedPref.put("newsbadgecnt", nNewsBadgeCnt);
            Logs.Debug("GCMListnerService nNewsBadgeCnt ==================================================================> "+nNewsBadgeCnt);
        }

        else if (nType == 301) { /* SELECT */
            nSelectBadgeCnt += 1;
            SharedPref.put("selectbadgecnt", nSelectBadgeCnt);
        }

        else if (nType == 100) {  /* CHAT */
            nChatBadgeCnt += 1;
            SharedPref.put("chatbadgecnt", nChatBadgeCnt);
        }

        else if (nType == 102) {  /* MEMO */
            nMemoBadgeCnt += 1;
            SharedPref.put("memobadgecnt", nMemoBadgeCnt);
        }
    }

    /**
     * Queries the MAIN/LAUNCHER activities of this package and returns the class name of the first
     * match, or an empty string when none resolves. The result is sent as badge_count_class_name.
     */
    private String getLauncherClassName() {
        // Create the intent to start the Launcher activity
        String launcherClassName = "";
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(getApplicationContext().getPackageName());

        List<ResolveInfo> resolveInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            launcherClassName = resolveInfoList.get(0).activityInfo.name;
        }
        return launcherClassName;
    }
}
