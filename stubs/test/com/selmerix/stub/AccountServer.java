/*
 * Stand-in: the account HTTP server the request engine talks to, on 127.0.0.1
 * and a free port, plain HTTP. Serves POST /fcgi-bin/<op> with the XML body
 * <req><param>...</param><info><cookie/><lang/>[<uid/>][<verify/>]</info></req> (gzip when the
 * "Selmerix-Encoding: gzip" header is set) and answers <result><info><code/><desc/><v/></info>
 * <data>...</data></result>. A plain sign-in stand-in: reg_selfauth registers a number and hands out
 * its verification code encrypted, active checks it, login checks the password and hands out a user id and a
 * ticket (20000 for an unknown number; 20005 for a wrong password, with the number of the SMS
 * gateway that receiveText stands for: a reset text to it sets the password), chpwd needs uid +
 * ticket and the old password; checkupdate answers from its own update setting (by default no
 * update, with a desc) and GET /files/<name> serves the files given to serveFile, such as the
 * update's package; feedback is stored. Contact sync: syncauth signs in (username + MD5 password) and opens
 * a run; syncdata takes the uploaded chunks (contacts and groups under the phone's own ids, kept
 * per user with a server id "gid" each) and answers the last chunk with the server's contacts and
 * groups this phone does not hold yet; syncmap stores the phone ids the client gives those and
 * answers with what the run changed on the server (add, modify, del counts). Type 2 replaces the
 * server's copy, type 3 sends everything down again.
 */
package com.selmerix.stub;

