/*
 * Holds a raw byte array under a short id and serializes it as id, a four-byte length, then the
 * bytes. The numeric and text conversions of this class all return zero or empty. Subclasses reuse
 * the `bytes` field and override the conversions.
 */
package com.selmerix.yms.packet.attr;

import com.selmerix.common.io.binary.ByteWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>字节流变量</p>
 */
public class BytesValue extends Value
{

    public BytesValue(short s, byte abyte0[], int i)
    {
        super(s);
        // Starts empty, so a null array leaves `bytes` empty.
        bytes = new byte[0];
        if(abyte0 != null)
            try
            {
                if(abyte0.length == i)
                {
                    // When the length matches, the caller's array is kept as is, so later changes
                    // to it show through here.
                    bytes = abyte0;
                } else
                {
                    // If `i` exceeds the source length, `arraycopy` throws after this allocation,
                    // and `bytes` stays a zero-filled array of length `i`. A negative `i` throws
                    // here and leaves `bytes` empty.
                    bytes = new byte[i];
                    System.arraycopy(abyte0, 0, bytes, 0, i);
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                exception.getMessage();
            }
    }

    @Override
    public int toInt()
    {
        return 0;
    }

    @Override
    public int writeTo(OutputStream outputstream)
    {
        try
        {
            ByteWriter.writeShort(outputstream, getId());
            ByteWriter.writeInt(outputstream, bytes.length);
            outputstream.write(bytes);
            // The count is 2 id bytes plus 4 length bytes plus the data, e.g. 10 data bytes give
            // 16. An IOException returns 0.
            return 0 + (6 + bytes.length);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        return 0;
    }

    @Override
    public short toShort()
    {
        return 0;
    }

    @Override
    public String toText()
    {
        return "";
    }

    @Override
    public short getTypeCode()
    {
        return 1;
    }

    @Override
    public final long toLong()
    {
        return 0L;
    }

    protected byte bytes[];
}
