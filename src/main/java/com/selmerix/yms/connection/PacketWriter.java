/*
 * Serializes packets onto the connection's output stream from one daemon writer thread. enqueue
 * puts packets into a fair bounded queue of 500 and wakes the writer, which waits on the queue's
 * monitor in takePacket, writes and flushes each packet under a lock on the stream, and then hands
 * it to the dispatcher's filtered listeners. close only sets the flag and wakes the writer; the
 * writer then drains what is left and closes the stream.
 */
package com.selmerix.yms.connection;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import com.selmerix.yms.packet.Packet;

/**
 * 负责将服务器可读的消息写入流中
 */
final class PacketWriter {

	private ServerConnection connection;
	OutputStream output;
	PacketDispatcher listener = null;
	final BlockingQueue outQueue = new ArrayBlockingQueue(500, true);
	boolean closed;

	Thread writerThread;

	protected PacketWriter(ServerConnection connection,
			PacketDispatcher listener) {
		super();
		this.connection = connection;
		this.listener = listener;
		output = this.connection.getOutputStream();
		closed = false;
		writerThread = new WorkerThread(this);
		writerThread.setName("Yml Packet Writer ("
				+ this.connection.getServerName() + ")");
		writerThread.setDaemon(true);
	}

	void writePackets(Thread thread) {
		try {
			// The loop also ends when writerThread is replaced, so a thread that is no longer
			// current stops on its next pass.
			while (!closed && writerThread == thread) {
				Packet packet = takePacket();
				if (packet != null) {
					synchronized (output) {
						output.write(packet.encode());
						output.flush();
					}
					listener.dispatchToFilteredListeners(packet);
				}
			}
			// write out whatever is still queued before closing the stream
			try {
				synchronized (output) {
					while (!outQueue.isEmpty()) {
						Packet packet = (Packet) outQueue.remove();
						output.write(packet.encode());
					}
					output.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			outQueue.clear();
			try {
				output.close();
			} catch (Exception e) {
			}
		} catch (IOException e) {
			if (!closed) {
				closed = true;
			}
		}
	}

	final Packet takePacket() {
		Packet packet = null;
		while (!closed) {
			try {
				synchronized (outQueue) {
					packet = (Packet) outQueue.poll();
					if (packet != null) {
						break;
					}
					if (!closed) {
						outQueue.wait();
					}
				}
			} catch (InterruptedException e) {
			}
		}
		return packet;
	}

	public final PacketDispatcher getListener() {
		return listener;
	}

	public final void enqueue(Packet packet) {
		if (closed) {
			return;
		}
		// A packet that any dispatcher filter accepts is returned without being queued or written.
		if (listener.anyFilterAccepts(packet)) {
			return;
		}
		try {
			outQueue.put(packet);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		synchronized (outQueue) {
			outQueue.notifyAll();
		}
	}

	public final void start() {
		writerThread.start();
	}

	public final void close() {
		closed = true;
		synchronized (outQueue) {
			outQueue.notifyAll();
		}
	}

	/**
	 * Returns null when the queue is empty; the copy is taken under the stream lock, so it never
	 * overlaps a write.
	 */
	public final ArrayList snapshotQueue() {
		synchronized (output) {
			ArrayList queue = null;
			if (!outQueue.isEmpty()) {
				queue = new ArrayList(outQueue.size());
				queue.addAll(outQueue);
			}
			return queue;
		}
	}
}
