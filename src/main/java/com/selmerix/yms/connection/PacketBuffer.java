package com.selmerix.yms.connection;

import com.selmerix.yms.packet.Packet;

import java.util.LinkedList;

public final class PacketBuffer {
    private static com.selmerix.media.core.Provider instance;

    private PacketBuffer() {
    }

    public static com.selmerix.media.core.Provider getInstance() {
        if (instance == null)
            instance = new com.selmerix.media.core.DefaultProvider();
        return instance;
    }

    protected final synchronized void enqueue(Packet packet) {
        if (packet != null) {
            if (((LinkedList) null).size() == 65536)
                ((LinkedList) null).removeLast();
            ((LinkedList) null).addFirst(packet);
            notifyAll();
        }
    }
}
