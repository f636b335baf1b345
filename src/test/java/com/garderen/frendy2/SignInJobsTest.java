/*
 * Drives each sign-in and sign-up job under Robolectric by building every screen that the previous
 * one started, tapping its views and handing the finished screen's result back to its starter.
 * Child does the hand-off: building one consumes the parent's next for-result start, and done()
 * may only follow the child's finish. Small helpers wrap clicks, typing, alert dialogs, password
 * prompts and the date picker. After each flow, assertions check what the server fixture recorded
 * and what SharedPref now holds. The Google and Facebook accounts are static fields that a test
 * sets and the @After method clears.
 */
package com.garderen.frendy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Activity.StartActivity;
import com.garderen.frendy2.Page_Login.LoginActivity;
import com.garderen.frendy2.Page_Login.PasswordActivity;
import com.garderen.frendy2.Page_Login.SignUpActivity;
import com.garderen.frendy2.Page_Login.SignupRegistNonPlatformActivity;
import com.garderen.frendy2.Page_Login.SignupRegistPlatformActivity;
import com.garderen.frendy2.Page_MyProfile.MyProfileSettingActivity;
import com.garderen.frendy2.Page_MyProfile.SettingView.SettingViewActivity;
import com.garderen.frendy2.util.SharedPref;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Signing in and signing up, each job from StartActivity as the app joins the screens. */
public class SignInJobsTest extends AppTestBase {

    /** A screen that another started for a result; done() hands its result back to the starter. */
    static final class Child {
        /**
         * The screen that started the request and the screen built from it.
         */
        final Activity parent, act;
        /**
         * The exact intent that was started for a result; receiveResult needs it to match the
         * result to the parent's pending request.
         */
        final Intent request;

        /**
         * Pops the parent's oldest for-result start, so each construction uses up one request, and
         * fails at once if none is queued.
         */
        Child(Activity parent) {
            this.parent = parent;
            ShadowActivity.IntentForResult r = shadowOf(parent).getNextStartedActivityForResult();
            assertNotNull("nothing started for a result", r);
            request = r.intent;
            // setup() runs the activity through create, start and resume, so its views exist and
            // listeners are bound before the test touches them.
            act = Robolectric.buildActivity(classOf(r.intent), r.intent).setup().get();
        }

        /**
         * Only valid once the child has called finish(); it then delivers the child's result code
         * and result intent to the parent as onActivityResult, which moves the parent to its next
         * step.
         */
        void done() {
            assertTrue(act.getClass().getSimpleName() + " did not finish", act.isFinishing());
            shadowOf(parent).receiveResult(request, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        }
    }

    /**
     * Reads a string resource from the application, so expected texts follow the current locale.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * performClick returns true only when a click listener ran, so the assertion fails on a view
     * that has no listener.
     */
    static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Robolectric keeps the most recent AlertDialog even after it is dismissed, so callers must
     * check isShowing where that matters.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        // Returns null when no dialog exists; String.valueOf turns the CharSequence message into a
        // String so equals compares text.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Waits for a dialog with this message. */
    static AlertDialog awaitDialog(int msgId) {
        // Both the message and isShowing are checked, so an older dialog with the same text that
        // was already dismissed does not count.
        assertTrue("no dialog: " + str(msgId), idleUntil(() -> str(msgId).equals(message(dialog())) && dialog().isShowing()));
        return dialog();
    }

    static void press(AlertDialog d, int which) {
        // Clicking the button runs its listener and, for a standard AlertDialog, dismisses it.
        d.getButton(which).performClick();
        // The condition is always true, so this idle step never fails the test.
        idleUntil(() -> true);
    }

