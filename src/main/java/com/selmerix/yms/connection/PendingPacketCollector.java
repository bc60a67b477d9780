/*
 * HeartbeatMonitor.start registers this as a send listener. It records each sent packet in the
 * monitor's pending list, locking the list as the reset listener and drainPendingPackets also do.
 */
package com.selmerix.yms.connection;

import com.selmerix.yms.packet.Packet;

final class PendingPacketCollector implements PacketListener {
    private HeartbeatMonitor heartbeat;

    PendingPacketCollector(HeartbeatMonitor heartbeat1) {
        heartbeat = heartbeat1;
    }

    @Override
    public final void onPacket(Packet packet) {
        synchronized (heartbeat.pendingPackets) {
            heartbeat.pendingPackets.add(packet);
        }
    }
}
