/*
 * Treats any received packet as a sign the connection is alive: it drops the packets collected
 * since the last reply, cancels the pending timeout 10087 and schedules the next heartbeat 10086 a
 * full interval from now.
 */
package com.selmerix.yms.connection;

import com.selmerix.yms.packet.Packet;

final class HeartbeatResetListener implements PacketListener {
    private HeartbeatMonitor heartbeat;

    HeartbeatResetListener(HeartbeatMonitor heartbeat1) {
        heartbeat = heartbeat1;
    }

    @Override
    public final void onPacket(Packet packet) {
        synchronized (heartbeat.pendingPackets) {
            heartbeat.pendingPackets.clear();
        }
        heartbeat.handler.removeMessages(10087);
        heartbeat.handler.removeMessages(10086);
        heartbeat.handler.sendEmptyMessageDelayed(10086,
                heartbeat.intervalMs);
    }
}
