/*
 * Creates daemon threads named after the owning reader's server, so these incoming-packet workers
 * do not block JVM exit.
 */
package com.selmerix.yms.connection;

import java.util.concurrent.ThreadFactory;

final class IncomingThreadFactory implements ThreadFactory {
	private PacketReader owner;

	IncomingThreadFactory(PacketReader owner) {
		this.owner = owner;
	}

	@Override
	public final Thread newThread(Runnable r) {
		Thread thread = new Thread(r, "Yml Incomming Packet Processor ("
				+ owner.connection.getServerName() + ")");
		thread.setDaemon(true);
		return thread;
	}
}
