/*
 * Base class for typed attribute values that carry a short id. Subclasses supply a type code from
 * 1 to 7, numeric and text conversions, and `writeTo`, which returns the number of bytes written.
 */
package com.selmerix.yms.packet.attr;

import java.io.OutputStream;

/**
 * <p>不同数据格式的变量基类</p>
 */
public abstract class Value
{

    public Value(short word0)
    {
        id = 0;
        id = word0;
    }

    public final short getId()
    {
        return id;
    }

    public abstract int toInt();

    /**
     * Implementations return the byte count they wrote, or 0 when writing fails.
     */
    public abstract int writeTo(OutputStream outputstream);

    public abstract short toShort();

    public abstract String toText();

    public abstract short getTypeCode();

    public abstract long toLong();

    private short id;
}
