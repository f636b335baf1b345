// Stand-in for the app's backend, which can't be had: a small working server for the tests and the
// start, on the JDK's com.sun.net.httpserver, with its state in memory. It answers every
// /android50/*.jsp that the app calls (whatever host the app names; util.HttpConnectUtil sends them
// here when the JVM property frendy.server is set) and serves uploaded images under /img/ (also
// asked for as their _thum or _WxH sizes).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class LocalServer {
    private final HttpServer http;
    private final Db db;
    private final Map<String, Function<Req, J>> api = new HashMap<>();

    private LocalServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        db = new Db("http://127.0.0.1:" + port());
        MemberApi.register(db, api);
        SocialApi.register(db, api);
        ChatApi.register(db, api);
        PhotoApi.register(db, api);
        ShopApi.register(db, api);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts a server on a free loopback port; its threads are daemons. */
    public static LocalServer start() {
        LocalServer[] s = new LocalServer[1];
        RuntimeException[] err = new RuntimeException[1];
        // started from a daemon thread, so the server's dispatcher thread is a daemon as well
        Thread t = new Thread(() -> {
            try {
                s[0] = new LocalServer();
                s[0].http.start();
            } catch (IOException e) {
                err[0] = new UncheckedIOException(e);
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (err[0] != null) throw err[0];
        return s[0];
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return db.base;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            String name = path.startsWith("/android50/") && path.endsWith(".jsp") ? path.substring(11, path.length() - 4) : null;
            Function<Req, J> h = name == null ? null : api.get(name);
            byte[] out = null;
            if (h != null) {
                Req r = new Req(x);
                synchronized (db) {
                    out = h.apply(r).toString().getBytes(StandardCharsets.UTF_8);
                }
                x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            } else if (path.startsWith("/img/") && path.endsWith(".jpg")) {
                synchronized (db) {
                    out = db.imgs.get(path.substring(5, path.length() - 4).replaceAll("_thum$|_\\d+x\\d+$", ""));
                }
                x.getResponseHeaders().set("Content-Type", "image/jpeg");
            }
            if (out == null) {
                x.sendResponseHeaders(404, -1);
                return;
            }
            x.sendResponseHeaders(200, out.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            x.sendResponseHeaders(500, -1);
        } finally {
            x.close();
        }
    }

    // ---- seeding, for tests

    /** Adds a member (email "" for none; birth yyyy-MM-dd; sex 0 male / 1 female) at lat/lng; returns the sid. */
    public int addMember(String email, String password, String nick, int sex, String birth, String iso, double lat, double lng) {
        synchronized (db) {
            Db.Member m = db.add(email == null ? "" : email, nick, sex, birth, iso);
            m.pass = password == null ? "" : password;
            m.lat = lat;
            m.lng = lng;
            return m.sid;
        }
    }

    /** Makes the member with this email a Google (1) or Facebook (2) account with that platform id. */
    public void linkPlatform(String email, int plat, String pid) {
        synchronized (db) {
            Db.Member m = db.byEmail(email);
            m.plat = plat;
            m.pid = pid;
        }
    }

    /** The sid of the member with this email, or 0. */
    public int sidOf(String email) {
        synchronized (db) {
            Db.Member m = db.byEmail(email);
            return m == null ? 0 : m.sid;
        }
    }

    /** Member from asks member to to be friends (as add_frd does). */
    public void addFriendRequest(int from, int to) {
        synchronized (db) {
            db.ask(from, to);
        }
    }

    /** Member from sends a chat line to member to, in their open room or a new one; returns the room's sid (0 if refused). */
    public int sendChat(int from, int to, String text) {
        synchronized (db) {
            Db.Room r = db.send(db.chats, from, to, text, null);
            return r == null ? 0 : r.sid;
        }
    }

    /** Member from sends a message (memo thread) to member to, as msg_sendmsg does; returns the thread's sid (0 if refused). */
    public int sendMsg(int from, int to, String text) {
        synchronized (db) {
            Db.Room r = db.send(db.msgs, from, to, text, null);
            return r == null ? 0 : r.sid;
        }
    }

    /** The texts of a message thread's lines, oldest first. */
    public java.util.List<String> msgLines(int thread) {
        synchronized (db) {
            java.util.List<String> l = new java.util.ArrayList<>();
            Db.Room r = db.msgs.get(thread);
            if (r != null) for (Db.Line x : r.lines) l.add(x.text);
            return l;
        }
    }

    /** Sets a member's points. */
    public void setPoint(int sid, int point) {
        synchronized (db) {
            db.mbr(sid).point = point;
        }
    }

    /** Adds a photo post of owner's; returns its sid. */
    public int addPhoto(int owner) {
        synchronized (db) {
            Db.Photo p = new Db.Photo(db.next(), owner, db.putImg(new byte[0]));
            db.photos.put(p.sid, p);
            return p.sid;
        }
    }

    /** The push id that the member's app last sent (set_pushid), or null for no such member. */
    public String pushIdOf(int sid) {
        synchronized (db) {
            Db.Member m = db.members.get(sid);
            return m == null ? null : m.pushid;
        }
    }

    /** Member owner posts a photo (JPEG bytes) with a title, as upload_photomst stores it; returns its sid. */
    public int addPhoto(int owner, String title, byte[] jpeg) {
        synchronized (db) {
            Db.Photo p = new Db.Photo(db.next(), owner, db.putImg(jpeg));
            p.title = title;
            db.photos.put(p.sid, p);
            return p.sid;
        }
    }

    /** The date taken (TAKEDT) that upload_photomst stored with the photo, or null for no such photo. */
    public String takeDateOf(int photoSid) {
        synchronized (db) {
            Db.Photo p = db.photos.get(photoSid);
            return p == null ? null : p.takedt;
        }
    }

    /** Adds a notice (type 0 notice, else update); returns its sid. */
    public int addNotice(int type, String title, String content) {
        synchronized (db) {
            Db.Notice n = new Db.Notice(db.next(), type, title, content);
            db.notices.add(n);
            return n.sid;
        }
    }

    /** Gives the member a profile photo (a tiny image kept like an upload). */
    public void setProfilePhoto(int sid) {
        synchronized (db) {
            db.mbr(sid).img = db.putImg(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
    }

    /** Member from leaves a visit memo (img 0-5) on owner's board; returns its sid. */
    public int addVisitMemo(int owner, int from, int img, String msg) {
        synchronized (db) {
            Db.Memo v = new Db.Memo(db.next(), owner, from, img, msg);
            db.memos.add(v);
            return v.sid;
        }
    }

    /** Adds a news item (push_list) for member to: type, extsid, and the member it is about (0 none). */
    public void addNews(int to, int type, int ext, int from) {
        synchronized (db) {
            db.news.add(new Db.News(db.next(), to, type, ext, from));
        }
    }

    /** Sign-in checks from now on ask to pop up this notice (0: none). */
    public void popNotice(int noticeSid) {
        synchronized (db) {
            db.popNotice = noticeSid;
        }
    }

    /** Sign-in checks from now on name this newest app version (null: the caller's own), as a must or not. */
    public void setLatestVersion(String curver, boolean must, String msg) {
        synchronized (db) {
            db.curver = curver;
            db.update = must ? 1 : 0;
            db.updateMsg = msg == null ? "" : msg;
        }
    }
}
