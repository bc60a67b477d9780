/*
 * Holds a single-byte value: the one-element array of the parent class has its only byte set to
 * the given value, and the value is written without a length prefix.
 */
package com.selmerix.yms.packet.attr;

import com.selmerix.common.io.binary.ByteWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>单字节变量</p>
 */
public final class ByteValue extends BytesValue
{

    public ByteValue(short s, byte byte0)
    {
        super(s, new byte[1], 1);
        bytes[0] = byte0;
    }

    @Override
    public final int toInt()
    {
        // The byte is signed, so a stored 0xFF reads back as -1.
        return bytes[0];
    }

    @Override
    public final int writeTo(OutputStream outputstream)
    {
        int i = 0;
        try
        {
            ByteWriter.writeShort(outputstream, getId());
            outputstream.write(bytes);
            // Three bytes go out: two for the id and one for the value. An IOException leaves the
            // count at 0.
            i = 3 + 0;
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        return i;
    }

    @Override
    public final short toShort()
    {
        return (short)bytes[0];
    }

    @Override
    public final String toText()
    {
        // Decodes the single byte with the platform default charset.
        return new String(bytes);
    }

    @Override
    public final short getTypeCode()
    {
        return 2;
    }
}
