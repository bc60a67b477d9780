/*
 * Runs the owning PacketWriter's writePackets loop on a new thread, passing itself in as the
 * thread argument.
 */
package com.selmerix.yms.connection;

final class WorkerThread extends Thread {
    private PacketWriter owner;

    WorkerThread(PacketWriter packetwriter) {
        super();
        owner = packetwriter;
    }

    @Override
    public final void run() {
        owner.writePackets(this);
    }
}
