/*
 * Stand-in: the account HTTP server the request engine talks to (gaps/yms.md 5.8), on 127.0.0.1
 * and a free port, plain HTTP. Serves POST /fcgi-bin/<op> with the XML body
 * <req><param>...</param><info><cookie/><lang/>[<uid/>][<verify/>]</info></req> (gzip when the
 * "Selmerix-Encoding: gzip" header is set) and answers <result><info><code/><desc/><v/></info>
 * <data>...</data></result>. A plain sign-in stand-in: reg_selfauth registers a number and makes a
 * verification code, active checks it, login checks the password and hands out a user id and a
 * ticket, chpwd needs uid + ticket and the old password; checkupdate answers from its own update
 * setting; feedback is stored. Contact sync operations are not served here.
 */
package com.selmerix.stub;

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

    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, Account> byUid = new ConcurrentHashMap<String, Account>();
    public final List<Feedback> feedbacks = new CopyOnWriteArrayList<Feedback>();
    private HttpServer http;
    private int nextUid = 300001;
    private int nextTicket = 1;
    private volatile String updateXml = "<update><type>0</type></update>";

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/fcgi-bin/", new Handler());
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
            return result(0, "registered", null, "<number>" + esc(user) + "</number>");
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
            if (a == null || !a.active || !a.password.equals(text(req, "param", "password"))) {
                return result(10003, "wrong number or password", null, "");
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
        return result(10006, "operation not served: " + op, null, "");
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
