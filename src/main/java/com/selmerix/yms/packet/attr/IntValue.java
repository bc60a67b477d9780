/*
 * Holds a 32-bit int under a short id and serializes it as the id followed by four value bytes.
 * The conversions widen, narrow or format this value.
 */
package com.selmerix.yms.packet.attr;

import com.selmerix.common.io.binary.ByteWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>整型变量</p>
 */
public final class IntValue extends Value
{

    public IntValue(short s, int i)
    {
        super(s);
        value = 0;
        value = i;
    }

    @Override
    public final int toInt()
    {
        return value;
    }

    @Override
    public final int writeTo(OutputStream outputstream)
    {
        int i = 0;
        try
        {
            ByteWriter.writeShort(outputstream, getId());
            ByteWriter.writeInt(outputstream, value);
            // Six bytes go out: two for the id and four for the value. An IOException leaves the
            // count at 0.
            i = 6 + 0;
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
        // Keeps only the low 16 bits, e.g. 70000 becomes 4464.
        return (short)value;
    }

    @Override
    public final String toText()
    {
        return String.valueOf(value);
    }

    @Override
    public final short getTypeCode()
    {
        return 3;
    }

    @Override
    public final long toLong()
    {
        return (long)value;
    }

    private int value;

}
