/*
 * Wraps one received packet so PacketReader's executor can hand it to the filtered listeners off
 * the reading thread. The dispatcher is read from the reader when the task runs, not when it is
 * queued.
 */
package com.selmerix.yms.connection;

import com.selmerix.yms.packet.Packet;

final class PacketDispatchTask implements Runnable {
    private PacketReader reader;
    private Packet packet;

    public PacketDispatchTask(PacketReader packetreader, Packet packet) {
        reader = packetreader;
        this.packet = packet;
    }

    @Override
    public final void run() {
        reader.dispatcher.dispatchToFilteredListeners(packet);
    }
}
