package com.selmerix.yms.packet.attr;

import com.selmerix.util.Iks;

import java.io.OutputStream;

/**
 * <p>xml格式的文本变量</p>
 */
public final class TreeValue extends StringValue
{

    public TreeValue(short s, String s1)
    {
        super(s, s1);
        tree = null;
    }

    @Override
    public final int toInt()
    {
        return 0;
    }

    @Override
    public final int writeTo(OutputStream outputstream)
    {
        return 0;
    }

    @Override
    public final short toShort()
    {
        return 0;
    }

    @Override
    public final short getTypeCode()
    {
        return 6;
    }

    // Parses the text into a tree; returns null when parsing reports an error
    public final Iks getTree()
    {
        if(text != null)
        {
            // Each call builds a fresh tree, and the one from an earlier call is not released
            // here.
            tree = new Iks();
            int j;
            try
            {
                j = tree.tree(text);
            }
            catch(Exception exception)
            {
                // When parsing throws, the partly built tree is released and null is returned.
                tree.release();
                tree = null;
                return null;
            }
            if(j != 0 && tree != null)
            {
                tree.release();
                tree = null;
            }
        }
        return tree;
    }

    private Iks tree;
}
