/*
 * Fans each received packet out in two ways: dispatchToNotifiers pushes it into every PacketBuffer
 * in the pending collection, and dispatchToFilteredListeners calls each listener whose predicate
 * matches. Listeners are kept in a map keyed by the listener itself, so adding the same listener
 * again replaces its predicate and one removal drops it. PacketReader checks anyFilterAccepts
 * first, and a true result skips both deliveries.
 */
package com.selmerix.yms.connection;

import com.selmerix.yms.filter.Predicate;
import com.selmerix.yms.packet.Packet;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class PacketDispatcher {

    private final Map filters;
    /**
     * Its entries are cast to PacketBuffer when dispatching.
     */
    private Collection pendingListeners;
    private final Map wrappedListeners;

    public PacketDispatcher() {
        filters = new ConcurrentHashMap();
        pendingListeners = new ConcurrentLinkedQueue();
        wrappedListeners = new ConcurrentHashMap();
    }

    /**
     * Takes the same locks as the dispatch methods, so clearing waits for a delivery that is in
     * progress.
     */
    public final void clear() {
        synchronized (filters) {
            filters.clear();
        }
        synchronized (wrappedListeners) {
            wrappedListeners.clear();
        }
        synchronized (pendingListeners) {
            pendingListeners.clear();
        }
    }

    public final void removeListener(PacketListener packetlistener) {
        synchronized (wrappedListeners) {
            wrappedListeners.remove(packetlistener);
        }
    }

    public final void addListener(PacketListener packetlistener,
                                  Predicate predicate) {
        synchronized (wrappedListeners) {
            wrappedListeners.put(packetlistener, new FilteredListener(
                    packetlistener, predicate));
        }
    }

    /**
     * Returns false for a null packet and when no filter is registered.
     */
    public final boolean anyFilterAccepts(Packet packet) {
        boolean flag = false;
        if (packet != null) {
            synchronized (filters) {
                for (Iterator it = filters.values().iterator(); it.hasNext(); ) {
                    flag = ((PacketFilter) null).accepts();
                    if (flag)
                        break;
                }
            }
        }
        return flag;
    }

    public final void dispatchToNotifiers(Packet packet) {
        synchronized (pendingListeners) {
            for (Iterator it = pendingListeners.iterator(); it.hasNext(); )
                ((PacketBuffer) it.next()).enqueue(packet);

        }
    }

    /**
     * Each listener's exception is caught and printed so the rest still get the packet. Listeners
     * run while the lock is held, so another thread that adds or removes a listener waits until
     * delivery ends.
     */
    public final void dispatchToFilteredListeners(Packet packet) {
        synchronized (wrappedListeners) {
            for (Iterator it = wrappedListeners.values().iterator(); it.hasNext(); )
                try {
                    ((FilteredListener) it.next())
                            .deliver(packet);
                } catch (Exception exception) {
                    exception.getMessage();
                    exception.printStackTrace();
                }

        }
    }
}
