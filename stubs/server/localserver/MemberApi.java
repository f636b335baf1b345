// Stand-in for the app's backend (test-only local server): sign-in and sign-up, the member's own
// settings, and the member lists (near me, online, search).
package localserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;

import com.garderen.frendy2.util.LunartoStar;
import com.garderen.frendy2.util.MatchingScoreUtil;

import localserver.Db.Member;

final class MemberApi {
    private MemberApi() {
    }

    static void register(Db d, Map<String, Function<Req, J>> m) {
        // own account: >0 sid, 0 not a member, -1 wrong password, -2/-3 the email is a Google/Facebook account
        m.put("check_mbr", r -> {
            Member u = d.byEmail(r.b64("EMAIL"));
            int code = u == null ? 0 : u.plat == 1 ? -2 : u.plat == 2 ? -3 : u.pass.equals(r.b64("PASS")) ? u.sid : -1;
            return signedIn(d, r, code);
        });
        m.put("check_mbr4google", r -> platform(d, r, 1, r.b64("GID")));
        m.put("check_mbr4facebook", r -> platform(d, r, 2, r.b64("FID")));
        m.put("reg_mbr", r -> register(d, r, 3, r.b64("PW")));
        m.put("reg_mbr4google", r -> register(d, r, 1, r.b64("GID")));
        m.put("reg_mbr4facebook", r -> register(d, r, 2, r.b64("FID")));
        m.put("search_email", r -> {
            Member u = null;
            for (Member x : d.members.values())
                if (x.udid.equals(r.b64("UDID"))) u = x;
            return new J().p("result", u == null ? "" : u.email);
        });
        m.put("search_password", r -> {
            Member u = d.byEmail(r.b64("EMAIL"));
            boolean ok = u != null && u.birth.replace("-", "").equals(r.b64("BIRTH").replaceAll("\\D", ""));
            return Db.result(ok ? u.sid : 0);
        });
        m.put("mod_password", r -> {
            Member u = d.members.get(r.i("MBRSID"));
            if (u == null || !r.b64("CHECK").startsWith(String.valueOf(u.sid))) return Db.result(0);
            u.pass = r.b64("PASS");
            return Db.result(1);
        });
        m.put("check_emailudid", r -> {
            Member u = d.byEmail(r.b64("EMAIL"));
            return Db.result(u != null && u.udid.equals(r.b64("UDID")) ? u.sid : 0);
        });
        m.put("secede_mbr", r -> {
            boolean ok = d.members.containsKey(r.i("MBRSID"));
            d.remove(r.i("MBRSID"));
            return Db.result(ok ? 1 : 0);
        });
        m.put("get_profinfo", r -> d.prof(d.mbr(r.i("MBRSID"))));
        m.put("mod_profile", r -> set(d, r, u -> {
            u.nick = r.s("NICK");
            u.greeting = r.s("INTRO");
        }));
        m.put("set_location", r -> set(d, r, u -> {
            u.iso = r.s("ISO").isEmpty() ? u.iso : r.s("ISO");
            u.lat = r.b64num("LOCLAT");
            u.lng = r.b64num("LOCLONG");
            u.addr = r.b64("ADDR");
        }));
        m.put("set_pushid", r -> set(d, r, u -> u.pushid = r.s("PUSHID")));
        m.put("set_push", r -> set(d, r, u -> u.push = r.s("PUSH")));
        m.put("set_language", r -> set(d, r, u -> u.lan = r.s("LAN")));
        m.put("profile_view", r -> {
            int me = r.i("MBRSID"), who = r.i("PMBRSID");
            if (me == who || !d.members.containsKey(me) || !d.members.containsKey(who)) return Db.result(0);
            d.news.add(new Db.News(d.next(), who, 300, 0, me));
            return Db.result(1);
        });
        m.put("nearby_list", r -> near(d, r, d.others(r.i("MBRSID")), false));
        m.put("online_list", r -> {
            boolean minor = r.i("MINOR") == 1;
            List<Member> l = d.others(r.i("MBRSID"));
            l.removeIf(u -> (u.age() <= 18) != minor);
            l.sort(Comparator.comparingLong((Member u) -> u.seen).reversed());
            return Db.page(r, "CURKEY", l, "profile", d::prof);
        });
        m.put("online_lbslist", r -> near(d, r, search(d, r), true));
        m.put("search_lbslist", r -> near(d, r, search(d, r), true));
        m.put("search_conlist", r -> {
            List<Member> l = search(d, r);
            l.sort(Comparator.comparingLong((Member u) -> u.seen).reversed());
            Member me = d.mbr(r.i("MBRSID"));
            return Db.page(r, "CURKEY", l, "profile", u -> d.prof(u).p("addr", u.addr).p("distance", 0).p("match", match(me, u)));
        });
        m.put("get_countrylist", r -> {
            TreeSet<String> s = new TreeSet<>();
            for (Member u : d.members.values())
                if (!u.iso.isEmpty()) s.add(u.iso);
            List<J> l = new ArrayList<>();
            for (String iso : s) l.add(new J().p("code", iso));
            return new J().p("isocode", l);
        });
    }

    private static J set(Db d, Req r, Consumer<Member> f) {
        Member u = d.members.get(r.i("MBRSID"));
        if (u == null) return Db.result(0);
        f.accept(u);
        return Db.result(1);
    }

