package com.selmerix.yms.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmerix.yms.packet.attr.ByteValue;
import com.selmerix.yms.packet.attr.IntValue;
import com.selmerix.yms.packet.attr.LongValue;
import com.selmerix.yms.packet.attr.ShortValue;
import com.selmerix.yms.packet.attr.StringValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    private static PacketDecoder roundTrip(byte[] raw) throws Exception {
        PduHeader header = new PduHeader(false);
        assertTrue(header.readFrom(new PduReader(Arrays.copyOf(raw, 18))));
        assertEquals(raw.length - 18, header.getContentLength());
        PacketDecoder in = new PacketDecoder(header);
        in.decode(Arrays.copyOfRange(raw, 18, raw.length));
        return in;
    }

    @Test
    public void fieldsComeBackFromTheWire() throws Exception {
        PacketDecoder out = new PacketDecoder((short) 5015);
        out.putField(new IntValue((short) 5001, -123456));
        out.putField(new ShortValue((short) 5010, (short) -2));
        out.putField(new LongValue((short) 5006, (1L << 40) | 7));
        out.putField(new ByteValue((short) 4008, (byte) 1));
        out.putField(new StringValue((short) 300, "grüße"));
        byte[] raw = out.encode();
        // little-endian header: version 100 in the first two bytes, no compression for a short body
        assertEquals(100, raw[0]);
        assertEquals(0, raw[1]);
        assertEquals(0, raw[16] & 1);

        PacketDecoder in = roundTrip(raw);
        assertEquals(5015, in.getCommand());
        assertEquals(out.getSerial(), in.getSerial());
        assertEquals(-123456, in.getIntField((short) 5001));
        assertEquals(-2, in.getShortField((short) 5010));
        assertEquals((1L << 40) | 7, in.getLongField((short) 5006));
        assertEquals(1, in.getIntField((short) 4008));
        assertEquals("grüße", in.getStringField((short) 300));
    }

    @Test
    public void longBodiesAreCompressed() throws Exception {
        char[] text = new char[600];
        Arrays.fill(text, 'x');
        PacketDecoder out = new PacketDecoder((short) 3001);
        out.putField(new StringValue((short) 300, new String(text)));
        byte[] raw = out.encode();
        assertEquals(1, raw[16] & 1);
        assertTrue(raw.length < 600);
        assertEquals(new String(text), roundTrip(raw).getStringField((short) 300));
    }
}
