/*
 * Holds a 64-bit long under a short id. It writes the id with `ByteWriter` and then writes the
 * value itself byte by byte, lowest byte first.
 */
package com.selmerix.yms.packet.attr;

import com.selmerix.common.io.binary.ByteWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>长整型变量</p>
 */
public final class LongValue extends Value
{

    public LongValue(short s, long l)
    {
        super(s);
        value = 0L;
        value = l;
    }

    @Override
    public final int toInt()
    {
        // Keeps the low 32 bits, so values outside the int range wrap.
        return (int)value;
    }

    // Writes the id followed by the value as 8 little-endian bytes
    @Override
    public final int writeTo(OutputStream outputstream)
    {
        int i = 0;
        try
        {
            ByteWriter.writeShort(outputstream, getId());
            long l = value;
            byte abyte0[] = new byte[8];
            for(int j = 0; j < 8; j++)
                abyte0[j] = (byte)(int)(l >> j * 8 & 255L);

            outputstream.write(abyte0);
            // Ten bytes go out: two for the id and eight for the value.
            i = 10 + 0;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            i = 0;
        }
        return i;
    }

    @Override
    public final short toShort()
    {
        // Narrows in two steps, keeping only the low 16 bits.
        return (short)(int)value;
    }

    @Override
    public final String toText()
    {
        return String.valueOf(value);
    }

    @Override
    public final short getTypeCode()
    {
        return 7;
    }

    @Override
    public final long toLong()
    {
        return value;
    }

    private long value;
}
