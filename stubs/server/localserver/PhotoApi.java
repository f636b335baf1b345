// Stand-in for the app's backend (test-only local server): profile and post photos (the uploaded
// bytes are kept and served under /img/), feeds, likes, pins and comments.
package localserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import localserver.Db.Cmt;
import localserver.Db.Member;
import localserver.Db.Photo;

/**
 * Registers one handler per request name, each reading and changing the shared Db. Uploads store
 * image bytes through d.putImg, and new posts go into d.photos under a sid from d.next(). Likes,
 * pins and comments are kept on each Photo. Feeds and member lists walk d.photos, insert each
 * match at the front of a list and pass it to Db.page. An unknown member or photo mostly answers
 * Db.result(0).
 */
final class PhotoApi {
    private PhotoApi() {
    }

    static void register(Db d, Map<String, Function<Req, J>> m) {
        m.put("upload_profphoto", r -> {
            Member u = d.members.get(r.i("MBRSID"));
            if (u == null || r.file == null) return Db.result(0).p("photourl", "");
            u.img = d.putImg(r.file);
            return Db.result(1).p("photourl", d.img(u.img));
        });
        m.put("upload_photomst", r -> {
            if (!d.members.containsKey(r.i("MBRSID")) || r.file == null) return Db.result(0);
            Photo p = new Photo(d.next(), r.i("MBRSID"), d.putImg(r.file));
            p.title = r.s("INTRO");
            p.iso = r.s("ISO");
            p.addr = r.b64("ADDR");
            p.takedt = r.s("TAKEDT");
            d.photos.put(p.sid, p);
            return Db.result(p.sid);
        });
        m.put("photomst_list", r -> feed(d, r, p -> true));
        m.put("frd_photolist", r -> {
            List<Integer> f = d.friendsOf(r.i("MBRSID"));
            return feed(d, r, p -> f.contains(p.owner));
        });
        // posts of the members who liked my photos
        m.put("intermbrs_list", r -> {
            Set<Integer> f = d.fans(r.i("MBRSID"));
            return feed(d, r, p -> f.contains(p.owner));
        });
        m.put("photomst_info", r -> {
            Photo p = d.photos.get(r.i("MSTSID"));
            return p != null ? d.photo(p) : d.photo(new Photo(0, 0, null)).p("imgurl", "");
        });
        m.put("photomst_view", r -> Db.result(1));
        m.put("mbr_photolist", r -> {
            List<Photo> l = of(d, r.i("MBRSID"));
            return Db.page(r, "CURKEY", l, "photo", d::photo).p("photocnt", l.size());
        });
        m.put("mbr_pagerphotolist", r -> {
            List<J> l = new ArrayList<>();
            for (Photo p : of(d, r.i("MBRSID"))) l.add(new J().p("sid", p.sid).p("imgurl", d.img(p.img)));
            return new J().p("photo", l);
        });
        m.put("del_photomst", r -> Db.result(d.photos.remove(r.i("PSID")) != null ? 1 : 0));
        // 1 a new like, 2 liked before (the kind INTER is updated)
        m.put("like_photo", r -> {
            Photo p = d.photos.get(r.i("PSID"));
            if (p == null || !d.members.containsKey(r.i("MBRSID"))) return Db.result(0);
            return Db.result(p.likes.put(r.i("MBRSID"), r.i("INTER")) == null ? 1 : 2);
        });
        m.put("pin_photo", r -> {
            Photo p = d.photos.get(r.i("PSID"));
            return Db.result(p == null ? 0 : p.pins.add(r.i("MBRSID")) ? 1 : -1);
        });
        // a page of comments older than CURKEY (the newest when 0), oldest first; prevkey pages further back
        m.put("photocmt_list", r -> {
            Photo p = d.photos.get(r.i("MSTSID"));
            List<Cmt> l = p == null ? new ArrayList<>() : Db.tail(p.cmts, r.i("CURKEY"), r.i("LISTCNT"), c -> c.sid);
            List<J> out = new ArrayList<>();
            for (Cmt c : l)
                out.add(new J().p("sid", c.sid).p("comment", c.text).p("reply", c.reply).p("cmtnick", c.cmtnick)
                        .p("imgtype", c.img == null ? 0 : 1).p("image", c.img == null ? "" : d.img(c.img))
                        .p("regdt", Db.kst(c.time)).with(d.prof(d.mbr(c.from))));
            return new J().p("photocmt", out).p("nextkey", l.isEmpty() ? 0 : l.get(l.size() - 1).sid)
                    .p("prevkey", l.isEmpty() ? r.i("CURKEY") : l.get(0).sid);
        });
        m.put("photocmt_reg", r -> comment(d, r, 0, false));
        m.put("photocmt_regimg", r -> comment(d, r, 0, true));
        m.put("photocmt_regreply", r -> comment(d, r, 1, false));
        m.put("photocmt_regreplyimg", r -> comment(d, r, 1, true));
        m.put("photocmt_del", r -> {
            Photo p = d.photos.get(r.i("MSTSID"));
            return Db.result(p != null && p.cmts.removeIf(c -> c.sid == r.i("CMTSID") && c.from == r.i("MBRSID")) ? 1 : 0);
        });
    }

    /** Posts newest first, without those of members blocked either way. */
    private static J feed(Db d, Req r, Predicate<Photo> f) {
        List<Photo> l = new ArrayList<>();
        for (Photo p : d.photos.values())
            if (f.test(p) && !d.blocked(r.i("MBRSID"), p.owner)) l.add(0, p);
        return Db.page(r, "CURKEY", l, "photo", d::photo);
    }

    private static List<Photo> of(Db d, int owner) {
        List<Photo> l = new ArrayList<>();
        for (Photo p : d.photos.values())
            if (p.owner == owner) l.add(0, p);
        return l;
    }

    private static J comment(Db d, Req r, int reply, boolean img) {
        Photo p = d.photos.get(r.i("MSTSID"));
        if (p == null || !d.members.containsKey(r.i("MBRSID")) || img && r.file == null) return Db.result(0);
        p.cmts.add(new Cmt(d.next(), r.i("MBRSID"), r.s("COMMENT"), reply, reply == 1 ? r.s("CMTMBRNICK") : "",
                img ? d.putImg(r.file) : null));
        return Db.result(1);
    }
}
