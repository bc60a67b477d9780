/*
 * Pairs a listener with an optional predicate for PacketDispatcher. deliver passes a packet on
 * only when the predicate is null or matches, so a null predicate accepts every packet.
 */
package com.selmerix.yms.connection;

import com.selmerix.yms.filter.Predicate;
import com.selmerix.yms.packet.Packet;

final class FilteredListener {
    private PacketListener listener;
    private Predicate filter;

    public FilteredListener(PacketListener packetlistener, Predicate predicate) {
        listener = null;
        filter = null;
        listener = packetlistener;
        filter = predicate;
    }

    public final void deliver(Packet packet) {
        if (filter == null || filter.matches(packet))
            listener.onPacket(packet);
    }
}
