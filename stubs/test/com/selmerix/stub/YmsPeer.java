/*
 * Stand-in part: a second YMS user for tests, speaking the raw protocol to the stand-in YMS
 * server (login 1001, bind the app socket with 1003, then send frames and wait for pushes).
 */
package com.selmerix.stub;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class YmsPeer {
    private final List<YmsFrame> inbox = new ArrayList<YmsFrame>();
    private Socket app;
    public String uid;

    /** Logs in and binds an app connection; throws when the server refuses the login. */
    public static YmsPeer login(YmsServer server, String phone, String password) throws IOException {
        YmsPeer peer = new YmsPeer();
        Socket login = new Socket(server.getHost(), server.getPort());
        new YmsFrame(1001).set(1001, phone).set(1002, password).set(1003, 1).set(1004, "android")
                .set(1017, "0").set(1021, 200).writeTo(login.getOutputStream());
        YmsFrame reply = YmsFrame.read(login.getInputStream());
        login.close();
        if (reply == null || reply.num(100) != 0) {
            throw new IOException("login refused: " + (reply == null ? "no reply" : reply.str(101)));
        }
        peer.uid = reply.str(1006);
        peer.app = new Socket(reply.str(1008), (int) reply.num(1009));
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                peer.readLoop();
            }
        }, "yms-peer " + phone);
        reader.setDaemon(true);
        reader.start();
        peer.send(new YmsFrame(1003).set(1006, peer.uid));
        if (peer.await(1004, 5000) == null) {
            throw new IOException("app connection not bound");
        }
        return peer;
    }

    private void readLoop() {
        try {
            YmsFrame f;
            while ((f = YmsFrame.read(app.getInputStream())) != null) {
                synchronized (inbox) {
                    inbox.add(f);
                    inbox.notifyAll();
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    public void send(YmsFrame f) throws IOException {
        f.writeTo(app.getOutputStream());
    }

    /** Waits for the next frame with this command and takes it out of the inbox, or null. */
    public YmsFrame await(int command, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (inbox) {
            while (true) {
                for (int i = 0; i < inbox.size(); i++) {
                    if (inbox.get(i).command == command) {
                        return inbox.remove(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    inbox.wait(left);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
    }

    public void close() throws IOException {
        app.close();
    }
}