    /** check_mbr4google / 4facebook: >0 sid, -1 the email's account was moved to this platform, 0 not a member. */
    private static J platform(Db d, Req r, int plat, String pid) {
        for (Member u : d.members.values())
            if (u.plat == plat && u.pid.equals(pid)) return signedIn(d, r, u.sid);
        Member u = d.byEmail(r.b64("EMAIL"));
        if (u == null) return signedIn(d, r, 0);
        u.plat = plat;
        u.pid = pid;
        u.udid = r.s("UDID");
        return signedIn(d, r, -1);
    }

    /** The check reply: the member's data when code is a sid, else the non-member fields; mbrsid always. */
    private static J signedIn(Db d, Req r, int code) {
        String ver = r.s("APPVS");
        try {
            Float.parseFloat(ver);
        } catch (NumberFormatException e) {
            ver = "1.0";
        }
        J j = new J().p("update", d.update).p("updatemsg", d.updateMsg).p("curver", d.curver != null ? d.curver : ver)
                .p("popnotice", 0);
        for (Db.Notice n : d.notices)
            if (n.sid == d.popNotice) j.p("popnotice", n.sid).p("notititle", n.title).p("noticontent", n.content);
        j.p("mbrsid", code);
        Member u = d.members.get(code);
        if (u == null) return j.p("language", r.s("LAN")).p("profimg", d.img(null));
        u.udid = r.s("UDID");
        u.seen = Db.now();
        return j.p("email", u.email).p("profimg", d.img(u.img)).p("country", u.iso).p("nick", u.nick)
                .p("sex", u.sex).p("birth", u.birth).p("age", u.age()).p("region", u.region).p("language", u.lan)
                .p("national", d.flag(u.iso)).p("greeting", u.greeting).p("regdt", Db.kst(u.regdt))
                .p("push", u.push).p("chatcnt", d.unreadRooms(u.sid)).p("pushid", u.pushid).p("vuser", 0)
                .p("intercnt", d.fans(u.sid).size()).p("point", u.point).p("chatsetting", u.chatsetting)
                .p("checkin", u.checkin);
    }

    /** reg_mbr*: >0 sid; -1/-2/-3 the email (or platform id) is an own/Google/Facebook account; -5 left under 3 h ago. */
    private static J register(Db d, Req r, int plat, String secret) {
        String email = r.b64("ID");
        Member e = d.byEmail(email);
        for (Member u : d.members.values())
            if (e == null && plat != 3 && u.plat == plat && u.pid.equals(secret)) e = u;
        if (e != null) return Db.result(e.plat == 1 ? -2 : e.plat == 2 ? -3 : -1);
        Long gone = d.left.get(email.toLowerCase());
        if (gone != null && Db.now() - gone < 3 * 3600000L) return Db.result(-5);
        String bi = r.s("BI");
        Member u = d.add(email, Req.dec(r.b64("NK")), r.i("SE"),
                bi.length() == 8 ? bi.substring(0, 4) + "-" + bi.substring(4, 6) + "-" + bi.substring(6) : bi, r.s("ISO"));
        u.plat = plat;
        if (plat == 3) u.pass = secret;
        else u.pid = secret;
        u.udid = r.b64("UDID");
        u.lan = r.s("LAN");
        u.lat = r.b64num("LOCLAT");
        u.lng = r.b64num("LOCLONG");
        u.addr = r.b64("ADDR");
        return Db.result(u.sid);
    }

    /** The search filters: WSE sex (2 all), WSA..WEA age (WEA 55 is "55+"), PO photo only, ISO country ("" all), RE region (0 all). */
    private static List<Member> search(Db d, Req r) {
        int se = r.i("WSE"), a0 = r.i("WSA"), a1 = r.i("WEA");
        List<Member> l = d.others(r.i("MBRSID"));
        l.removeIf(u -> se < 2 && u.sex != se || a1 > 0 && (u.age() < a0 || a1 < 55 && u.age() > a1)
                || r.i("PO") == 1 && u.img == null || !r.s("ISO").isEmpty() && !r.s("ISO").equalsIgnoreCase(u.iso)
                || r.i("RE") > 0 && u.region != r.i("RE"));
        return l;
    }

    /** Members with a location, nearest first, from LAT/LONG (or my own); SC limits the distance in km. */
    private static J near(Db d, Req r, List<Member> l, boolean match) {
        Member me = d.mbr(r.i("MBRSID"));
        Double lat = r.b64num("LAT") != null ? r.b64num("LAT") : me.lat, lng = r.b64num("LONG") != null ? r.b64num("LONG") : me.lng;
        List<Member> in = new ArrayList<>();
        for (Member u : l)
            if (lat != null && lng != null && u.lat != null && u.lng != null
                    && (r.i("SC") <= 0 || Db.metres(lat, lng, u.lat, u.lng) <= r.i("SC") * 1000)) in.add(u);
        in.sort(Comparator.comparingInt(u -> Db.metres(lat, lng, u.lat, u.lng)));
        return Db.page(r, "CURKEY", in, "profile", u -> {
            J j = d.prof(u).p("addr", u.addr).p("distance", Db.metres(lat, lng, u.lat, u.lng));
            return match ? j.p("match", match(me, u)) : j;
        });
    }

    /** The star-sign couple score of me and u, as the profile's match page (Fragment_Profile3) shows it. */
    private static int match(Member me, Member u) {
        int mine = LunartoStar.toLunaStar(me.birth.isEmpty() ? null : me.birth), his = LunartoStar.toLunaStar(u.birth);
        return Integer.parseInt(me.sex == 1 ? MatchingScoreUtil.getStarScoreCouple(his, mine)
                : MatchingScoreUtil.getStarScoreCouple(mine, his));
    }
}
