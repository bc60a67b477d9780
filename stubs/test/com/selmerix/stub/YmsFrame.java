/*
 * Stand-in part: the frame codec of the YMS binary protocol, as the stand-in YMS server and the
 * test peer speak it. Written from the client's reader and writer (yms/packet, yms/connection):
 * little-endian numbers, an 18-byte header (version, serial, content length, length before
 * encryption, length before compression, type flags, reserve), gzip when flag bit 0 is set, then
 * a short command and fields "short id + value" whose type comes from a fixed table of field ids.
 */
package com.selmerix.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class YmsFrame {
    static final int BINARY = 1, BYTE = 2, INT = 3, SHORT = 4, STRING = 5, XML = 6, LONG = 7;

    private static final Map<Short, Integer> TYPES = new HashMap<Short, Integer>();

    static {
        put(BINARY, 4011);
        put(BYTE, 1012, 1018, 1023, 4008);
        put(INT, 100, 1009, 1011, 1021, 1024, 3001, 3005, 4003, 4006, 4007, 5001, 5014);
        put(SHORT, 1003, 1016, 2005, 3007, 4014, 4015, 5010, 5012);
        put(STRING, 101, 200, 201, 300, 1001, 1002, 1004, 1005, 1006, 1007, 1008, 1010, 1013, 1014,
                1015, 1017, 1019, 2009, 3006, 4002, 4005, 4009, 4013, 5002, 5003);
        put(XML, 2003, 5007);
        put(LONG, 2002, 3002, 5006);
    }

    private static void put(int type, int... ids) {
        for (int id : ids) {
            TYPES.put((short) id, type);
        }
    }

    private static short serials = 1;

    public short command;
    public short serial;
    /** Field values by id: Integer, Short, Byte, Long, String or byte[], written in id order. */
    public final TreeMap<Short, Object> fields = new TreeMap<Short, Object>();

    public YmsFrame(int command) {
        this.command = (short) command;
        synchronized (YmsFrame.class) {
            serial = serials++;
        }
    }

    /** A reply carries the command + 1 and the request's serial. */
    public static YmsFrame replyTo(YmsFrame request) {
        YmsFrame reply = new YmsFrame(request.command + 1);
        reply.serial = request.serial;
        return reply;
    }

    public YmsFrame set(int id, Object value) {
        Integer type = TYPES.get((short) id);
        if (type == null) {
            throw new IllegalArgumentException("field id not in the table: " + id);
        }
        Object v = value;
        switch (type) {
        case BYTE: v = Byte.valueOf(((Number) value).byteValue()); break;
        case INT: v = Integer.valueOf(((Number) value).intValue()); break;
        case SHORT: v = Short.valueOf(((Number) value).shortValue()); break;
        case LONG: v = Long.valueOf(((Number) value).longValue()); break;
        case STRING: case XML: v = String.valueOf(value); break;
        default: break;
        }
        fields.put((short) id, v);
        return this;
    }

    public String str(int id) {
        Object v = fields.get((short) id);
        return v == null ? "" : v.toString();
    }

    public long num(int id) {
        Object v = fields.get((short) id);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    public byte[] bytes(int id) {
        Object v = fields.get((short) id);
        return v instanceof byte[] ? (byte[]) v : new byte[0];
    }

    public boolean has(int id) {
        return fields.containsKey((short) id);
    }

    public void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(le(2).putShort(command).array());
        for (Map.Entry<Short, Object> e : fields.entrySet()) {
            body.write(le(2).putShort(e.getKey()).array());
            Object v = e.getValue();
            switch (TYPES.get(e.getKey())) {
            case BINARY:
                byte[] b = (byte[]) v;
                body.write(le(4).putInt(b.length).array());
                body.write(b);
                break;
            case BYTE: body.write(((Byte) v).byteValue()); break;
            case INT: body.write(le(4).putInt((Integer) v).array()); break;
            case SHORT: body.write(le(2).putShort((Short) v).array()); break;
            case LONG: body.write(le(8).putLong((Long) v).array()); break;
            default:
                byte[] s = ((String) v).getBytes(StandardCharsets.UTF_8);
                body.write(le(4).putInt(s.length + 1).array());
                body.write(s);
                body.write(0);
                break;
            }
        }
        byte[] raw = body.toByteArray();
        byte[] payload = raw;
        byte type = 0;
        if (raw.length >= 512) {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(z);
            gz.write(raw);
            gz.close();
            payload = z.toByteArray();
            type = 1;
        }
        ByteBuffer h = le(18);
        h.putShort((short) 100).putShort(serial).putInt(payload.length).putInt(payload.length)
                .putInt(raw.length).put(type).put((byte) 0);
        synchronized (out) {
            out.write(h.array());
            out.write(payload);
            out.flush();
        }
    }

    /** Reads one frame, or returns null at the end of the stream. */
    public static YmsFrame read(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        byte[] head = new byte[18];
        try {
            din.readFully(head);
        } catch (java.io.EOFException e) {
            return null;
        }
        ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        h.getShort();
        short serial = h.getShort();
        int length = h.getInt();
        h.getInt();
        h.getInt();
        byte type = h.get();
        byte[] payload = new byte[length];
        din.readFully(payload);
        if ((type & 1) != 0) {
            GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(payload));
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = gz.read(buf)) > 0;) {
                plain.write(buf, 0, n);
            }
            payload = plain.toByteArray();
        }
        ByteBuffer p = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        YmsFrame f = new YmsFrame(p.getShort());
        f.serial = serial;
        while (p.hasRemaining()) {
            short id = p.getShort();
            Integer t = TYPES.get(id);
            if (t == null) {
                throw new IOException("unknown field id " + id + " in command " + f.command);
            }
            switch (t) {
            case BINARY:
                byte[] b = new byte[p.getInt()];
                p.get(b);
                f.fields.put(id, b);
                break;
            case BYTE: f.fields.put(id, p.get()); break;
            case INT: f.fields.put(id, p.getInt()); break;
            case SHORT: f.fields.put(id, p.getShort()); break;
            case LONG: f.fields.put(id, p.getLong()); break;
            default:
                byte[] s = new byte[p.getInt()];
                p.get(s);
                int n = s.length > 0 && s[s.length - 1] == 0 ? s.length - 1 : s.length;
                f.fields.put(id, new String(s, 0, n, StandardCharsets.UTF_8));
                break;
            }
        }
        return f;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public String toString() {
        return "cmd " + command + " #" + serial + " " + fields;
    }
}
