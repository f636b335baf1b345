// Stand-in for the app's backend (test-only local server): chat rooms (chat_*) and message threads
// (msg_*), which work alike: rooms, lines, read marks, leaving, and pages of lines with date lines.
package localserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import localserver.Db.Line;
import localserver.Db.Room;

final class ChatApi {
    private ChatApi() {
    }

    static void register(Db d, Map<String, Function<Req, J>> m) {
        rooms(d, m, "chat_", d.chats, "chat");
        rooms(d, m, "msg_", d.msgs, "msg");
        m.put("chat_msgextdatelist", r -> {
            Room room = d.chats.get(r.i("MSTSID"));
            int me = r.i("MBRSID"), cur = r.i("CURKEY");
            List<Line> l = new ArrayList<>();
            if (room != null)
                for (Line x : room.lines)
                    if (x.sid > cur) l.add(x);
            if (!l.isEmpty()) room.read.put(me, l.get(l.size() - 1).sid);
            String prev = r.s("PREVDT");
            return new J().p("chat", d.lines(l, me, r.i("OFFSET"), prev.length() >= 10 ? prev.substring(0, 10) : ""))
                    .p("nextkey", l.isEmpty() ? cur : l.get(l.size() - 1).sid);
        });
        // the room with FRDSID, or with the owner of photo PSID; mstsid 0 when there is none
        m.put("chat_check", r -> {
            int me = r.i("MBRSID"), frd = r.s("FRDSID").isEmpty() && d.photos.containsKey(r.i("PSID"))
                    ? d.photos.get(r.i("PSID")).owner : r.i("FRDSID");
            Room room = Db.room(d.chats, me, frd);
            return room != null ? d.room(room, me) : none().with(d.prof(d.mbr(frd)));
        });
        m.put("chat_info", r -> {
            int me = r.i("MBRSID");
            Room room = d.chats.get(r.i("MSTSID"));
            return room != null && (room.a == me || room.b == me) && !room.out.contains(me) ? d.room(room, me)
                    : none().with(d.prof(Db.NONE));
        });
        m.put("chat_inputimg", r -> {
            Room room = d.chats.get(r.i("MSTSID"));
            if (room == null || r.file == null || room.out.contains(room.other(r.i("MBRSID")))) return Db.result(0);
            d.line(room, r.i("MBRSID"), "", d.putImg(r.file));
            return Db.result(1);
        });
        m.put("chat_sendlike", r -> Db.result(d.members.containsKey(r.i("FRDSID"))
                && !d.blocked(r.i("MBRSID"), r.i("FRDSID")) ? 1 : 0));
    }

    private static J none() {
        return new J().p("mstsid", 0).p("owner", 0).p("readflag", 0).p("status", 0).p("lastmsg", "").p("msgutcdt", "");
    }

    private static void rooms(Db d, Map<String, Function<Req, J>> m, String pre, Map<Integer, Room> rooms, String key) {
        m.put(pre + "list", r -> {
            int me = r.i("MBRSID");
            List<Room> l = new ArrayList<>();
            for (Room x : rooms.values())
                if ((x.a == me || x.b == me) && !x.out.contains(me) && x.last() != null) l.add(x);
            l.sort(Comparator.comparingInt((Room x) -> x.last().sid).reversed());
            return Db.page(r, "CURKEY", l, key, x -> d.room(x, me));
        });
        // opens a room with the first line (reuses the open one); result and mstsid > 0 when sent
        m.put(pre + "sendmsg", r -> {
            Room room = d.send(rooms, r.i("MBRSID"), r.i("FRDSID"), r.s("MSG"), null);
            return room == null ? Db.result(0).with(none()) : Db.result(room.sid).with(d.room(room, r.i("MBRSID")));
        });
        // -1 when the room is gone or the partner left it
        m.put(pre + "inputmsg", r -> {
            Room room = rooms.get(r.i("MSTSID"));
            int me = r.i("MBRSID");
            if (room == null || room.a != me && room.b != me || !room.out.isEmpty()) return Db.result(-1);
            if (d.blocked(me, room.other(me))) return Db.result(0);
            d.line(room, me, r.s("MSG"), null);
            return Db.result(room.sid);
        });
        // the one leaving is the member other than FRDSID; the room goes when both have left
        m.put(pre + "out", r -> {
            Room room = rooms.get(r.i("MSTSID"));
            if (room == null) return Db.result(0);
            room.out.add(room.other(r.i("FRDSID")));
            if (room.out.size() == 2) rooms.remove(room.sid);
            return Db.result(1);
        });
        // a page of lines older than CURKEY (the newest page when 0), oldest first; prevkey pages further back
        m.put(pre + "msgdatelist", r -> {
            Room room = rooms.get(r.i("MSTSID"));
            int me = r.i("MBRSID");
            List<Line> l = room == null ? new ArrayList<>() : Db.tail(room.lines, r.i("CURKEY"), r.i("LISTCNT"), x -> x.sid);
            if (room != null && room.last() != null) room.read.put(me, Math.max(room.read.getOrDefault(me, 0), room.last().sid));
            return new J().p(key, d.lines(l, me, r.i("OFFSET"), ""))
                    .p("nextkey", room == null || room.last() == null ? 0 : room.last().sid)
                    .p("prevkey", l.isEmpty() ? r.i("CURKEY") : l.get(0).sid);
        });
    }
}
