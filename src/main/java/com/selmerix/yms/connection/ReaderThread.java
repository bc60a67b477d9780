/*
 * Thread that runs PacketReader.readPackets for one reader and, once that returns, disconnects the
 * reader's ServerConnection.
 */
package com.selmerix.yms.connection;

/**
 * 运行PacketReader的接收循环，结束后断开连接.
 */
final class ReaderThread extends Thread
{
    /**
     * 接收对象.
     */
    private PacketReader reader;

    /**
     * @param connection PacketReader
     */
    ReaderThread(PacketReader connection)
    {
        this.reader = connection;
    }

    /**
     * 收信.
     */
    @Override
    public final void run()
    {
        // 收信
        PacketReader.readPackets(reader, this);
        reader.connection.disconnect();
    }
}
