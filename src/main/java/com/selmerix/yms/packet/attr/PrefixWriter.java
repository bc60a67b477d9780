/*
 * A packet listener that dumps each packet it receives, tagged with a fixed prefix.
 */
package com.selmerix.yms.packet.attr;

import com.selmerix.yms.connection.PacketListener;
import com.selmerix.yms.packet.Packet;

final class PrefixWriter
    implements PacketListener
{

    public PrefixWriter(String s)
    {
        prefix = "";
        prefix = s;
    }

    @Override
    public final void onPacket(Packet packet)
    {
        // Called for each packet that the connection delivers to this listener.
        packet.dump(prefix);
    }

    private String prefix;
}
