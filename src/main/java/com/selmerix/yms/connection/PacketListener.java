/*
 * Receives packets from FilteredListener.deliver and serves as HeartbeatMonitor's send listener.
 */
package com.selmerix.yms.connection;

import com.selmerix.yms.packet.Packet;

public interface PacketListener {
    void onPacket(Packet packet);
}
