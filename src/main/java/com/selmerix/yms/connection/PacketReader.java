/*
 * Reads framed packets from a server connection's input stream on a daemon thread and hands them
 * out. Each frame is an 18-byte header parsed by PduHeader and a body of the header's length
 * decoded by PacketDecoder. Decoded packets go first, synchronously, to the dispatcher's buffers
 * and then, through a single-thread executor, to its filtered listeners, so listeners see packets
 * in arrival order without blocking the read loop. stop marks the reader closed, and the loop
 * closes the stream after its next packet.
 */
package com.selmerix.yms.connection;

import com.selmerix.yms.packet.PacketDecoder;
import com.selmerix.yms.packet.PduHeader;
import com.selmerix.yms.packet.PduReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class PacketReader {
    boolean closed;
    InputStream input;
    /**
     * The loop keeps going only while the thread passed to readPackets is this one, so replacing
     * readerThread ends an older loop after its current packet.
     */
    Thread readerThread;
    ServerConnection connection;
    ExecutorService executor;
    PacketDispatcher dispatcher;

    protected PacketReader(ServerConnection connection,
                           PacketDispatcher packetdispatcher) {
        dispatcher = null;
        this.connection = connection;
        dispatcher = packetdispatcher;
        closed = false;
        input = this.connection.getInputStream();
        readerThread = new ReaderThread(this);
        readerThread.setName((new StringBuilder()).append("Yml Packet Reader (")
                .append(this.connection.getServerName()).append(")").toString());
        readerThread.setDaemon(true);
        executor = Executors
                .newSingleThreadExecutor(new IncomingThreadFactory(this));
    }

    // Each packet is an 18-byte header followed by a body of the length given in the header.
    static void readPackets(PacketReader reader, Thread thread) {
        try {
            while (true) {
                byte[] headerBytes = reader.readBytes(18);
                // A null read means the stream ended or a read returned nothing; the loop exits
                // without closing the input.
                if (headerBytes == null) {
                    return;
                }
                PduHeader header = new PduHeader(false);
                // An unparsable header or a negative length falls through to closing the input and
                // ending the loop.
                if (header.readFrom(new PduReader(headerBytes))
                        && header.getContentLength() >= 0) {
                    byte[] body = reader.readBytes(header.getContentLength());
                    if (body == null) {
                        return;
                    }
                    PacketDecoder packet = new PacketDecoder(header);
                    boolean parsed = true;
                    try {
                        packet.decode(body);
                    } catch (Exception exception) {
                        exception.toString();
                        // A packet that fails to decode is dropped, but reading goes on.
                        parsed = false;
                    }
                    if (parsed && !reader.dispatcher.anyFilterAccepts(packet)) {
                        reader.dispatcher.dispatchToNotifiers(packet);
                        reader.executor.submit(new PacketDispatchTask(reader, packet));
                    }
                    // Continues only while not stopped and still the current reader thread;
                    // otherwise the input is closed and the loop ends.
                    if (!reader.closed && thread == reader.readerThread) {
                        continue;
                    }
                }
                try {
                    reader.input.close();
                    return;
                } catch (Exception exception) {
                    return;
                }
            }
        } catch (Exception exception) {
            exception.getMessage();
            exception.printStackTrace();
        }
    }

    final byte[] readBytes(int i) throws IOException {
        int j = 0;
        // Starts with at most 8192 bytes and doubles as it fills, capped at i, so a large length
        // is not allocated all at once; e.g. i = 20000 grows 8192, 16384, 20000. Returns null if
        // read gives 0 or less before i bytes arrive, and i = 0 yields an empty array.
        byte abyte0[] = new byte[Math.min(i, 8192)];
        while (j < i) {
            if (j == abyte0.length)
                abyte0 = Arrays.copyOf(abyte0, (int) Math.min((long) i, 2L * j));
            int k = input.read(abyte0, j, abyte0.length - j);
            if (k <= 0)
                return null;
            j += k;
        }
        return abyte0;
    }

    public final PacketDispatcher getDispatcher() {
        return dispatcher;
    }

    public final void startReading() {
        readerThread.start();
    }

    /**
     * Does not interrupt a blocked read; the loop sees closed only after its next packet, and
     * shutdown refuses new dispatch tasks.
     */
    public final void stop() {
        closed = true;
        dispatcher = null;
        executor.shutdown();
    }
}
