/*
 * Tests the sign-in threads against the local server by giving them a main-looper Handler that
 * logs each message as "what:arg1", then idling the looper until a message with what 4 arrives;
 * its arg1 is the result code. One test feeds JSON straight to the member parsers and checks what
 * MemberData keeps. The others drive Check_MbrThread and Reg_MbrThread through success, wrong
 * password, unknown email, platform-only account, duplicate email, and a port where nothing
 * listens.
 */
package com.garderen.frendy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garderen.frendy2.model.JsonParsingContainer;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.thread.Check_MbrThread;
import com.garderen.frendy2.thread.Reg_MbrThread;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rules under the sign-in jobs: check_mbr parsing, what MemberData keeps of it, the threads' request and reply handling. */
public class CoreRulesTest extends AppTestBase {
    private Context ctx;
    /**
     * Cleared before each thread run, so last() sees only that run's messages.
     */
    private final List<String> got = new ArrayList<>();
    /** Records each message as "what:arg1". */
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            got.add(m.what + ":" + m.arg1);
        }
    };

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Gives MemberData an activity-backed instance before each test, and the parsing test
        // reads it through getInstance.
        MemberData.createInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private String last() {
        // Returns an empty string when nothing has arrived yet, so startsWith("4:") stays false
        // instead of throwing.
        return got.isEmpty() ? "" : got.get(got.size() - 1);
    }

    /** Runs a check_mbr thread (sort 3 with email/password, 1/2 with a platform id) and returns its final arg1. */
    private int check(int sort, String email, String secret, JsonParsingContainer into) {
        got.clear();
        // Sort 3 sends the secret as the password argument and leaves the platform id blank, while
        // sorts 1 and 2 do the reverse.
        new Check_MbrThread(recorder, ctx, email, sort == 3 ? "" : secret, "", sort == 3 ? secret : "", 0, "en", into, sort).start();
        assertTrue(idleUntil(() -> last().startsWith("4:")));
        // substring(2) skips "4:", so "4:-2" gives -2.
        return Integer.parseInt(last().substring(2));
    }

    @Test
    public void checkMbrReplyIsParsedAndKeptByMemberData() throws Exception {
        // The reply holds every field the member parser reads, and removing one below must set
        // JsonError.
        JSONObject reply = new JSONObject("{update:1,updatemsg:'new!',curver:'2.5',popnotice:1,notititle:'T',noticontent:'C',"
                + "mbrsid:42,email:'k@example.com',profimg:'p.jpg',country:'KR',nick:'Kim',sex:1,birth:'1990-04-05',age:36,"
                + "region:3,language:'ko',national:'kr.png',greeting:'hi',regdt:'2020-01-01',push:'CFN',chatcnt:2,pushid:'x',"
                + "vuser:1,intercnt:4,point:70,chatsetting:0,checkin:3}");
        JsonParsingContainer c = MemberData.getInstance().getJsonParsingContainer();
        c.mMemberInfo.JsonParsingOfData(reply, null);
        assertFalse(c.mMemberInfo.JsonError);
        MemberData.getInstance().setMbrSharedPreference(42);
        MemberData m = MemberData.getInstance();
        assertEquals(42, m.getMbrSid());
        assertEquals("Kim", m.getMbrNick());
        assertEquals(1, m.getMbrGender());
        assertEquals("1990-04-05", m.getMbrBirth());
        assertEquals("KR", m.getMbrCountry());
        assertEquals("ko", m.getMbrLanguage());
        assertEquals(70, m.getPoint());
        assertEquals(3, m.getCheckIn());
        assertEquals("2.5", m.getMbrCurverVersion());

        // a non-member reply keeps only the update fields; a reply missing a key is marked
        c.mNotMemberInfo.JsonParsingOfData(new JSONObject("{update:0,updatemsg:'',curver:'2.6',mbrsid:0,language:'EN',profimg:''}"), null);
        // With sid 0, MemberData takes the non-member reply: the sid reads 0 and curver 2.6
        // replaces 2.5.
        MemberData.getInstance().setMbrSharedPreference(0);
        assertEquals(0, m.getMbrSid());
        assertEquals("2.6", m.getMbrCurverVersion());
        reply.remove("nick");
        c.mMemberInfo.JsonParsingOfData(reply, null);
        assertTrue(c.mMemberInfo.JsonError);
    }

    @Test
    public void checkMbrThreadAsksTheServerAndAnswersWithItsCode() {
        int sid = server.addMember("rule@example.com", "pw1234", "Ruler", 0, "1985-09-09", "JP", 35.0, 139.0);
        JsonParsingContainer c = new JsonParsingContainer();
        assertEquals(sid, check(3, "rule@example.com", "pw1234", c));
        // A successful check also posts "2:0" before its final message.
        assertTrue(got.contains("2:0"));
        assertEquals("Ruler", c.mMemberInfo.mNick);
        assertEquals("1985-09-09", c.mMemberInfo.mBirth);
        assertEquals(-1, check(3, "rule@example.com", "wrong", c));
        assertEquals(0, check(3, "nobody-here@example.com", "pw1234", c));
        // For an account with an empty password linked to platform 1, email sign-in answers -2 and
        // platform sign-in a positive sid. An unknown platform-2 id answers 0.
        server.addMember("gg@example.com", "", "Gee", 0, "1985-09-09", "JP", 35.0, 139.0);
        server.linkPlatform("gg@example.com", 1, "g-77");
        assertEquals(-2, check(3, "gg@example.com", "pw1234", c));
        assertTrue(check(1, "gg@example.com", "g-77", c) > 0);
        assertEquals(0, check(2, "fb-new@example.com", "fb-77", c));
    }

    @Test
    public void regMbrThreadPostsTheMemberAndAnswersWithItsCode() {
        got.clear();
        // Birth goes in as 19990102 and comes back from check_mbr as 1999-01-02.
        new Reg_MbrThread(recorder, ctx, "reg@example.com", "pw1234", "Reggie", 1, "19990102", "37.5", "127.0", "Seoul", 3).start();
        assertTrue(idleUntil(() -> last().startsWith("4:")));
        int sid = Integer.parseInt(last().substring(2));
        assertEquals(server.sidOf("reg@example.com"), sid);
        JsonParsingContainer c = new JsonParsingContainer();
        assertEquals(sid, check(3, "reg@example.com", "pw1234", c));
        assertEquals("Reggie", c.mMemberInfo.mNick);
        assertEquals("1999-01-02", c.mMemberInfo.mBirth);
        assertEquals(1, c.mMemberInfo.mSex);

        got.clear();
        // Registering the same email again with other details answers -1.
        new Reg_MbrThread(recorder, ctx, "reg@example.com", "other", "Reggie2", 0, "19990102", "37.5", "127.0", "Seoul", 3).start();
        assertTrue(idleUntil(() -> last().startsWith("4:")));
        assertEquals("4:-1", last());
    }

    @Test
    public void threadsGiveUpWhenTheServerDoesNotAnswer() throws Exception {
        // Binding port 0 and then closing the socket yields a free port with nothing listening, so
        // every connection is refused.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("frendy.server", "http://127.0.0.1:" + port);
        try {
            new Check_MbrThread(recorder, ctx, "a@example.com", "", "", "pw", 0, "en", new JsonParsingContainer(), 3).start();
            // Each thread reports the failed request as "1:0".
            assertTrue(idleUntil(() -> got.contains("1:0")));
            new Reg_MbrThread(recorder, ctx, "a@example.com", "pw", "Nick", 0, "19900101", "", "", "", 3).start();
            assertTrue(idleUntil(() -> got.stream().filter("1:0"::equals).count() == 2));
            // Advancing the looper clock past the delay shows that no message with what 4 follows
            // the failure.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // past check_mbr's 2.5 s reply delay
            assertFalse(got.toString(), got.stream().anyMatch(m -> m.startsWith("4:")));
        } finally {
            // Restores the property so later tests reach the local server again.
            System.setProperty("frendy.server", server.baseUrl());
        }
    }
}