    /** Types into the EditText that a dialog shows as its view, and presses OK. */
    static void answer(String text) {
        AlertDialog d = dialog();
        // Takes the first child of the dialog's custom view, so this only works for a prompt whose
        // EditText is that first child.
        EditText e = (EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
        e.setText(text);
        press(d, AlertDialog.BUTTON_POSITIVE);
    }

    /** Opens the birth date picker by this view and sets the date (month 1-12). */
    static void pickDate(Activity a, int id, int y, int m, int d) {
        click(a, id);
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based: pickDate(a, id, 1996, 3, 14) sets (1996, 2, 14), which
        // the sign-up test then expects as "1996-03-14".
        p.updateDate(y, m - 1, d);
        press(p, DatePickerDialog.BUTTON_POSITIVE);
    }

    static boolean started(Activity from, Class<?> cls) {
        Intent i = nextStarted(from);
        // The component is null for an implicit intent, and such an intent never matches.
        return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for LoginActivity's look-up of this device's email (search_email), which may fill the email in. */
    static void awaitDeviceEmail(Activity login) {
        // Polls until LoginActivity's private mEmail field is non-null, which marks the device
        // e-mail look-up as done, even if it found nothing to fill in.
        assertTrue(idleUntil(() -> {
            try {
                java.lang.reflect.Field f = LoginActivity.class.getDeclaredField("mEmail");
                f.setAccessible(true);
                return f.get(login) != null;
            } catch (ReflectiveOperationException e) {
                // The lambda cannot throw a checked exception, so reflection failures are rethrown
                // unchecked and fail the test.
                throw new IllegalStateException(e);
            }
        }));
    }

    /** Waits until parent starts a screen for a result, and opens it. */
    static Child awaitChild(Activity parent) {
        // Only peeks at the queue, so the Child built below still finds the request and consumes
        // it.
        assertTrue(idleUntil(() -> shadowOf(parent).peekNextStartedActivityForResult() != null));
        return new Child(parent);
    }

    /** Hands the Google or Facebook sign-in intent straight back as its result, as the stand-ins expect. */
    static void handBack(Activity act) {
        // Pops the pending sign-in request and returns that same intent as the data with
        // RESULT_OK.
        ShadowActivity.IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, r.intent);
    }

    /** Starts the app again (the permission is granted by now) and returns the screen it opens. */
    static Intent restart(Intent launch) {
        // A new StartActivity, with the permission granted in an earlier step, starts its next
        // screen without the explanation dialog.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        assertTrue(idleUntil(() -> nextStarted(start) != null));
        return nextStarted(start);
    }

    static Intent restart() {
        return restart(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Assumes an explicit intent: a null component would throw here.
     */
    static boolean isMain(Intent i) {
        return i.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    @After
    public void signOutStandIns() {
        // These static accounts would otherwise carry over into the next test and change which
        // platform looks signed in.
        GoogleSignInAccount.signedIn = null;
        Profile.signedIn = null;
    }

    /** A fresh install started as the launcher does, resting on the sign-up screen. */
    static SignUpActivity freshStart() {
        // startApp leaves the app on the screen a fresh install reaches, here always the sign-up
        // screen.
        Activity a = startApp();
        assertEquals(SignUpActivity.class, a.getClass());
        // Each pass pops one queued entry until the queue is empty, so later Child constructions
        // see only starts made by the test's own taps.
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            // the start's own startActivity is kept among the results too: drop it
        }
        return (SignUpActivity) a;
    }

    // ---- 1. fresh install

    @Test
    public void freshInstallAsksPermissionThenOpensSignUp() {
        // Launched like the launcher does, with MAIN and LAUNCHER, so StartActivity takes its
        // first-start branch.
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        // The explanation dialog's own button leads to the system permission request checked
        // below.
        explain.findViewById(R.id.btn_done).performClick();
        ShadowActivity.PermissionsRequest req = shadowOf(start).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_PHONE_STATE, req.requestedPermissions[0]);
        // Grants in the application shadow first, so later checkSelfPermission calls agree with
        // the result handed in next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        // Robolectric shows no system permission dialog, so the test delivers the grant itself.
        start.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(idleUntil(() -> started(start, SignUpActivity.class)));
        // StartActivity finishes itself once it forwards to sign-up.
        assertTrue(start.isFinishing());
    }

    // ---- 2. sign up by email

    /** SignUpActivity -> LoginActivity -> the email sign-up screen. */
    static Child[] openEmailSignUp() {
        // Chain: sign-up's email button opens LoginActivity for a result, whose sign-up button
        // opens the e-mail registration screen for a result.
        SignUpActivity su = freshStart();
        click(su, R.id.btn_login);
        Child login = new Child(su);
        click(login.act, R.id.btn_signup);
        // Index 0 is the login screen and index 1 is the registration screen; they must be done()
        // in that order.
        return new Child[]{login, new Child(login.act)};
    }

    @Test
    public void signUpByEmailRegistersSignsInAndOpensMain() {
        Child[] c = openEmailSignUp();
        Activity np = c[1].act;
        assertEquals(SignupRegistNonPlatformActivity.class, np.getClass());
        type(np, R.id.edit_email, "newbie@example.com");
        click(np, R.id.gender_female);
        // The female choice is expected below as sex 1.
        pickDate(np, R.id.layout_birthday, 1996, 3, 14);
        click(np, R.id.layout_pass);
        // The password prompt asks twice, and both entries must match.
        answer("sesame7");
        answer("sesame7");
        type(np, R.id.edit_nickname, "Newbie");   // typed after the password, as a user may
        click(np, R.id.btn_login);
        assertTrue(idleUntil(np::isFinishing));
        // The registration result reaches login first, and login's result then reaches the sign-up
        // screen, which opens MainActivity.
        c[1].done();
        c[0].done();
        assertTrue(started(c[0].parent, MainActivity.class));
        // sidOf yields a positive member id once the server knows the e-mail and 0 otherwise.
        int sid = server.sidOf("newbie@example.com");
        assertTrue(sid > 0);
        assertEquals(sid, SharedPref.getInt("mbrsid"));
        assertEquals("Newbie", SharedPref.getString("nick"));
        assertEquals("1996-03-14", SharedPref.getString("birth"));
        assertEquals(1, SharedPref.getInt("sex"));
    }

    @Test
    public void emailSignUpMistakesShowTheirMessagesAndSendNothing() {
        // Only the registration screen is needed here; the Child chain is never completed.
        Activity np = openEmailSignUp()[1].act;
        type(np, R.id.edit_email, "not-an-email");
        type(np, R.id.edit_nickname, "Shorty");
        pickDate(np, R.id.layout_birthday, 1990, 1, 2);
        click(np, R.id.layout_pass);
        answer("ab");
        answer("ab");
        // The e-mail is checked before the two-letter password, so the first attempt shows only
        // the e-mail error.
        click(np, R.id.btn_login);
        assertEquals(str(R.string.login_input_email_error2), ShadowToast.getTextOfLatestToast());
        type(np, R.id.edit_email, "shorty@example.com");
        click(np, R.id.btn_login);
        assertEquals(str(R.string.login_input_pass_error2), ShadowToast.getTextOfLatestToast());
        // A member id of 0 means no registration request reached the server.
        assertEquals(0, server.sidOf("shorty@example.com"));
    }

    // ---- 3. sign in by email

    /** SignUpActivity's email button opens LoginActivity; once its device look-up is in, types email and password and signs in. */
    static Child signInByEmail(SignUpActivity su, String email, String password) {
        click(su, R.id.btn_login);
        Child login = new Child(su);
        // Types only after the device e-mail look-up finishes, so that look-up cannot overwrite
        // the typed e-mail.
        awaitDeviceEmail(login.act);
        type(login.act, R.id.edit_email, email);
        // On this screen the password goes into the field whose id is edit_nickname.
        type(login.act, R.id.edit_nickname, password);
        // The login button must be visible before the tap, so a screen that hides it for
        // incomplete input fails here instead.
        assertEquals(View.VISIBLE, login.act.findViewById(R.id.btn_login).getVisibility());
        click(login.act, R.id.btn_login);
        return login;
    }

    @Test
    public void signInByEmailOpensMainAndTheDeviceEmailIsFilledIn() {
        // addMember returns the new member's id, which the app is expected to store as mbrsid.
        int sid = server.addMember("signer@example.com", "right1", "Signer", 0, "1990-01-01", "US", 37.5, 127.0);
        SignUpActivity su = freshStart();
        Child login = signInByEmail(su, "signer@example.com", "right1");
        assertTrue(idleUntil(login.act::isFinishing));
        login.done();
        assertTrue(started(su, MainActivity.class));
        assertEquals(sid, SharedPref.getInt("mbrsid"));
        // this device is now the member's: the sign-in screen fills the email in
        SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        click(again, R.id.btn_login);
        Activity la = new Child(again).act;
        assertTrue(idleUntil(() -> "signer@example.com".equals(text(la, R.id.edit_email))));
    }

    @Test
    public void wrongPasswordAndUnknownEmailShowTheirDialogs() {
        server.addMember("careful@example.com", "right1", "Careful", 1, "1992-02-02", "US", 37.5, 127.0);
        SignUpActivity su = freshStart();
        Child login = signInByEmail(su, "careful@example.com", "wrong1");
        // The wrong password gets the password dialog; pressing OK leaves the login screen open
        // for a retry.
        press(awaitDialog(R.string.start_password_dialog_message), AlertDialog.BUTTON_POSITIVE);
        type(login.act, R.id.edit_email, "nobody@example.com");
        click(login.act, R.id.btn_login);
        awaitDialog(R.string.start_nonmember_dialog_message);
        // The login screen stays open, and mbrsid stays 0, meaning no member was stored.
        assertTrue(!login.act.isFinishing() && SharedPref.getInt("mbrsid") == 0);
    }

    // ---- 4. the next start

    @Test
    public void nextStartGoesStraightToMainWithThePushExtras() {
        int sid = server.addMember("again@example.com", "right1", "Again", 0, "1990-01-01", "US", 37.5, 127.0);
        SignUpActivity su = freshStart();
        Child login = signInByEmail(su, "again@example.com", "right1");
        assertTrue(idleUntil(login.act::isFinishing));
        login.done();
        // Clearing only the member id shows that the next start looks the member up again from
        // what else was stored.
        SharedPref.put("mbrsid", 0);
        // A notification-style launch: the extras TYPE 100, MSTSID 77 and MBRSID 5 should reach
        // MainActivity unchanged.
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("TYPE", 100).putExtra("MSTSID", 77).putExtra("MBRSID", 5);
        Intent main = restart(push);
        assertTrue(isMain(main));
        assertEquals(100, main.getIntExtra("TYPE", 0));
        assertEquals(77, main.getIntExtra("MSTSID", 0));
        assertEquals(5, main.getIntExtra("MBRSID", 0));
        // The restart restored mbrsid, which was set to 0 above.
        assertEquals(sid, SharedPref.getInt("mbrsid"));
    }

    // ---- 5, 6. Google and Facebook

    /** Completes the platform sign-up screen (email and name come filled in) with a birthday. */
    static void completePlatformSignUp(Child reg) {
        assertEquals(SignupRegistPlatformActivity.class, reg.act.getClass());
        // The platform screen still needs a birthday; the e-mail and name come from the account.
        pickDate(reg.act, R.id.layout_birthday, 1994, 7, 9);
        assertEquals(View.VISIBLE, reg.act.findViewById(R.id.btn_login).getVisibility());
        click(reg.act, R.id.btn_login);
        assertTrue(idleUntil(reg.act::isFinishing));
        reg.done();
    }

    @Test
    public void googleSignUpOpensMainAndNextTimeGoesStraightIn() {
        GoogleSignInAccount.signedIn = new GoogleSignInAccount("g-1001", "gina@example.com", "Gina Park");
        SignUpActivity su = freshStart();
        click(su, R.id.btn_login_google);
        // The sign-up screen receives its own Google sign-in request back and then opens the
        // platform registration screen for a result.
        handBack(su);
        completePlatformSignUp(awaitChild(su));
        assertTrue(started(su, MainActivity.class));
        int sid = server.sidOf("gina@example.com");
        assertTrue(sid > 0);
        assertEquals(sid, SharedPref.getInt("mbrsid"));
        assertEquals("Gina Park", SharedPref.getString("nick"));
        assertTrue(isMain(restart()));
    }

    @Test
    public void facebookSignUpOpensMainAndNextTimeGoesStraightIn() {
        Profile.signedIn = new Profile("fb-2002", "Fred Fox", "fred@example.com");
        SignUpActivity su = freshStart();
        click(su, R.id.btn_login_facebook);
        handBack(su);
        completePlatformSignUp(awaitChild(su));
        assertTrue(started(su, MainActivity.class));
        int sid = server.sidOf("fred@example.com");
        assertTrue(sid > 0);
        assertEquals(sid, SharedPref.getInt("mbrsid"));
        // A Facebook sign-up stores loginfosorting 2, and the Google switch test below expects 1.
        assertEquals(2, SharedPref.getInt("loginfosorting"));
        assertTrue(isMain(restart()));
    }

    @Test
    public void platformSignUpWithATooShortNicknameShowsItsMessageAndSendsNothing() {
        // A two-letter name arrives as the nickname, one short of the minimum the toast names.
        GoogleSignInAccount.signedIn = new GoogleSignInAccount("g-4004", "al@example.com", "Al");
        SignUpActivity su = freshStart();
        click(su, R.id.btn_login_google);
        handBack(su);
        Activity pl = awaitChild(su).act;
        pickDate(pl, R.id.layout_birthday, 1994, 7, 9);
        click(pl, R.id.btn_login);
        assertEquals(str(R.string.nickname_mustbe_morethat3), ShadowToast.getTextOfLatestToast());
        // No member exists for the e-mail, so the short nickname stopped the request before it was
        // sent.
        assertEquals(0, server.sidOf("al@example.com"));
    }

    @Test
    public void aBirthDateHandedInCountsWithoutPickingIt() {
        GoogleSignInAccount.signedIn = new GoogleSignInAccount("g-5005", "bea@example.com", "Bea Kim");
        SignUpActivity su = freshStart();
        click(su, R.id.btn_login_google);
        handBack(su);
        assertTrue(idleUntil(() -> shadowOf(su).peekNextStartedActivityForResult() != null));
        // Adds the extra to the queued intent before the screen is built, so it is already there
        // when the screen is created.
        shadowOf(su).peekNextStartedActivityForResult().intent.putExtra("birth", "19940709");
        Child reg = new Child(su);
        // The login button shows with no date picked, because the handed-in birth counts.
        assertEquals(View.VISIBLE, reg.act.findViewById(R.id.btn_login).getVisibility());
        click(reg.act, R.id.btn_login);
        assertTrue(idleUntil(reg.act::isFinishing));
        assertTrue(server.sidOf("bea@example.com") > 0);

        // The same rule for the e-mail registration screen, built directly with sorting 3 and a
        // birth extra.
        Intent i = new Intent(su, SignupRegistNonPlatformActivity.class).putExtra("sorting", 3).putExtra("birth", "19960314");
        Activity np = Robolectric.buildActivity(SignupRegistNonPlatformActivity.class, i).setup().get();
        type(np, R.id.edit_email, "dora@example.com");
        type(np, R.id.edit_nickname, "Dora");
        click(np, R.id.layout_pass);
        answer("sesame7");
        answer("sesame7");
        click(np, R.id.btn_login);
        assertTrue(idleUntil(np::isFinishing));
        assertTrue(server.sidOf("dora@example.com") > 0);
    }

    @Test
    public void facebookWithoutAnEmailAfterGoogleLeavesTheEmailEmpty() {
        GoogleSignInAccount.signedIn = new GoogleSignInAccount("g-7", "al@example.com", "Al");
        SignUpActivity su = freshStart();
        click(su, R.id.btn_login_google);
        handBack(su);
        Child google = awaitChild(su);
        assertEquals("al@example.com", text(google.act, R.id.edit_email));
        // Going back finishes the Google registration screen, so done() can hand its result to the
        // sign-up screen.
        google.act.onBackPressed();
        google.done();
        // Clearing Google leaves Facebook as the only signed-in account for the second attempt.
        GoogleSignInAccount.signedIn = null;
        Profile.signedIn = new Profile("fb-7", "Fred Fox", null);
        click(su, R.id.btn_login_facebook);
        handBack(su);
        Child facebook = awaitChild(su);
        assertEquals("Fred Fox", text(facebook.act, R.id.edit_nickname));
        // The e-mail shown for the earlier Google account is not carried over when Facebook gives
        // none.
        assertEquals("", text(facebook.act, R.id.edit_email));
    }

    // ---- 7. an email that is a Google account

    @Test
    public void emailOfAGoogleAccountOffersTheSwitchAndSwitches() {
        // The member has an empty password and is linked to platform 1 with the same account id
        // that the Google account below uses.
        int sid = server.addMember("gmailer@example.com", "", "Gmailer", 0, "1990-01-01", "US", 37.5, 127.0);
        server.linkPlatform("gmailer@example.com", 1, "g-3003");
        GoogleSignInAccount.signedIn = new GoogleSignInAccount("g-3003", "gmailer@example.com", "Gmailer");
        SignUpActivity su = freshStart();
        Child login = signInByEmail(su, "gmailer@example.com", "guess1");
        // Instead of a password error, the app offers to sign in with Google; accepting starts the
        // Google request from the login screen.
        press(awaitDialog(R.string.already_have_google_account), AlertDialog.BUTTON_POSITIVE);
        handBack(login.act);
        assertTrue(idleUntil(login.act::isFinishing));
        login.done();
        assertTrue(started(su, MainActivity.class));
        assertEquals(sid, SharedPref.getInt("mbrsid"));
        // Signing in through Google stores loginfosorting 1.
        assertEquals(1, SharedPref.getInt("loginfosorting"));
    }

    // ---- 8. forgotten password

    /** SignUpActivity -> LoginActivity -> "forgot password"; fills in the email and birth date and searches. */
    static Child[] searchPassword(String email, int y, int m, int d) {
        SignUpActivity su = freshStart();
        click(su, R.id.btn_login);
        Child login = new Child(su);
        awaitDeviceEmail(login.act);
        click(login.act, R.id.btn_searchpass);
        // The password search opens from the login screen for a result, so two Child levels finish
        // in turn.
        Child pw = new Child(login.act);
        assertEquals(PasswordActivity.class, pw.act.getClass());
        type(pw.act, R.id.edit_email, email);
        pickDate(pw.act, R.id.txt_birth, y, m, d);
        click(pw.act, R.id.btn_search);
        return new Child[]{login, pw};
    }

    @Test
    public void forgottenPasswordIsChangedAndSignsInWithTheNewOne() {
        int sid = server.addMember("forgot@example.com", "old111", "Forgetful", 0, "1991-06-15", "US", 37.5, 127.0);
        Child[] c = searchPassword("forgot@example.com", 1991, 6, 15);
        // A match on e-mail and birth date leads to a prompt for the new password, asked twice.
        awaitDialog(R.string.input_new_password);
        answer("new222");
        answer("new222");
        assertTrue(idleUntil(c[1].act::isFinishing));
        c[1].done();
        assertTrue(idleUntil(c[0].act::isFinishing));
        c[0].done();
        assertTrue(started(c[0].parent, MainActivity.class));
        assertEquals(sid, SharedPref.getInt("mbrsid"));
        // After the change, the app signs in with the new password and stores it under pass.
        assertEquals("new222", SharedPref.getString("pass"));
    }

    @Test
    public void passwordSearchThatMatchesNoMemberOffersTheHelpMail() {
        server.addMember("mismatch@example.com", "old111", "Mismatch", 0, "1991-06-15", "US", 37.5, 127.0);
        // The birth date is one day off, so the search matches nobody.
        Activity pw = searchPassword("mismatch@example.com", 1991, 6, 16)[1].act;
        press(awaitDialog(R.string.login_search_password_message_non), AlertDialog.BUTTON_POSITIVE);
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = nextStarted(pw).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].endsWith("@company.example"));
        // The password screen stays open after offering the mail.
        assertTrue(!pw.isFinishing());
    }

