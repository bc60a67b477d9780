/*
 * Watches for a silent appserver connection and also routes outgoing SMS between the default and a
 * secondary SMS manager. start registers a collector for every packet sent on that connection,
 * plus a listener that, on any received packet, clears the collected packets and re-arms message
 * 10086 after intervalMs. sendHeartbeat sends packet 1009 and posts 10087 to fire after 4 s unless
 * a received packet cancels it. resendPending gathers the collected packets and the connection's
 * unsent ones and passes them to the client as a heartbeat timeout. Messages 10086 and 10087 go to
 * a ServiceHandler built over the given looper.
 */
package com.selmerix.yms.connection;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.selmerix.contacts.MessageStore;
import com.selmerix.sms.SmsSender;
import com.selmerix.util.SimInfo;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.packet.PacketDecoder;

import java.util.ArrayList;

public final class HeartbeatMonitor {
    /**
     * Unsent packets taken from the connection by resendPending; kept until drainPendingPackets
     * appends them and resets this to null.
     */
    ArrayList serverPackets;
    /**
     * Packets sent since the last received packet; every user locks the list itself.
     */
    ArrayList pendingPackets;
    private PendingPacketCollector pendingCollector;
    private HeartbeatResetListener resetListener;
    /**
     * Heartbeat period in milliseconds; 0 disables both start and sendHeartbeat.
     */
    int intervalMs;
    YmsClient client;
    Handler handler;

    private HeartbeatMonitor() {
    }

    public HeartbeatMonitor(YmsClient ymsclient, Looper looper) {
        client = null;
        intervalMs = 0;
        handler = null;
        serverPackets = null;
        pendingPackets = new ArrayList();
        pendingCollector = null;
        resetListener = null;
        client = ymsclient;
        // A null looper falls back to the main looper of the MessageStore context, so handler
        // messages then run on the main thread.
        if (looper == null)
            looper = MessageStore.getInstance(null).getContext().getMainLooper();
        handler = new ServiceHandler(this, looper);
    }

    static void sendHeartbeat(HeartbeatMonitor monitor) {
        // After stop, intervalMs is 0 and a heartbeat message still being handled does nothing.
        if (monitor.intervalMs > 0) {
            ServerConnection serverConnection1 = monitor.client
                    .getConnection("appserver");
            if (serverConnection1 == null) {
                // With no connection, nothing is sent and the timeout message is posted at once.
                monitor.handler.sendEmptyMessage(10087);
            } else {
                // The timeout is posted before the send, so the server has 4 s from now to answer;
                // HeartbeatResetListener removes it when any packet arrives.
                monitor.handler.sendEmptyMessageDelayed(10087, 4000L);
                serverConnection1.send(new PacketDecoder((short) 1009));
                String string = "send packet: mHeartBeatTime = " + monitor.intervalMs;
                String string1 = "have SEND_HEART_BEAT_MSG = " + monitor.handler.hasMessages(10086);
                String string2 = "have WAIT_HEART_BEAT_TIMEOUT = " + monitor.handler.hasMessages(10087);
                String string3 = "have PENDING_SEND_PACKETS = " + monitor.pendingPackets.size();
            }
        }
    }

    /**
     * Uses the default SmsManager when canSendSms allows it, otherwise a secondary SMS manager
     * class found by reflection; if that class or method is missing or the call fails, the sent
     * intent receives RESULT_ERROR_GENERIC_FAILURE.
     */
    public static void sendSms(String s, String s1, String s2,
                               PendingIntent pendingintent, PendingIntent pendingintent1,
                               Context context, String s3) {
        if (canSendSms(context, s3)) {
            SmsManager.getDefault().sendTextMessage(s, null, s2,
                    pendingintent, pendingintent1);
        } else
            try {
                Class class1 = Class
                        .forName("com.motorola.telephony.SecondarySmsManager");
                Object obj = class1.getMethod("getDefault", new Class[0])
                        .invoke(class1, new Object[0]);
                class1
                        .getMethod(
                                "sendTextMessage",
                                new Class[]{String.class, String.class,
                                        String.class, PendingIntent.class,
                                        PendingIntent.class}).invoke(
                                obj,
                                new Object[]{s, null, s2, pendingintent,
                                        pendingintent1});
            } catch (Exception exception) {
                exception.printStackTrace();
                reportSendFailure(pendingintent);
            }
    }

