/*
 * Holds a 16-bit short under a short id and serializes it as two id bytes followed by two value
 * bytes.
 */
package com.selmerix.yms.packet.attr;

import com.selmerix.common.io.binary.ByteWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>2字节短型变量</p>
 */
public final class ShortValue extends Value
{

    public ShortValue(short s, short word0)
    {
        super(s);
        value = 0;
        value = word0;
    }

    @Override
    public final int toInt()
    {
        // Sign-extends, so a negative short stays negative as an int.
        return value;
    }

    @Override
    public final int writeTo(OutputStream outputstream)
    {
        int i = 0;
        try
        {
            ByteWriter.writeShort(outputstream, getId());
            ByteWriter.writeShort(outputstream, value);
            // Four bytes go out: two for the id and two for the value. An IOException leaves the
            // count at 0.
            i = 4 + 0;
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
        return value;
    }

    @Override
    public final String toText()
    {
        return String.valueOf(value);
    }

    @Override
    public final short getTypeCode()
    {
        return 4;
    }

    @Override
    public final long toLong()
    {
        return (long)value;
    }

    private short value;
}
