/*
 * Stand-in: a small working YMS server for tests and the start, on 127.0.0.1 and a free port.
 * One TCP port serves the login, app and file roles (their commands do not overlap), and a
 * second port serves the stored files over plain HTTP. Written from the client's code
 * (yms/social, yms/connection): it logs users in (1001/1002), binds an
 * app socket to a user (1003/1004), answers heartbeats (1009), keeps each user's friends and
 * groups (2013/2017 friend list by phone numbers, 1005 friend state, 5001 create group, 5003 add
 * members, 5005 leave, 5011 member list, 5017 permission, 5019 rename), pushes presence (2005),
 * relays private messages (3001/3002) and group messages (5015/5016) to the connected recipients
 * (keeping private ones for an offline recipient until it asks with 3005), relays chat status
 * (3007), and stores uploaded files (4001/4002, 4003/4004, 4005/4006, 4009/4010, push 4007).
 */
package com.selmerix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class YmsServer {

    public static final class User {
        public final String uid;
        public final String phone;
        public final String nick;
        String password;
        /** Friend uid -> state set with 1005 (0 normal, 1 blocked). */
        final Map<String, Integer> friends = new LinkedHashMap<String, Integer>();
        final List<YmsFrame> offline = new ArrayList<YmsFrame>();
        long friendVersion = 1;

        User(String uid, String phone, String nick, String password) {
            this.uid = uid;
            this.phone = phone;
            this.nick = nick;
            this.password = password;
        }
    }

    public static final class Group {
        public final int gid;
        public String name;
        public int state;
        public final Set<String> members = new LinkedHashSet<String>();
        long version = 1;

        Group(int gid, String name) {
            this.gid = gid;
            this.name = name;
        }
    }

    static final class Upload {
        int transferId;
        int requestId;
        String sender;
        String peer;
        int gid;
        String name;
        String md5;
        int size;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        boolean complete;
    }

    private final Map<String, User> usersByPhone = new ConcurrentHashMap<String, User>();
    private final Map<String, User> usersByUid = new ConcurrentHashMap<String, User>();
    private final Map<Integer, Group> groups = new ConcurrentHashMap<Integer, Group>();
    private final Map<Integer, Upload> uploads = new ConcurrentHashMap<Integer, Upload>();
    /** uid -> bound app connection. */
    private final Map<String, Conn> online = new ConcurrentHashMap<String, Conn>();
    private final List<Conn> connections = new CopyOnWriteArrayList<Conn>();
    /** Every frame received, for tests that look at what the client sent. */
    public final List<YmsFrame> received = new CopyOnWriteArrayList<YmsFrame>();

    private ServerSocket socket;
    private HttpServer http;
    private int nextUid = 10001;
    private int nextGroup = 501;
    private int nextMessage = 70001;
    private int nextTransfer = 90001;
    private volatile int heartbeatSeconds = 60;

    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        socket = new ServerSocket(0, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/files/", new FileHandler());
        http.start();
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "yms-stand-in accept");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Conn c : connections) {
            c.close();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    public String getHost() {
        return "127.0.0.1";
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    /** Heartbeat interval told to clients at login; 0 turns heartbeats off. */
    public void setHeartbeatSeconds(int seconds) {
        heartbeatSeconds = seconds;
    }

    public synchronized User addUser(String phone, String password, String nick) {
        User u = new User(String.valueOf(nextUid++), phone, nick, password);
        usersByPhone.put(phone, u);
        usersByUid.put(u.uid, u);
        return u;
    }

    /** Makes two users friends of each other. */
    public synchronized void addFriends(String phoneA, String phoneB) {
        User a = usersByPhone.get(phoneA);
        User b = usersByPhone.get(phoneB);
        a.friends.put(b.uid, 0);
        b.friends.put(a.uid, 0);
        a.friendVersion++;
        b.friendVersion++;
    }

    public User findUser(String phone) {
        return usersByPhone.get(phone);
    }

    public boolean isOnline(String uid) {
        return online.containsKey(uid);
    }

    public synchronized List<Group> getGroups() {
        return new ArrayList<Group>(groups.values());
    }

    // ---------------------------------------------------------------- connections

    final class Conn implements Runnable {
        final Socket s;
        final OutputStream out;
        volatile String uid;

        Conn(Socket s) throws IOException {
            this.s = s;
            this.out = s.getOutputStream();
        }

        void send(YmsFrame f) {
            try {
                f.writeTo(out);
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }

        @Override
        public void run() {
            try {
                InputStream in = s.getInputStream();
                YmsFrame f;
                while ((f = YmsFrame.read(in)) != null) {
                    received.add(f);
                    handle(this, f);
                }
            } catch (IOException e) {
                // connection ended
            } finally {
                close();
                connections.remove(this);
                if (uid != null && online.get(uid) == this) {
                    online.remove(uid);
                    pushPresence(uid, false);
                }
            }
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Conn c = new Conn(s);
                connections.add(c);
                Thread t = new Thread(c, "yms-stand-in connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---------------------------------------------------------------- commands

    private void handle(Conn c, YmsFrame f) {
        switch (f.command) {
        case 1001: login(c, f); break;
        case 1003: bind(c, f); break;
        case 1009: c.send(YmsFrame.replyTo(f).set(100, 0)); break;
        case 1005: friendState(c, f); break;
        case 2013: friendList(c, f, true); break;
        case 2017: friendList(c, f, false); break;
        case 3001: privateMessage(c, f); break;
        case 3002: break; // acknowledgement of pushed messages
        case 3005: flushOffline(c); break;
        case 3007: status(c, f); break;
        case 4001: uploadRequest(c, f); break;
        case 4003: uploadResume(c, f); break;
        case 4005: uploadChunk(c, f); break;
        case 4008: break; // acknowledgement of a pushed file
        case 4009: uploadFinish(c, f); break;
        case 5001: createGroup(c, f); break;
        case 5003: addMembers(c, f); break;
        case 5005: leaveGroup(c, f); break;
        case 5011: sendMembers(c, c.uid, f.num(5001)); break;
        case 5015: groupMessage(c, f); break;
        case 5017: setGroupState(c, f); break;
        case 5019: renameGroup(c, f); break;
        default:
            c.send(YmsFrame.replyTo(f).set(100, 1).set(101, "unknown command " + f.command));
            break;
        }
    }

    private void login(Conn c, YmsFrame f) {
        User u = usersByPhone.get(f.str(1001));
        YmsFrame r = YmsFrame.replyTo(f);
        if (u == null || !u.password.equals(f.str(1002))) {
            r.set(100, 1).set(101, "wrong account or password");
        } else {
            r.set(100, 0).set(101, "ok").set(1006, u.uid).set(1007, "tk" + u.uid)
                    .set(1008, getHost()).set(1009, getPort())
                    .set(4005, getHost()).set(4006, getPort())
                    .set(1011, heartbeatSeconds).set(1018, 0);
        }
        c.send(r);
    }

    private void bind(Conn c, YmsFrame f) {
        User u = usersByUid.get(f.str(1006));
        if (u == null) {
            c.send(YmsFrame.replyTo(f).set(100, 1).set(101, "unknown user"));
            return;
        }
        Conn old = online.put(u.uid, c);
        c.uid = u.uid;
        if (old != null && old != c) {
            old.send(new YmsFrame(1011).set(101, "logged in elsewhere"));
            old.uid = null;
        }
        c.send(YmsFrame.replyTo(f).set(100, 0));
        pushPresence(u.uid, true);
    }

    private void pushPresence(String uid, boolean on) {
        User u = usersByUid.get(uid);
        if (u == null) {
            return;
        }
        for (String friend : u.friends.keySet()) {
            Conn fc = online.get(friend);
            if (fc != null) {
                fc.send(new YmsFrame(2005).set(100, 0).set(200, uid).set(2005, on ? 1 : 0));
            }
        }
    }

    private void friendState(Conn c, YmsFrame f) {
        User u = usersByUid.get(c.uid);
        String friend = f.str(1015);
        int state = (int) f.num(1016);
        int status = 1;
        if (u != null && u.friends.containsKey(friend)) {
            u.friends.put(friend, state);
            status = 0;
        }
        c.send(YmsFrame.replyTo(f).set(100, status).set(1015, friend).set(1016, state));
    }

    /** 2013 (full, with groups) and 2017 (new numbers only): phones that belong to users become friends. */
    private void friendList(Conn c, YmsFrame f, boolean full) {
        User u = usersByUid.get(c.uid);
        if (u == null) {
            c.send(YmsFrame.replyTo(f).set(100, 1).set(101, "not logged in"));
            return;
        }
        synchronized (this) {
            for (String phone : f.str(2009).split(":")) {
                User other = usersByPhone.get(phone);
                if (other != null && other != u && !u.friends.containsKey(other.uid)) {
                    u.friends.put(other.uid, 0);
                    other.friends.put(u.uid, 0);
                    u.friendVersion++;
                }
            }
        }
        StringBuilder xml = new StringBuilder("<r><fl>");
        for (Map.Entry<String, Integer> e : u.friends.entrySet()) {
            User o = usersByUid.get(e.getKey());
            xml.append("<u u=\"").append(o.uid).append("\" n=\"").append(esc(o.nick))
                    .append("\" p=\"").append(o.phone).append("\" s=\"").append(e.getValue()).append("\"/>");
        }
        xml.append("</fl><ol>");
        for (String friend : u.friends.keySet()) {
            if (online.containsKey(friend)) {
                xml.append("<u u=\"").append(friend).append("\"/>");
            }
        }
        xml.append("</ol>");
        if (full) {
            xml.append("<gl>");
            for (Group g : groupsOf(u.uid)) {
                xml.append("<u g=\"").append(g.gid).append("\" n=\"").append(esc(g.name))
                        .append("\" s=\"").append(g.state).append("\" c=\"").append(g.members.size()).append("\"/>");
            }
            xml.append("</gl><dg></dg>");
        }
        xml.append("</r>");
        c.send(YmsFrame.replyTo(f).set(100, 0).set(2002, u.friendVersion).set(2003, xml.toString()));
    }

    private void privateMessage(Conn c, YmsFrame f) {
        User from = usersByUid.get(c.uid);
        User to = usersByUid.get(f.str(201));
        YmsFrame r = YmsFrame.replyTo(f).set(3001, f.num(3001));
        if (from == null || to == null) {
            c.send(r.set(100, 1).set(101, "unknown user").set(3005, 0));
            return;
        }
        int id;
        synchronized (this) {
            id = nextMessage++;
        }
        c.send(r.set(100, 0).set(3005, id));
        YmsFrame push = new YmsFrame(3001).set(3001, id).set(200, from.uid).set(300, f.str(300))
                .set(1019, from.phone);
        Conn tc = online.get(to.uid);
        if (tc != null) {
            tc.send(push);
        } else {
            synchronized (to.offline) {
                to.offline.add(push);
            }
        }
    }

    private void flushOffline(Conn c) {
        User u = usersByUid.get(c.uid);
        if (u == null) {
            return;
        }
        List<YmsFrame> pending;
        synchronized (u.offline) {
            pending = new ArrayList<YmsFrame>(u.offline);
            u.offline.clear();
        }
        for (YmsFrame p : pending) {
            c.send(p);
        }
    }

    private void status(Conn c, YmsFrame f) {
        YmsFrame push = new YmsFrame(3007).set(200, c.uid == null ? "" : c.uid).set(3007, f.num(3007));
        if (f.has(5001)) {
            Group g = groups.get((int) f.num(5001));
            if (g != null) {
                push.set(5001, g.gid);
                for (String m : g.members) {
                    Conn mc = online.get(m);
                    if (mc != null && mc != c) {
                        mc.send(push);
                    }
                }
            }
        } else {
            Conn tc = online.get(f.str(201));
            if (tc != null) {
                tc.send(push);
            }
        }
    }

    // ---------------------------------------------------------------- groups

    private synchronized List<Group> groupsOf(String uid) {
        List<Group> list = new ArrayList<Group>();
        for (Group g : groups.values()) {
            if (g.members.contains(uid)) {
                list.add(g);
            }
        }
        return list;
    }

    private void createGroup(Conn c, YmsFrame f) {
        if (c.uid == null) {
            c.send(YmsFrame.replyTo(f).set(100, 1).set(101, "not logged in"));
            return;
        }
        Group g;
        synchronized (this) {
            g = new Group(nextGroup++, f.str(5002));
            g.members.add(c.uid);
            for (String uid : f.str(5003).split(":")) {
                if (usersByUid.containsKey(uid)) {
                    g.members.add(uid);
                }
            }
            groups.put(g.gid, g);
        }
        c.send(YmsFrame.replyTo(f).set(100, 0).set(5001, g.gid));
        for (String m : g.members) {
            Conn mc = online.get(m);
            if (mc != null) {
                mc.send(groupInfo(g));
                sendMembers(mc, m, g.gid);
            }
        }
    }

    private YmsFrame groupInfo(Group g) {
        return new YmsFrame(5050).set(100, 0).set(5001, g.gid).set(5002, g.name).set(5010, g.state)
                .set(5014, g.members.size());
    }

    private void sendMembers(Conn c, String uid, long gid) {
        Group g = groups.get((int) gid);
        if (g == null || !g.members.contains(uid)) {
            return;
        }
        StringBuilder xml = new StringBuilder("<r><fl>");
        for (String m : g.members) {
            User u = usersByUid.get(m);
            xml.append("<u u=\"").append(u.uid).append("\" n=\"").append(esc(u.nick))
                    .append("\" p=\"").append(u.phone).append("\" s=\"0\"/>");
        }
        xml.append("</fl><ol></ol><du></du></r>");
        c.send(new YmsFrame(5007).set(100, 0).set(5001, g.gid).set(5006, g.version).set(5007, xml.toString()));
    }

    private void addMembers(Conn c, YmsFrame f) {
        Group g = groups.get((int) f.num(5001));
        if (g == null || c.uid == null || !g.members.contains(c.uid)) {
            c.send(YmsFrame.replyTo(f).set(100, 1).set(101, "no such group"));
            return;
        }
        List<String> added = new ArrayList<String>();
        synchronized (this) {
            for (String uid : f.str(5003).split(":")) {
                if (usersByUid.containsKey(uid) && g.members.add(uid)) {
                    added.add(uid);
                }
            }
            g.version++;
        }
        c.send(YmsFrame.replyTo(f).set(100, 0).set(5001, g.gid));
        for (String m : g.members) {
            Conn mc = online.get(m);
            if (mc == null) {
                continue;
            }
            if (added.contains(m)) {
                mc.send(groupInfo(g));
                sendMembers(mc, m, g.gid);
            } else {
                for (String uid : added) {
                    mc.send(new YmsFrame(5012).set(100, 0).set(200, uid).set(1019, usersByUid.get(uid).phone)
                            .set(5001, g.gid).set(5012, 1));
                }
            }
        }
    }

    private void leaveGroup(Conn c, YmsFrame f) {
        Group g = groups.get((int) f.num(5001));
        if (g == null || c.uid == null || !g.members.remove(c.uid)) {
            c.send(YmsFrame.replyTo(f).set(100, 1).set(101, "no such group").set(5001, f.num(5001)));
            return;
        }
        g.version++;
        c.send(YmsFrame.replyTo(f).set(100, 0).set(5001, g.gid));
        for (String m : g.members) {
            Conn mc = online.get(m);
            if (mc != null) {
                mc.send(new YmsFrame(5012).set(100, 0).set(200, c.uid).set(1019, usersByUid.get(c.uid).phone)
                        .set(5001, g.gid).set(5012, 0));
            }
        }
        if (g.members.isEmpty()) {
            groups.remove(g.gid);
        }
    }

    private void setGroupState(Conn c, YmsFrame f) {
        Group g = groups.get((int) f.num(5001));
        if (g != null && g.members.contains(c.uid)) {
            g.state = (int) f.num(5010);
            c.send(groupInfo(g));
        }
    }

    private void renameGroup(Conn c, YmsFrame f) {
        Group g = groups.get((int) f.num(5001));
        if (g != null && g.members.contains(c.uid)) {
            g.name = f.str(5002);
            for (String m : g.members) {
                Conn mc = online.get(m);
                if (mc != null) {
                    mc.send(groupInfo(g));
                }
            }
        }
    }

    private void groupMessage(Conn c, YmsFrame f) {
        Group g = groups.get((int) f.num(5001));
        YmsFrame r = YmsFrame.replyTo(f).set(5001, f.num(5001)).set(3001, f.num(3001));
        if (g == null || c.uid == null || !g.members.contains(c.uid)) {
            c.send(r.set(100, 1).set(101, "no such group").set(3005, 0));
            return;
        }
        int id;
        synchronized (this) {
            id = nextMessage++;
        }
        c.send(r.set(100, 0).set(3005, id));
        User from = usersByUid.get(c.uid);
        for (String m : g.members) {
            Conn mc = online.get(m);
            if (mc != null && mc != c) {
                mc.send(new YmsFrame(5015).set(200, from.uid).set(1019, from.phone).set(5001, g.gid)
                        .set(3001, id).set(300, f.str(300)));
            }
        }
    }

    // ---------------------------------------------------------------- files

    private void uploadRequest(Conn c, YmsFrame f) {
        Upload up = new Upload();
        synchronized (this) {
            up.transferId = nextTransfer++;
        }
        up.requestId = (int) f.num(3001);
        up.sender = c.uid;
        up.peer = f.str(201);
        up.gid = (int) f.num(5001);
        up.name = f.str(300);
        up.md5 = f.str(4002);
        up.size = (int) f.num(4003);
        Upload same = null;
        for (Upload u : uploads.values()) {
            if (u.complete && u.md5.length() > 0 && u.md5.equals(up.md5)) {
                same = u;
            }
        }
        if (same != null) {
            up.data.write(same.data.toByteArray(), 0, same.data.size());
            up.complete = true;
        }
        uploads.put(up.transferId, up);
        c.send(YmsFrame.replyTo(f).set(100, 0).set(3001, up.requestId).set(3005, up.transferId)
                .set(4015, up.complete ? 1 : 0));
    }

    private void uploadResume(Conn c, YmsFrame f) {
        Upload up = uploads.get((int) f.num(3005));
        YmsFrame r = YmsFrame.replyTo(f);
        if (up == null) {
            c.send(r.set(100, 1).set(101, "no such transfer"));
        } else {
            c.send(r.set(100, 0).set(4007, up.data.size()));
        }
    }

    private void uploadChunk(Conn c, YmsFrame f) {
        Upload up = uploads.get((int) f.num(3005));
        YmsFrame r = YmsFrame.replyTo(f);
        if (up == null || f.num(4007) != up.data.size()) {
            c.send(r.set(100, 1).set(101, "bad transfer or offset").set(4008, 0));
            return;
        }
        byte[] chunk = f.bytes(4011);
        up.data.write(chunk, 0, chunk.length);
        up.complete = up.data.size() >= up.size;
        c.send(r.set(100, 0).set(4008, up.complete ? 1 : 0));
    }

    private void uploadFinish(Conn c, YmsFrame f) {
        Upload up = uploads.get((int) f.num(3005));
        YmsFrame r = YmsFrame.replyTo(f);
        if (up == null || !up.complete) {
            c.send(r.set(100, 1).set(101, "transfer not complete").set(3001, up == null ? 0 : up.requestId)
                    .set(3005, f.num(3005)));
            return;
        }
        String url = fileUrl(up.transferId);
        c.send(r.set(100, 0).set(3001, up.requestId).set(3005, up.transferId).set(4013, url).set(4009, url));
        User from = usersByUid.get(up.sender);
        List<String> to = new ArrayList<String>();
        if (up.gid != 0) {
            Group g = groups.get(up.gid);
            if (g != null) {
                to.addAll(g.members);
            }
        } else {
            // A user's own upload names its friend by phone; a peer's may name a uid.
            User peer = usersByPhone.get(up.peer);
            to.add(peer != null ? peer.uid : up.peer);
        }
        for (String m : to) {
            Conn mc = online.get(m);
            if (mc != null && !m.equals(up.sender)) {
                mc.send(new YmsFrame(4007).set(3001, up.transferId).set(200, from.uid).set(300, up.name)
                        .set(1019, from.phone).set(5001, up.gid).set(4003, up.size).set(4009, url)
                        .set(4013, url).set(4014, fileType(up.name)));
            }
        }
    }

    public String fileUrl(int transferId) {
        return "http://127.0.0.1:" + getHttpPort() + "/files/" + transferId;
    }

    private static int fileType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif")) {
            return 1;
        }
        if (n.endsWith(".mp4") || n.endsWith(".3gp")) {
            return 2;
        }
        if (n.endsWith(".amr") || n.endsWith(".mp3")) {
            return 3;
        }
        return 0;
    }

    private final class FileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            Upload up = null;
            try {
                String path = ex.getRequestURI().getPath();
                up = uploads.get(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
            } catch (NumberFormatException e) {
                up = null;
            }
            if (up == null || !up.complete) {
                ex.sendResponseHeaders(404, -1);
            } else {
                byte[] body = up.data.toByteArray();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