    public static void sendMultipartSms(String s, String s1,
                                        ArrayList arraylist, ArrayList arraylist1,
                                        ArrayList arraylist2, Context context, String s2) {
        if (canSendSms(context, s2)) {
            SmsManager.getDefault().sendMultipartTextMessage(s, null,
                    arraylist, arraylist1, arraylist2);
        } else {
            try {
                Class class1 = Class
                        .forName("com.motorola.telephony.SecondarySmsManager");
                Object obj = class1.getMethod("getDefault", new Class[0])
                        .invoke(class1, new Object[0]);
                class1
                        .getMethod(
                                "sendMultipartTextMessage",
                                new Class[]{String.class, String.class,
                                        ArrayList.class, ArrayList.class,
                                        ArrayList.class}).invoke(
                                obj,
                                new Object[]{s, null, arraylist, arraylist1,
                                        arraylist2});
            } catch (Exception exception) {
                exception.printStackTrace();
                // Each part's sent intent receives the failure result, so a caller that tracks
                // parts sees every one of them fail.
                if (arraylist1 != null) {
                    for (Object obj1 : arraylist1)
                        reportSendFailure(obj1);
                }
            }
        }
    }

    /**
     * Entries that are not a PendingIntent, null included, are ignored; a cancelled intent is only
     * logged.
     */
    private static void reportSendFailure(Object obj) {
        if (obj instanceof PendingIntent) {
            try {
                ((PendingIntent) obj).send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
            } catch (PendingIntent.CanceledException canceledexception) {
                canceledexception.printStackTrace();
            }
        }
    }

    // When false, the message goes through the Motorola secondary SMS manager instead.
    private static boolean canSendSms(Context context, String s) {
        boolean flag = true;
        // A null or "0" selector always uses the default manager.
        if (s == null || s.equals("0")) {
            return true;
        }
        SimInfo simInfo = new SimInfo(context);
        // When SimInfo reports no secondary, the default is used. Otherwise the default is used
        // only if the selector names the primary's network type, by name or by number; e.g. a CDMA
        // primary accepts SmsSender.cdmaNetwork or String.valueOf(SimInfo.typeCdma).
        if (!SimInfo.isSecondaryAvailable())
            flag = true;
        else if (simInfo.getPrimaryType() == SimInfo.typeCdma) {
            if (s.equals(SmsSender.cdmaNetwork)
                    || s.equals(String
                    .valueOf(SimInfo.typeCdma)))
                flag = true;
            else
                flag = false;
        } else if (simInfo.getPrimaryType() == SimInfo.typeGsm) {
            if (s.equals(SmsSender.gsmNetwork)
                    || s.equals(String.valueOf(SimInfo.typeGsm)))
                flag = true;
            else
                flag = false;
        } else
            flag = false;
        return flag;
    }

    static void resendPending(HeartbeatMonitor monitor) {
        ServerConnection serverConnection1 = monitor.client
                .getConnection("appserver");
        if (serverConnection1 != null) {
            // The connection's unsent packets are taken first, so the drain below returns them
            // after the locally collected ones.
            monitor.serverPackets = serverConnection1.takeUnsentPackets();
        }
        monitor.client.notifyHeartBeatTimeout(monitor.drainPendingPackets());
    }

    /**
     * Does nothing when no interval is set or there is no appserver connection, so
     * setHeartbeatInterval must come first.
     */
    public final void start() {
        if (intervalMs > 0) {
            ServerConnection serverConnection1 = client
                    .getConnection("appserver");
            if (serverConnection1 != null) {
                pendingCollector = new PendingPacketCollector(this);
                resetListener = new HeartbeatResetListener(this);
                serverConnection1.addSendListener(pendingCollector);
                serverConnection1.addPacketListener(resetListener, null);
                handler.sendEmptyMessageDelayed(10086, intervalMs);
            }
        }
    }

    public final void setHeartbeatInterval(int i) {
        // The argument is in seconds; e.g. 30 gives 30000 ms.
        intervalMs = i * 1000;
        String string = "set mHeartBeatTime: ".concat(String
                .valueOf(intervalMs));
    }

    public final void stop() {
        // Zeroing the interval first makes a heartbeat that is already being handled do nothing.
        intervalMs = 0;
        handler.removeMessages(10086);
        handler.removeMessages(10087);
        ServerConnection serverConnection1 = client
                .getConnection("appserver");
        if (serverConnection1 != null) {
            if (pendingCollector != null)
                serverConnection1.removeSendListener(pendingCollector);
            if (resetListener != null)
                serverConnection1.removePacketListener(resetListener);
        }
    }

    /**
     * Copies and clears the collected packets under their lock, then appends serverPackets and
     * drops them, so a second drain does not return the same packets.
     */
    final ArrayList drainPendingPackets() {
        ArrayList arraylist = new ArrayList();
        synchronized (pendingPackets) {
            arraylist.addAll(pendingPackets);
            pendingPackets.clear();
        }
        if (serverPackets != null) {
            arraylist.addAll(serverPackets);
            serverPackets = null;
        }
        return arraylist;
    }
}