    // ---- 9. the about screen

    @Test
    public void aboutScreenOpensTextsMailAndVersionAndRestartsInTheChosenLanguage() {
        SignUpActivity su = freshStart();
        click(su, R.id.btn_guide);
        // The about screen is started without a result request, so it is read from the plain
        // started-activity queue.
        Intent i = shadowOf(su).getNextStartedActivity();
        Activity ab = Robolectric.buildActivity(classOf(i), i).setup().get();
        // Each pair is a button and the title its text screen must show.
        int[][] texts = {{R.id.btn_privacypolicy, R.string.signup_popprivacypolicy_title},
                {R.id.btn_termsofuse, R.string.signup_poptermsofuse_title}, {R.id.btn_notice, R.string.guide_menu_notice}};
        for (int[] t : texts) {
            click(ab, t[0]);
            Intent v = shadowOf(ab).getNextStartedActivity();
            assertEquals(SettingViewActivity.class.getName(), v.getComponent().getClassName());
            assertEquals(str(t[1]), text(Robolectric.buildActivity(SettingViewActivity.class, v).setup().get(), R.id.txt_title));
        }
        click(ab, R.id.btn_helpcenter);
        Intent mail = shadowOf(ab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(str(R.string.guide_menu_contactus)));
        click(ab, R.id.btn_version);
        assertTrue(message(dialog()).endsWith(str(R.string.no_need_update)));
        // With curver set to 9.9 the version check reports that an update is needed, and the OK
        // button then opens an ACTION_VIEW intent.
        SharedPref.put("curver", "9.9");
        click(ab, R.id.btn_version);
        assertTrue(message(dialog()).endsWith(str(R.string.need_update)));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(ab).getNextStartedActivity().getAction());
        // The language switch may change the default locale for the JVM; the finally block
        // restores it for later tests.
        Locale before = Locale.getDefault();
        try {
            click(ab, R.id.btn_lang);
            // The third list item is expected to choose Japanese and restart at the sign-up
            // screen.
            shadowOf(dialog()).clickOnItem(2);
            assertTrue(idleUntil(() -> started(ab, SignUpActivity.class)));
            assertEquals("ja", SharedPref.getString("language"));
            assertEquals("ja", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    // ---- 10. signing out

    @Test
    public void signingOutReturnsToTheStartWhichAsksAgain() {
        server.addMember("leaver@example.com", "right1", "Leaver", 0, "1990-01-01", "US", 37.5, 127.0);
        SignUpActivity su = freshStart();
        Child login = signInByEmail(su, "leaver@example.com", "right1");
        assertTrue(idleUntil(login.act::isFinishing));
        // The settings screen is built directly with type 1 while the signed-in state from above
        // is still stored.
        Activity settings = Robolectric.buildActivity(MyProfileSettingActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        click(settings, R.id.btn_logout);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Confirming the sign-out finishes settings and starts StartActivity.
        assertTrue(settings.isFinishing());
        assertTrue(started(settings, StartActivity.class));
        // With the stored sign-in gone, a new start leads to sign-up again.
        assertEquals(SignUpActivity.class.getName(), restart().getComponent().getClassName());
    }
}
