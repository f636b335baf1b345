package com.garderen.frendy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garderen.frendy2.Fragments.Fragment_OnlineLbs;
import com.garderen.frendy2.Page_Activity.MainActivity;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.model.DataObjects;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTestBase {
    private static int seq;
    private int me;

    @After
    public void resetServer() {
        server.popNotice(0);
        server.setLatestVersion(null, false, null);
    }

    /** A unique name for this run. */
    private static String name(String base) {
        return base + (++seq) + "x" + (System.nanoTime() % 100000);
    }

    /** Signs in a new member (female, 1995, Seoul) and opens the main screen as the start does. */
    private MainActivity open() {
        me = storeSignedInMember(name("me") + "@example.com", "secret1");
        Activity a = startApp();
        assertEquals(MainActivity.class, a.getClass());
        return (MainActivity) a;
    }

    /** A member with a profile photo. */
    private static int member(String nick, int sex, String birth, double lat, double lng) {
        int sid = server.addMember(null, null, nick, sex, birth, "KR", lat, lng);
        server.setProfilePhoto(sid);
        return sid;
    }

    /** The nicks that the home grid shows, once it has at least n rows. */
    private static List<String> homeNicks(MainActivity main, int n) {
        RecyclerView rv = main.findViewById(R.id.recyclerview);
        assertTrue("home list", idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= n));
        return nicks(main);
    }

    private static List<String> nicks(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.recyclerview);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            l.add(((TextView) rv.getChildAt(i).findViewById(R.id.txt_nick)).getText().toString());
        return l;
    }

    @Test
    public void homeListsMembersPagesAndOpensAProfile() {
        String nick = name("Kim");
        for (int i = 0; i < 31; i++) member(i == 0 ? nick : name("Lee"), 0, "1990-01-01", 37.5, 127.0);
        MainActivity main = open();
        assertTrue(main.mFragment instanceof Fragment_OnlineLbs);
        RecyclerView rv = main.findViewById(R.id.recyclerview);
        homeNicks(main, 30);
        assertEquals(30, rv.getAdapter().getItemCount());

        rv.scrollToPosition(29);
        assertTrue("next page", idleUntil(() -> rv.getAdapter().getItemCount() > 30));

        rv.scrollToPosition(0);
        idleUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_item).performClick();
        Intent next = nextStarted(main);
        assertEquals(PagerProfileActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("data"));
    }
}
