/*
 * Keeps the most recent received packets, newest first, in one shared instance capped at 65536
 * entries. PacketDispatcher pushes packets into the buffers held in its pending collection.
 */
package com.selmerix.yms.connection;

import com.selmerix.yms.packet.Packet;

import java.util.LinkedList;

public final class PacketBuffer {
    private static PacketBuffer instance;

    private final LinkedList packets = new LinkedList();

    private PacketBuffer() {
    }

    public static PacketBuffer getInstance() {
        if (instance == null)
            instance = new PacketBuffer();
        return instance;
    }

    protected final synchronized void enqueue(Packet packet) {
        if (packet != null) {
            // When the buffer is full, the oldest packet at the tail is dropped before the new one
            // goes to the head; notifyAll wakes any thread waiting on this buffer.
            if (packets.size() == 65536)
                packets.removeLast();
            packets.addFirst(packet);
            notifyAll();
        }
    }
}