import com.selmerix.util.AesCipher;
import com.selmerix.util.CommonUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public final class AccountServer {

    public static final class Account {
        public final String number;
        public final String userId;
        public String password;
        public String code;
        public boolean active;
        String ticket;

        Account(String number, String userId, String password) {
            this.number = number;
            this.userId = userId;
            this.password = password;
        }
    }

    /** A stored feedback: the text, the contact given and the uid it came from. */
    public static final class Feedback {
        public final String text;
        public final String contact;
        public final String uid;

        Feedback(String text, String contact, String uid) {
            this.text = text;
            this.contact = contact;
            this.uid = uid;
        }
    }

    /** A contact kept for a user: the d nodes (n, t, c, v) as the phone sent them. */
    public static final class SyncContact {
        public final String gid;
        public final List<String[]> fields = new ArrayList<String[]>();
        public boolean fav;
        public boolean myCard;

        SyncContact(String gid) {
            this.gid = gid;
        }

        /** The value of the first field named n, or null. */
        public String get(String n) {
            for (String[] f : fields) {
                if (f[0].equals(n)) {
                    return f[3];
                }
            }
            return null;
        }
    }

    static final class SyncGroup {
        final String gid;
        String name;
        final List<String> members = new ArrayList<String>();

        SyncGroup(String gid) {
            this.gid = gid;
        }
    }

    /** One user's copy: contacts and groups by gid, and the phone's ids for them. */
    static final class SyncStore {
        final Map<String, SyncContact> contacts = new LinkedHashMap<String, SyncContact>();
        final Map<String, SyncGroup> groups = new LinkedHashMap<String, SyncGroup>();
        final Map<String, String> contactIds = new HashMap<String, String>();
        final Map<String, String> groupIds = new HashMap<String, String>();
        boolean synced;
        int syncType;
        int nextLog = 1;
        /** What this run changed on the server: adds, modifies, deletes. */
        int[] contactLog = new int[3];
        int[] groupLog = new int[3];
    }

    private final Map<String, SyncStore> stores = new ConcurrentHashMap<String, SyncStore>();
    private int nextGid = 1;
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, Account> byUid = new ConcurrentHashMap<String, Account>();
    public final List<Feedback> feedbacks = new CopyOnWriteArrayList<Feedback>();
    private HttpServer http;
    private int nextUid = 300001;
    private int nextTicket = 1;
    private volatile String updateXml = "<update><type>0</type><desc>This is the latest version</desc></update>";
    /** Files served over GET /files/<name>, such as an update's package. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** The SMS gateway's number, given with a wrong password for the reset text. */
    public static final String GATEWAY = "10690001";

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/fcgi-bin/", new Handler());
        http.createContext("/files/", ex -> {
            byte[] file = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
            ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) {
                ex.getResponseBody().write(file);
            }
            ex.close();
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The value for the account-server setting: the URL with %s where the operation goes. */
    public String getUrlPattern() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/fcgi-bin/%s";
    }

    /** Registers and activates an account, as if reg_selfauth and active had run. */
    public synchronized Account addAccount(String number, String password) {
        Account a = new Account(number, String.valueOf(nextUid++), password);
        a.active = true;
        accounts.put(number, a);
        byUid.put(a.userId, a);
        return a;
    }

    public Account getAccount(String number) {
        return accounts.get(number);
    }

    /** The contacts the server keeps for a number (empty when it never synced). */
    public synchronized List<SyncContact> getContacts(String number) {
        Account a = accounts.get(number);
        SyncStore st = a == null ? null : stores.get(a.userId);
        return st == null ? new ArrayList<SyncContact>() : new ArrayList<SyncContact>(st.contacts.values());
    }

    /** Puts a contact on the server for a number, as if another phone had synced it. */
    public synchronized SyncContact putContact(String number, String givenName, String mobile) {
        SyncStore st = store(accounts.get(number));
        SyncContact c = new SyncContact(String.valueOf(nextGid++));
        c.fields.add(new String[] {"fn", null, null, givenName});
        c.fields.add(new String[] {"mob", null, null, mobile});
        st.contacts.put(c.gid, c);
        return c;
    }

    private SyncStore store(Account a) {
        SyncStore st = stores.get(a.userId);
        if (st == null) {
            st = new SyncStore();
            stores.put(a.userId, st);
        }
        return st;
    }

    /**
     * A text to the gateway number, as the SMS gateway hands it on: "pwd:number:password"
     * encrypted with the app's cipher sets that account's password (kept as the app sends it, MD5).
     */
    public synchronized void receiveText(String to, String text) throws Exception {
        String[] parts = AesCipher.decrypt(text).split(":", 3);
        Account a = accounts.get(parts[1]);
        if (GATEWAY.equals(to) && "pwd".equals(parts[0]) && a != null) {
            a.password = CommonUtils.md5Hex(parts[2]);
        }
    }

    /** Serves the bytes under the name and gives their URL, e.g. for an update's url. */
    public String serveFile(String name, byte[] data) {
        files.put(name, data);
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/files/" + name;
    }

    /** What checkupdate offers: type 0 none, 1 optional, 2 forced. */
    public void setUpdate(int type, String version, String url, String desc, String time) {
        updateXml = "<update><type>" + type + "</type><version>" + esc(version) + "</version><url>" + esc(url)
                + "</url><desc>" + esc(desc) + "</desc><time>" + esc(time) + "</time></update>";
    }

    private final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath();
            String op = path.substring(path.lastIndexOf('/') + 1);
            String reply;
            try {
                byte[] body = readAll(ex.getRequestBody());
                if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Selmerix-Encoding"))) {
                    body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
                }
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(body));
                reply = answer(op, doc.getDocumentElement());
            } catch (Exception e) {
                reply = result(10000, "bad request: " + e, null, "");
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        }
    }

    private synchronized String answer(String op, Element req) {
        String user = text(req, "param", "username");
        Account a;
        if ("reg_selfauth".equals(op)) {
            if (user.isEmpty() || accounts.containsKey(user) && accounts.get(user).active) {
                return result(10001, "number already registered", null, "");
            }
            a = new Account(user, String.valueOf(nextUid++), text(req, "param", "password"));
            a.code = String.valueOf(100000 + (a.userId.hashCode() & 0x7ffff) % 900000);
            accounts.put(user, a);
            byUid.put(a.userId, a);
            // The code goes out encrypted as the app's cipher reads it; the app texts it to its own
            // number and sends it back in "active" once that text has come in.
            return result(0, "registered", null, "<number>" + esc(user) + "</number><code>"
                    + esc(encrypt(a.code)) + "</code>");
        }
        if ("active".equals(op)) {
            a = accounts.get(user);
            if (a == null || a.code == null || !a.code.equals(text(req, "param", "code"))) {
                return result(10002, "wrong verification code", null, "");
            }
            a.active = true;
            return result(0, "activated", null, "<number>" + esc(user) + "</number>");
        }
        if ("login".equals(op)) {
            a = accounts.get(user);
            if (a == null || !a.active) {
                return result(20000, "unknown number", null, "");
            }
            if (!a.password.equals(text(req, "param", "password"))) {
                // The number a reset password is texted to.
                return result(20005, "wrong password", null, "<number>" + GATEWAY + "</number>");
            }
            a.ticket = "t" + (nextTicket++);
            return result(0, "signed in", a.ticket, "<userid>" + a.userId + "</userid><number>" + esc(a.number)
                    + "</number>" + updateXml);
        }
        if ("chpwd".equals(op)) {
            a = byUid.get(text(req, "info", "uid"));
            if (a == null || a.ticket == null || !a.ticket.equals(text(req, "info", "verify"))) {
                return result(10004, "not signed in", null, "");
            }
            if (!a.password.equals(text(req, "param", "oripwd"))) {
                return result(10005, "wrong password", null, "");
            }
            a.password = text(req, "param", "newpwd");
            return result(0, "password changed", a.ticket, "");
        }
        if ("checkupdate".equals(op)) {
            return result(0, "", null, updateXml);
        }
        if ("feedback".equals(op)) {
            feedbacks.add(new Feedback(text(req, "param", "text"), text(req, "param", "contact"),
                    text(req, "info", "uid")));
            return result(0, "thank you", null, "");
        }
        if ("syncauth".equals(op)) {
            return syncAuth(req);
        }
        if ("syncdata".equals(op) || "syncmap".equals(op)) {
            a = byUid.get(text(req, "info", "uid"));
            if (a == null || a.ticket == null || !a.ticket.equals(text(req, "info", "verify"))) {
                return result(20000, "not signed in", null, "");
            }
            return "syncmap".equals(op) ? syncMap(a, req) : syncData(a, req);
        }
        return result(10006, "operation not served: " + op, null, "");
    }

    private String syncAuth(Element req) {
        Account a = accounts.get(child(req, "username"));
        if (a == null || !a.active) {
            return result(20000, "unknown user", null, "");
        }
        if (!a.password.equalsIgnoreCase(child(req, "pawd"))) {
            return result(20005, "wrong password", null, "");
        }
        a.ticket = "t" + (nextTicket++);
        SyncStore st = store(a);
        String type = child(req, "synctype");
        st.syncType = type.isEmpty() ? 1 : Integer.parseInt(type);
        st.contactLog = new int[3];
        st.groupLog = new int[3];
        // A phone that never synced here starts with a slow sync.
        String slow = st.synced || st.syncType != 1 ? "" : " synctype=\"0\"";
        StringBuilder data = new StringBuilder("<userid>" + a.userId + "</userid><number>" + esc(a.number)
                + "</number><mid>1</mid><logid>" + (st.nextLog++) + "</logid><source><item type=\"contact\"" + slow
                + "/><item type=\"group\"" + slow + "/></source>");
        if (st.syncType == 3) {
            data.append("<count><item type=\"contact\" count=\"" + st.contacts.size()
                    + "\"/><item type=\"group\" count=\"" + st.groups.size() + "\"/></count>");
        }
        return result(0, "", a.ticket, data.toString());
    }

    private String syncData(Account a, Element req) {
        SyncStore st = store(a);
        Element user = first(req, "user");
        Element spkg = first(user, "spkg");
        if (spkg != null) {
            // Everything goes down in the first page, so a later page is empty and last.
            return result(0, "", a.ticket, "<spkg pid=\"" + spkg.getAttribute("pid") + "\" sum=\"0\" last=\"1\"/>");
        }
        Element cpkg = first(user, "cpkg");
        int pid = Integer.parseInt(cpkg.getAttribute("pid"));
        if (pid == 0) {
            if (st.syncType == 2) {
                st.contacts.clear();
                st.groups.clear();
                st.contactIds.clear();
                st.groupIds.clear();
            } else if (st.syncType == 3) {
                st.contactIds.clear();
                st.groupIds.clear();
            }
        }
        Element contact = first(req, "contact");
        for (Element item : items(first(contact, "modify"))) {
            String id = item.getAttribute("id");
            String gid = st.contactIds.get(id);
            SyncContact c = gid == null ? null : st.contacts.get(gid);
            if (c == null) {
                c = new SyncContact(String.valueOf(nextGid++));
                st.contacts.put(c.gid, c);
                st.contactIds.put(id, c.gid);
                st.contactLog[0]++;
            } else {
                st.contactLog[1]++;
            }
            c.fields.clear();
            for (Element d : children(item, "d")) {
                c.fields.add(new String[] {d.getAttribute("n"), attr(d, "t"), attr(d, "c"), d.getAttribute("v")});
            }
            c.fav = "1".equals(item.getAttribute("f"));
            c.myCard = "1".equals(item.getAttribute("mycard"));
        }
        for (Element item : items(first(contact, "del"))) {
            String gid = st.contactIds.remove(item.getAttribute("id"));
            if (gid != null) {
                st.contacts.remove(gid);
                st.contactLog[2]++;
            }
        }
        Element group = first(req, "group");
        for (Element item : items(first(group, "modify"))) {
            String id = item.getAttribute("id");
            String gid = st.groupIds.get(id);
            SyncGroup g = gid == null ? null : st.groups.get(gid);
            if (g == null) {
                g = new SyncGroup(String.valueOf(nextGid++));
                st.groups.put(g.gid, g);
                st.groupIds.put(id, g.gid);
                st.groupLog[0]++;
            } else {
                st.groupLog[1]++;
            }
            g.name = item.getAttribute("n");
            g.members.clear();
            for (Element d : children(item, "d")) {
                String member = st.contactIds.get(d.getAttribute("id"));
                if (member != null) {
                    g.members.add(member);
                }
            }
        }
        for (Element item : items(first(group, "del"))) {
            String gid = st.groupIds.remove(item.getAttribute("id"));
            if (gid != null) {
                st.groups.remove(gid);
                st.groupLog[2]++;
            }
        }
        if (!"1".equals(cpkg.getAttribute("last"))) {
            return result(0, "", a.ticket, "<cpkg pid=\"" + (pid + 1) + "\"/>");
        }
        // The last chunk is answered with what this phone does not hold yet.
        boolean needMyCard = contact != null && first(contact, "needmycard") != null;
        StringBuilder adds = new StringBuilder();
        Map<String, String> localIds = new HashMap<String, String>();
        for (Map.Entry<String, String> e : st.contactIds.entrySet()) {
            localIds.put(e.getValue(), e.getKey());
        }
        int sent = 0;
        if (st.syncType != 2) {
            for (SyncContact c : st.contacts.values()) {
                if (localIds.containsKey(c.gid) || c.myCard && !needMyCard) {
                    continue;
                }
                adds.append("<item gid=\"").append(c.gid).append('"').append(c.myCard ? " mycard=\"1\"" : "")
                        .append(c.fav ? " f=\"1\"" : "").append('>');
                for (String[] f : c.fields) {
                    adds.append("<d n=\"").append(escAttr(f[0])).append('"')
                            .append(f[1] == null ? "" : " t=\"" + escAttr(f[1]) + "\"")
                            .append(f[2] == null ? "" : " c=\"" + escAttr(f[2]) + "\"")
                            .append(" v=\"").append(escAttr(f[3])).append("\"/>");
                }
                adds.append("</item>");
                sent++;
            }
        }
        Map<String, String> localGroups = new HashMap<String, String>();
        for (Map.Entry<String, String> e : st.groupIds.entrySet()) {
            localGroups.put(e.getValue(), e.getKey());
        }
        StringBuilder groupAdds = new StringBuilder();
        int sentGroups = 0;
        if (st.syncType != 2) {
            for (SyncGroup g : st.groups.values()) {
                if (localGroups.containsKey(g.gid)) {
                    continue;
                }
                groupAdds.append("<item gid=\"").append(g.gid).append("\" n=\"").append(escAttr(g.name)).append("\">");
                for (String member : g.members) {
                    String local = localIds.get(member);
                    groupAdds.append(local != null ? "<d id=\"" + local + "\"/>" : "<d gid=\"" + member + "\"/>");
                }
                groupAdds.append("</item>");
                sentGroups++;
            }
        }
        return result(0, "", a.ticket, "<spkg pid=\"0\" sum=\"" + (sent + sentGroups) + "\" last=\"1\"/><contact><add>"
                + adds + "</add></contact><group><add>" + groupAdds + "</add></group>");
    }

    private String syncMap(Account a, Element req) {
        SyncStore st = store(a);
        Element map = first(req, "map");
        for (Element item : items(first(map, "contact"))) {
            st.contactIds.put(item.getAttribute("l"), item.getAttribute("g"));
        }
        for (Element item : items(first(map, "group"))) {
            st.groupIds.put(item.getAttribute("l"), item.getAttribute("g"));
        }
        st.synced = true;
        return result(0, "", a.ticket, "<log>" + log("contact", st.contactLog) + log("group", st.groupLog) + "</log>");
    }

    private static String log(String type, int[] counts) {
        return "<" + type + "><add s=\"" + counts[0] + "\"/><modify s=\"" + counts[1] + "\"/><del s=\"" + counts[2]
                + "\"/></" + type + ">";
    }

    private static String child(Element root, String name) {
        Element e = first(root, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    private static Element first(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static List<Element> items(Element parent) {
        return parent == null ? new ArrayList<Element>() : children(parent, "item");
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static String escAttr(String s) {
        return esc(s).replace("\"", "&quot;");
    }

    private static String encrypt(String value) {
        try {
            return AesCipher.encrypt(value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String result(int code, String desc, String ticket, String data) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><result><info><code>" + code + "</code><desc>"
                + esc(desc) + "</desc>" + (ticket == null ? "" : "<v>" + esc(ticket) + "</v>")
                + "</info><data>" + (data == null ? "" : data) + "</data></result>";
    }

    private static String text(Element root, String section, String name) {
        NodeList sections = root.getElementsByTagName(section);
        if (sections.getLength() == 0) {
            return "";
        }
        NodeList nodes = ((Element) sections.item(0)).getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;");
    }
}
