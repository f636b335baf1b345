// Stand-in for the app's backend (test-only local server): points, profile ads (PR), notices,
// news (push_list) and in-app charges.
package localserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import localserver.Db.Charge;
import localserver.Db.Member;
import localserver.Db.News;
import localserver.Db.Notice;
import localserver.Db.Pr;

final class ShopApi {
    /** set_mbrpoint TYPE -> points added (event) or taken (chat 9, search 11, PR days 16..20, memo 22, in-bed card 23). */
    private static final Map<Integer, Integer> POINTS = Map.of(4, 100, 9, -100, 11, -100, 16, -49500, 17, -13200,
            18, -9900, 19, -6600, 20, -3300, 22, -30, 23, -30);
    private static final int FREE = 150, FREE_TIMES = 10;
    /** iab_charge PCODE 1..8 -> hearts of the pack, in the order of the shop's tabs (ItemShopActivity) */
    private static final int[] PACKS = {2500, 3300, 6900, 9900, 5500, 25000, 44000, 99000};

    private ShopApi() {
    }

    static void register(Db d, Map<String, Function<Req, J>> m) {
        // the new balance, or -1 (unknown member or type, not enough points)
        m.put("set_mbrpoint", r -> {
            Member u = d.members.get(r.i("MBRSID"));
            Integer add = POINTS.get(r.i("TYPE"));
            if (u == null || add == null || u.point + add < 0) return Db.result(-1);
            u.point += add;
            return Db.result(u.point);
        });
        // free coins: the new balance; -1 when the check-ins are used up; 0 while the balance is FREE or more
        m.put("set_freepoint2", r -> {
            Member u = d.members.get(r.i("MBRSID"));
            if (u == null || u.point >= FREE) return Db.result(0);
            if (u.checkin >= FREE_TIMES) return Db.result(-1);
            u.checkin++;
            u.point += FREE;
            return Db.result(u.point);
        });
        m.put("reg_mbrpr", r -> {
            if (!d.members.containsKey(r.i("MBRSID")) || r.i("DAY") <= 0) return Db.result(0);
            Pr p = new Pr(d.next(), r.i("MBRSID"), r.i("DAY"));
            d.prs.add(p);
            return Db.result(p.sid);
        });
        m.put("mbrpr_list", r -> Db.page(r, "CURKEY", running(d, r.i("MBRSID")), "profile", p -> pr(d, p)));
        m.put("mbrpr_rdlist", r -> {
            List<Pr> l = running(d, r.i("MBRSID"));
            Collections.shuffle(l);
            List<J> out = new ArrayList<>();
            for (Pr p : l.subList(0, Math.min(10, l.size()))) out.add(pr(d, p));
            return new J().p("profile", out);
        });
        // my PRs; status 1 running, 2 ended
        m.put("mbrpr_rptlist", r -> {
            List<Pr> l = new ArrayList<>();
            for (Pr p : d.prs)
                if (p.mbr == r.i("MBRSID")) l.add(0, p);
            return Db.page(r, "CURKEY", l, "report", p -> new J().p("sid", p.sid).p("day", p.day)
                    .p("startdt", Db.kst(p.start).substring(0, 10)).p("enddt", Db.kst(p.end()).substring(0, 10))
                    .p("regdt", Db.kst(p.start)).p("status", Db.now() < p.end() ? 1 : 2).p("viewcnt", p.views)
                    .p("clickcnt", p.clicks));
        });
        m.put("mbrpr_clickcnt", r -> {
            for (Pr p : d.prs)
                if (p.sid == r.i("PRSID")) p.clicks++;
            return Db.result(1);
        });
        m.put("notice_list", r -> {
            List<Notice> l = new ArrayList<>(d.notices);
            Collections.reverse(l);
            return Db.page(r, "CURKEY", l, "notice", ShopApi::notice);
        });
        m.put("notice_top", r -> d.notices.isEmpty() ? notice(new Notice(0, 0, "", ""))
                : notice(d.notices.get(d.notices.size() - 1)));
        m.put("push_list", r -> {
            List<News> l = new ArrayList<>();
            for (News n : d.news)
                if (n.to == r.i("MBRSID")) l.add(0, n);
            return Db.page(r, "CURKEY", l, "push", n -> {
                J j = new J().p("type", n.type).p("extsid", n.ext).p("pushdate", Db.kst(n.time));
                return d.members.containsKey(n.from) ? j.with(d.prof(d.mbr(n.from))) : j.p("mbrsid", 0);
            });
        });
        // recorded only when SK is the SHA-1 of UDID + PID, as the app signs it: the pack's hearts are added
        // and the reply is the new balance, as set_mbrpoint answers (0: nothing recorded)
        m.put("iab_charge", r -> {
            Member u = d.members.get(r.i("MBRSID"));
            int pcode = r.i("PCODE");
            if (u == null || pcode < 1 || pcode > PACKS.length || !sha1(r.s("UDID") + r.s("PID")).equals(r.s("SK")))
                return Db.result(0);
            d.charges.add(new Charge(u.sid, pcode, r.s("PRICE")));
            u.point += PACKS[pcode - 1];
            return Db.result(u.point);
        });
        m.put("iab_chargelist", r -> {
            List<Charge> l = new ArrayList<>();
            for (Charge c : d.charges)
                if (c.mbr == r.i("MBRSID")) l.add(0, c);
            return Db.page(r, "CKEY", l, "charge", c -> new J().p("regutcdt", Db.utc(c.time)).p("paycode", c.pcode)
                    .p("price", c.price).p("startutcdt", Db.utc(c.time)).p("endutcdt", ""));
        });
    }

    /** Running PRs of members other than me, newest first; each listing counts as a view. */
    private static List<Pr> running(Db d, int me) {
        List<Pr> l = new ArrayList<>();
        for (Pr p : d.prs)
            if (p.mbr != me && Db.now() < p.end() && !d.blocked(me, p.mbr)) l.add(0, p);
        for (Pr p : l) p.views++;
        return l;
    }

    private static J pr(Db d, Pr p) {
        int asked = 0;
        for (Db.Link k : d.reqs)
            if (k.b == p.mbr) asked++;
        return new J().p("sid", p.sid).with(d.prof(d.mbr(p.mbr))).p("reqcnt", asked);
    }

    private static J notice(Notice n) {
        return new J().p("sid", n.sid).p("type", n.type).p("title", n.title).p("content", n.content).p("imgurl", "")
                .p("regutcdt", n.sid == 0 ? "" : Db.utc(n.time));
    }

    private static String sha1(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
