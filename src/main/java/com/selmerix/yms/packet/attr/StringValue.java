/*
 * Holds text under a short id and serializes it as UTF-8 with a trailing zero byte. The numeric
 * conversions parse the text and return 0 when parsing fails. The text is never null, which
 * `TreeValue` relies on when it parses the same field.
 */
package com.selmerix.yms.packet.attr;

import com.selmerix.common.io.binary.ByteWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * <p>文本变量</p>
 */
public class StringValue extends Value
{

    public StringValue(short s, String s1)
    {
        super(s);
        text = "";
        // A null argument leaves the text empty, so the other methods never see null.
        if(s1 != null)
            text = s1;
    }

    private byte[] utf8Bytes()
    {
        byte abyte0[];
        try
        {
            abyte0 = text.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            // UTF-8 is always supported on the Java platform, so this empty fallback is not
            // expected to run.
            abyte0 = new byte[0];
        }
        return abyte0;
    }

    @Override
    public int toInt()
    {
        int i;
        try
        {
            // Any parse failure, such as "12a" or "3000000000", which is outside the int range,
            // yields 0.
            i = ((Integer)Integer.valueOf(text)).intValue();
        }
        catch(Exception exception)
        {
            return 0;
        }
        return i;
    }

    // Writes id, length (including the terminating zero), UTF-8 bytes and a zero byte
    @Override
    public int writeTo(OutputStream outputstream)
    {
        int i;
        i = 0;
        int j;
        try
        {
            ByteWriter.writeShort(outputstream, getId());
            byte abyte1[] = utf8Bytes();
            // The length field counts the zero terminator, e.g. "héllo" is 6 UTF-8 bytes, giving 7
            // here.
            ByteWriter.writeInt(outputstream, abyte1.length + 1);
            byte abyte0[] = utf8Bytes();
            outputstream.write(abyte0);
            outputstream.write(0);
            // The total is 2 id bytes, 4 length bytes, the text bytes and 1 terminator, e.g. 6
            // text bytes give 13.
            j = i + (abyte0.length + 6 + 1);
            i = j;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            // An IOException returns 0, because the count is only set after all writes succeed.
            return i;
        }
        return i;
    }

    @Override
    public short toShort()
    {
        short word0;
        try
        {
            // Text outside the short range, such as "40000", fails to parse and yields 0.
            word0 = ((Short)Short.valueOf(text)).shortValue();
        }
        catch(Exception exception)
        {
            return 0;
        }
        return word0;
    }

    @Override
    public final String toText()
    {
        return text;
    }

    @Override
    public short getTypeCode()
    {
        return 5;
    }

    @Override
    public final long toLong()
    {
        long l;
        try
        {
            // Text that is not a valid long yields 0.
            l = ((Long)Long.valueOf(text)).longValue();
        }
        catch(Exception exception)
        {
            return 0L;
        }
        return l;
    }

    protected String text;
}
