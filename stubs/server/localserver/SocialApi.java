// Stand-in for the app's backend (test-only local server): friends and friend requests, visit
// memos, blocks and reports.
package localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import localserver.Db.Link;
import localserver.Db.Memo;

/**
 * Registers one handler per request name over the Db's Link lists. In reqs, a friend request runs
 * from a to b, and a block in blocks runs from its placer a to b. A friendship is found by
 * d.friend or by matching either end. Blocking drops pending requests both ways and ends the
 * friendship. Visit memos are refused between members d.blocked reports as blocked.
 */
final class SocialApi {
    private SocialApi() {
    }

    static void register(Db d, Map<String, Function<Req, J>> m) {
        m.put("add_frd", r -> Db.result(d.ask(r.i("MBRSID"), r.i("FRDSID"))));
        m.put("accept_frd", r -> Db.result(d.accept(r.i("MBRSID"), r.i("FRDSID"))));
        // TYPE 1 ends a friendship, TYPE 0 turns down FRDSID's request
        m.put("del_addfrd", r -> {
            int me = r.i("MBRSID"), frd = r.i("FRDSID");
            Link k = r.i("TYPE") == 1 ? d.friend(me, frd) : Db.find(d.reqs, frd, me);
            return Db.result(k != null && (d.friends.remove(k) | d.reqs.remove(k)) ? 1 : 0);
        });
        // 2 friends, 1 I asked, 3 I was asked, 0 none
        m.put("get_frdstatus", r -> {
            int me = r.i("MBRSID"), frd = r.i("FRDSID");
            return Db.result(d.friend(me, frd) != null ? 2 : Db.find(d.reqs, me, frd) != null ? 1
                    : Db.find(d.reqs, frd, me) != null ? 3 : 0);
        });
        m.put("get_yescnt", r -> Db.result(asked(d, r.i("MBRSID")).size()));
        m.put("chat_frdlist", r -> {
            List<Link> l = new ArrayList<>();
            for (Link k : d.friends)
                if (k.a == r.i("MBRSID") || k.b == r.i("MBRSID")) l.add(0, k);
            return Db.page(r, "CURKEY", l, "frd", k -> new J().p("regdt", Db.kst(k.time))
                    .p("daycnt", (int) ((Db.now() - k.time) / 86400000L))
                    .with(d.prof(d.mbr(k.a == r.i("MBRSID") ? k.b : k.a))));
        });
        m.put("frd_photofrds", r -> {
            List<J> l = new ArrayList<>();
            for (int sid : d.friendsOf(r.i("MBRSID"))) l.add(d.prof(d.mbr(sid)));
            return new J().p("frd", l);
        });
        m.put("reqfrd_list", r -> Db.page(r, "CURKEY", asked(d, r.i("MBRSID")), "reqfrd",
                k -> new J().p("regdt", Db.kst(k.time)).p("type", 0).with(d.prof(d.mbr(k.a)))));
        // block: 1 done, -1 blocked before
        m.put("reg_rejectfrd", r -> {
            int me = r.i("MBRSID"), who = r.i("FRDSID");
            if (!d.members.containsKey(me) || !d.members.containsKey(who) || me == who) return Db.result(0);
            if (Db.find(d.blocks, me, who) != null) return Db.result(-1);
            d.blocks.add(new Link(d.next(), me, who));
            d.reqs.removeIf(k -> k.a == who && k.b == me || k.a == me && k.b == who);
            d.friends.remove(d.friend(me, who));
            return Db.result(1);
        });
        m.put("rejectfrd_list", r -> {
            List<Link> l = new ArrayList<>();
            for (Link k : d.blocks)
                if (k.a == r.i("MBRSID")) l.add(0, k);
            return Db.page(r, "CURKEY", l, "profile", k -> new J().p("sid", k.sid).with(d.prof(d.mbr(k.b))));
        });
        m.put("del_rejectfrd", r -> Db.result(d.blocks.removeIf(k -> k.sid == r.i("RJTSID")) ? 1 : 0));
        // 1 reported, 2 reported before
        m.put("reg_report", r -> Db.result(d.reports.add(r.i("MBRSID") + ":" + r.i("FRDSID") + ":"
                + r.i("RPTYPE") + ":" + r.i("EXTSID")) ? 1 : 2));
        // visit memos: MBRSID is the board's owner, FRDSID the writer
        m.put("reg_visitmst", r -> {
            int owner = r.i("MBRSID"), from = r.i("FRDSID");
            if (!d.members.containsKey(owner) || !d.members.containsKey(from) || d.blocked(owner, from)) return Db.result(0);
            Memo v = new Memo(d.next(), owner, from, r.i("IMG"), r.s("MSG"));
            d.memos.add(v);
            return Db.result(v.sid);
        });
        m.put("visitmst_list", r -> {
            List<Memo> l = new ArrayList<>();
            for (Memo v : d.memos)
                if (v.owner == r.i("MBRSID")) l.add(0, v);
            return Db.page(r, "CURKEY", l, "visit", v -> new J().p("sid", v.sid).p("msg", v.msg).p("img", v.img)
                    .p("read", v.read).p("regdt", Db.kst(v.time)).with(d.prof(d.mbr(v.from))));
        });
        m.put("read_visitmst", r -> {
            for (Memo v : d.memos)
                if (v.sid == r.i("MSTSID")) v.read = 1;
            return Db.result(1);
        });
        m.put("del_visitmst", r -> Db.result(d.memos.removeIf(v -> v.sid == r.i("MSTSID")) ? 1 : 0));
    }

    /** Requests made to me, newest first. */
    private static List<Link> asked(Db d, int me) {
        List<Link> l = new ArrayList<>();
        for (Link k : d.reqs)
            if (k.b == me) l.add(k);
        Collections.reverse(l);
        return l;
    }
}
