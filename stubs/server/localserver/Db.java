// Stand-in for the app's backend (test-only local server): the whole state in memory, the records
// it is made of, and the helpers that every handler shares (member and photo JSON, paging, dates).
package localserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.ToIntFunction;

final class Db {
    static final class Member {
        final int sid;
        String email = "", pass = "", pid = "", udid = "", nick = "", birth = "", iso = "", lan = "EN";
        String greeting = "", addr = "", push = "", pushid = "", img;
        int plat = 3, sex, point, chatsetting, checkin, region;
        Double lat, lng;
        long regdt = now(), seen = now();

        Member(int sid) {
            this.sid = sid;
        }

        int age() {
            try {
                return Period.between(LocalDate.parse(birth), LocalDate.now()).getYears();
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }

    /** A directed pair: friend request (a asks b), friendship, or block (a blocks b). */
    static final class Link {
        final int sid, a, b;
        final long time = now();

        Link(int sid, int a, int b) {
            this.sid = sid;
            this.a = a;
            this.b = b;
        }
    }

    static final class Line {
        final int sid, from;
        final String text, img;
        final long time = now();

        Line(int sid, int from, String text, String img) {
            this.sid = sid;
            this.from = from;
            this.text = text;
            this.img = img;
        }
    }

    /** A chat room or a message thread between creator a and b. */
    static final class Room {
        final int sid, a, b;
        final List<Line> lines = new ArrayList<>();
        final Map<Integer, Integer> read = new HashMap<>();
        final Set<Integer> out = new HashSet<>();

        Room(int sid, int a, int b) {
            this.sid = sid;
            this.a = a;
            this.b = b;
        }

        int other(int me) {
            return me == a ? b : a;
        }

        Line last() {
            return lines.isEmpty() ? null : lines.get(lines.size() - 1);
        }

        boolean unread(int me) {
            Line l = last();
            return l != null && l.from != me && l.sid > read.getOrDefault(me, 0);
        }
    }

    static final class Cmt {
        final int sid, from, reply;
        final String text, cmtnick, img;
        final long time = now();

        Cmt(int sid, int from, String text, int reply, String cmtnick, String img) {
            this.sid = sid;
            this.from = from;
            this.text = text;
            this.reply = reply;
            this.cmtnick = cmtnick;
            this.img = img;
        }
    }

    static final class Photo {
        final int sid, owner;
        final String img;
        String title = "", iso = "", addr = "", takedt = "";
        final long time = now();
        final Map<Integer, Integer> likes = new LinkedHashMap<>();
        final Set<Integer> pins = new HashSet<>();
        final List<Cmt> cmts = new ArrayList<>();

        Photo(int sid, int owner, String img) {
            this.sid = sid;
            this.owner = owner;
            this.img = img;
        }
    }

    /** A visit memo written by from on owner's board. */
    static final class Memo {
        final int sid, owner, from, img;
        final String msg;
        int read;
        final long time = now();

        Memo(int sid, int owner, int from, int img, String msg) {
            this.sid = sid;
            this.owner = owner;
            this.from = from;
            this.img = img;
            this.msg = msg;
        }
    }

    /** A news item (push_list) for member to: type, extsid, and the member it is about. */
    static final class News {
        final int sid, to, type, ext, from;
        final long time = now();

        News(int sid, int to, int type, int ext, int from) {
            this.sid = sid;
            this.to = to;
            this.type = type;
            this.ext = ext;
            this.from = from;
        }
    }

    /** A profile ad (PR) running for day days from its start. */
    static final class Pr {
        final int sid, mbr, day;
        final long start = now();
        int views, clicks;

        Pr(int sid, int mbr, int day) {
            this.sid = sid;
            this.mbr = mbr;
            this.day = day;
        }

        long end() {
            return start + day * 86400000L;
        }
    }

    static final class Notice {
        final int sid, type;
        final String title, content;
        final long time = now();

        Notice(int sid, int type, String title, String content) {
            this.sid = sid;
            this.type = type;
            this.title = title;
            this.content = content;
        }
    }

    static final class Charge {
        final int mbr, pcode;
        final String price;
        final long time = now();

        Charge(int mbr, int pcode, String price) {
            this.mbr = mbr;
            this.pcode = pcode;
            this.price = price;
        }
    }

    static final Member NONE = new Member(0);
    private static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final String base;
    private int seq;
    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<Integer, Room> chats = new LinkedHashMap<>(), msgs = new LinkedHashMap<>();
    final Map<Integer, Photo> photos = new LinkedHashMap<>();
    final List<Link> reqs = new ArrayList<>(), friends = new ArrayList<>(), blocks = new ArrayList<>();
    final List<Memo> memos = new ArrayList<>();
    final List<News> news = new ArrayList<>();
    final List<Pr> prs = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Charge> charges = new ArrayList<>();
    final Set<String> reports = new HashSet<>();
    /** Email of a member who left, and when. */
    final Map<String, Long> left = new HashMap<>();
    final Map<String, byte[]> imgs = new HashMap<>();
    /** What check_mbr tells of the app: the newest version (null: the caller's own), whether it is a must, and the
     *  notice to pop up (sid 0: none). */
    String curver;
    int update, popNotice;
    String updateMsg = "";

    Db(String base) {
        this.base = base;
    }

    int next() {
        return ++seq;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    // ---- members

    Member mbr(int sid) {
        Member m = members.get(sid);
        return m == null ? NONE : m;
    }

    Member byEmail(String email) {
        for (Member m : members.values())
            if (!email.isEmpty() && m.email.equalsIgnoreCase(email)) return m;
        return null;
    }

    Member add(String email, String nick, int sex, String birth, String iso) {
        Member m = new Member(next());
        m.email = email;
        m.nick = nick;
        m.sex = sex;
        m.birth = birth;
        m.iso = iso;
        members.put(m.sid, m);
        return m;
    }

    /** Members other than me that neither blocks the other. */
    List<Member> others(int me) {
        List<Member> l = new ArrayList<>();
        for (Member m : members.values())
            if (m.sid != me && !blocked(me, m.sid)) l.add(m);
        return l;
    }

    /** Members who liked one of my photos. */
    Set<Integer> fans(int me) {
        Set<Integer> s = new HashSet<>();
        for (Photo p : photos.values())
            if (p.owner == me) s.addAll(p.likes.keySet());
        s.remove(me);
        return s;
    }

    /** Removes a member who left, and everything of his. */
    void remove(int sid) {
        Member m = members.remove(sid);
        if (m == null) return;
        if (!m.email.isEmpty()) left.put(m.email.toLowerCase(), now());
        for (List<Link> l : List.of(reqs, friends, blocks)) l.removeIf(k -> k.a == sid || k.b == sid);
        chats.values().removeIf(r -> r.a == sid || r.b == sid);
        msgs.values().removeIf(r -> r.a == sid || r.b == sid);
        photos.values().removeIf(p -> p.owner == sid);
        memos.removeIf(v -> v.owner == sid || v.from == sid);
        news.removeIf(n -> n.to == sid || n.from == sid);
        prs.removeIf(p -> p.mbr == sid);
    }

    // ---- links

    static Link find(List<Link> l, int a, int b) {
        for (Link k : l)
            if (k.a == a && k.b == b) return k;
        return null;
    }

    Link friend(int a, int b) {
        Link k = find(friends, a, b);
        return k != null ? k : find(friends, b, a);
    }

    boolean blocked(int a, int b) {
        return find(blocks, a, b) != null || find(blocks, b, a) != null;
    }

    List<Integer> friendsOf(int me) {
        List<Integer> l = new ArrayList<>();
        for (Link k : friends)
            if (k.a == me || k.b == me) l.add(k.a == me ? k.b : k.a);
        return l;
    }

    /** add_frd: 1 asked, 2 asked before or friends already, -2 blocked, 0 no such member. */
    int ask(int from, int to) {
        if (!members.containsKey(from) || !members.containsKey(to) || from == to) return 0;
        if (blocked(from, to)) return -2;
        Link back = find(reqs, to, from);
        if (back != null) return accept(from, to);
        if (friend(from, to) != null || find(reqs, from, to) != null) return 2;
        reqs.add(new Link(next(), from, to));
        news.add(new News(next(), to, 301, 0, from));
        return 1;
    }

    /** accept_frd (me accepts frd's request): 1 accepted, 2 friends already, 0 no request. */
    int accept(int me, int frd) {
        Link k = find(reqs, frd, me);
        if (k == null) return friend(me, frd) != null ? 2 : 0;
        reqs.remove(k);
        friends.add(new Link(next(), frd, me));
        news.add(new News(next(), frd, 302, 0, me));
        return 1;
    }

    // ---- chat rooms and message threads

    /** The open room between a and b (neither has left it), or null. */
    static Room room(Map<Integer, Room> rooms, int a, int b) {
        for (Room r : rooms.values())
            if (r.out.isEmpty() && (r.a == a && r.b == b || r.a == b && r.b == a)) return r;
        return null;
    }

    /** Adds a line from from to to, in their open room or a new one; null if either is gone or blocked. */
    Room send(Map<Integer, Room> rooms, int from, int to, String text, String img) {
        if (!members.containsKey(from) || !members.containsKey(to) || from == to || blocked(from, to)) return null;
        Room r = room(rooms, from, to);
        if (r == null) {
            r = new Room(next(), from, to);
            rooms.put(r.sid, r);
        }
        line(r, from, text, img);
        return r;
    }

    void line(Room r, int from, String text, String img) {
        Line l = new Line(next(), from, text, img);
        r.lines.add(l);
        r.read.put(from, l.sid);
        members.getOrDefault(from, NONE).seen = now();
    }

    int unreadRooms(int me) {
        int n = 0;
        for (Room r : chats.values())
            if ((r.a == me || r.b == me) && !r.out.contains(me) && r.unread(me)) n++;
        return n;
    }

    // ---- JSON

    String img(String name) {
        return base + "/img/" + (name == null ? "img_photo_default" : name) + ".jpg";
    }

    String flag(String iso) {
        return base + "/img/flag_" + iso.toLowerCase() + ".png";
    }

    String putImg(byte[] b) {
        String name = "p" + next();
        imgs.put(name, b);
        return name;
    }

    /** The profile block every list carries, with region and joindt for the lists that read them. */
    J prof(Member m) {
        return new J().p("mbrsid", m.sid).p("profimg", img(m.img)).p("sex", m.sex).p("birth", m.birth)
                .p("nick", m.nick).p("age", m.age()).p("country", m.iso).p("national", flag(m.iso))
                .p("greeting", m.greeting).p("chatsetting", m.chatsetting).p("region", m.region)
                .p("joindt", kst(m.regdt));
    }

    /** A room as its member me sees it, with the partner's profile. */
    J room(Room r, int me) {
        Line l = r.last();
        J j = new J().p("mstsid", r.sid).p("owner", r.a == me ? 2 : 1).p("readflag", r.unread(me) ? 0 : 1)
                .p("status", l != null && l.from == me ? 1 : 0).p("lastmsg", l == null ? "" : l.text)
                .p("msgutcdt", l == null ? "" : utc(l.time));
        j.putAll(prof(mbr(r.other(me))));
        return j;
    }

    /** Lines for me, each new day (after day) led by a date line {sid:0, dateline}; times shifted by off ms. */
    List<J> lines(List<Line> page, int me, int off, String day) {
        List<J> out = new ArrayList<>();
        for (Line l : page) {
            String t = local(l.time, off);
            if (!t.substring(0, 10).equals(day)) out.add(new J().p("sid", 0).p("dateline", t.substring(0, 10)));
            day = t.substring(0, 10);
            out.add(new J().p("sid", l.sid).p("type", l.from == me ? 1 : 0).p("msg", l.text)
                    .p("imgtype", l.img == null ? 0 : 1).p("image", l.img == null ? "" : base + "/img/" + l.img + "_thum.jpg")
                    .p("regdt", t));
        }
        return out;
    }

    J photo(Photo p) {
        J j = new J().p("sid", p.sid).p("imgurl", img(p.img)).p("title", p.title).p("pnational", flag(p.iso))
                .p("isocode", p.iso).p("addr", p.addr).p("cmtcnt", p.cmts.size()).p("pincnt", p.pins.size())
                .p("likecnt", p.likes.size()).p("regdt", kst(p.time));
        j.putAll(prof(mbr(p.owner)));
        List<J> c = new ArrayList<>();
        for (int k = p.cmts.size() - 1; k >= 0 && c.size() < 2; k--) {
            Cmt m = p.cmts.get(k);
            c.add(new J().p("cmtsid", m.sid).p("comment", m.text).p("cmtprofnick", mbr(m.from).nick)
                    .p("cmtprofimg", img(mbr(m.from).img)));
        }
        return j.p("photocmt", c);
    }

    static J result(int n) {
        return new J().p("result", n);
    }

    // ---- paging

    /** One page from offset CURKEY (or cur) of LISTCNT rows under key, with nextkey = the next offset. */
    static <T> J page(Req r, String cur, List<T> all, String key, Function<T, J> f) {
        int from = Math.max(0, r.i(cur)), n = r.i("LISTCNT") > 0 ? r.i("LISTCNT") : 30;
        List<J> out = new ArrayList<>();
        for (int k = from; k < all.size() && out.size() < n; k++) out.add(f.apply(all.get(k)));
        return new J().p(key, out).p("nextkey", from + out.size());
    }

    /** The newest n of the rows older than sid cur (all rows when cur is 0), oldest first. */
    static <T> List<T> tail(List<T> asc, int cur, int n, ToIntFunction<T> sid) {
        List<T> l = new ArrayList<>();
        for (T t : asc)
            if (cur <= 0 || sid.applyAsInt(t) < cur) l.add(t);
        return new ArrayList<>(l.subList(Math.max(0, l.size() - (n > 0 ? n : 30)), l.size()));
    }

    // ---- dates

    static String kst(long t) {
        return F.format(Instant.ofEpochMilli(t).atZone(ZoneId.of("Asia/Seoul")));
    }

    static String utc(long t) {
        return F.format(Instant.ofEpochMilli(t).atZone(ZoneOffset.UTC));
    }

    static String local(long t, int offMs) {
        return F.format(Instant.ofEpochMilli(t + offMs).atZone(ZoneOffset.UTC));
    }

    /** Metres between two points. */
    static int metres(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.toRadians(lat2 - lat1), q = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(p / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(q / 2), 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
