/*
 * Maps protocol field ids to the wire type code that PacketDecoder uses to read each value and
 * that Packet.dump uses to label it: 1 binary, 2 byte, 3 integer, 4 short, 5 string, 6 xml, 7
 * long. The table is filled once in the static block and only read afterwards.
 */
package com.selmerix.yms.packet;

import java.util.TreeMap;

public final class FieldTypes {

	/**
	 * Keys and values are both Short; a key of another boxed type would fail to compare with them,
	 * so lookups must box the id as Short.
	 */
	private static TreeMap TYPE_MAP = new TreeMap();
	static {
		// binary
		TYPE_MAP.put((short) 4011, (short) 1);

		// byte
		TYPE_MAP.put((short) 1012, (short) 2);
		TYPE_MAP.put((short) 1018, (short) 2);
		TYPE_MAP.put((short) 1023, (short) 2);
		TYPE_MAP.put((short) 4008, (short) 2);

		// integer
		TYPE_MAP.put((short) 100, (short) 3);
		TYPE_MAP.put((short) 1009, (short) 3);
		TYPE_MAP.put((short) 1011, (short) 3);
		TYPE_MAP.put((short) 1021, (short) 3);
		TYPE_MAP.put((short) 1024, (short) 3);
		TYPE_MAP.put((short) 3001, (short) 3);
		TYPE_MAP.put((short) 3005, (short) 3);
		TYPE_MAP.put((short) 4003, (short) 3);
		TYPE_MAP.put((short) 4006, (short) 3);
		TYPE_MAP.put((short) 4007, (short) 3);
		TYPE_MAP.put((short) 5001, (short) 3);
		TYPE_MAP.put((short) 5014, (short) 3);

		// short
		TYPE_MAP.put((short) 1003, (short) 4);
		TYPE_MAP.put((short) 1016, (short) 4);
		TYPE_MAP.put((short) 2005, (short) 4);
		TYPE_MAP.put((short) 3007, (short) 4);
		TYPE_MAP.put((short) 4014, (short) 4);
		TYPE_MAP.put((short) 4015, (short) 4);
		TYPE_MAP.put((short) 5010, (short) 4);
		TYPE_MAP.put((short) 5012, (short) 4);

		// String
		TYPE_MAP.put((short) 101, (short) 5);
		TYPE_MAP.put((short) 200, (short) 5);
		TYPE_MAP.put((short) 201, (short) 5);
		TYPE_MAP.put((short) 300, (short) 5);
		TYPE_MAP.put((short) 1001, (short) 5);
		TYPE_MAP.put((short) 1002, (short) 5);
		TYPE_MAP.put((short) 1004, (short) 5);
		TYPE_MAP.put((short) 1005, (short) 5);
		TYPE_MAP.put((short) 1006, (short) 5);
		TYPE_MAP.put((short) 1007, (short) 5);
		TYPE_MAP.put((short) 1008, (short) 5);
		TYPE_MAP.put((short) 1010, (short) 5);
		TYPE_MAP.put((short) 1013, (short) 5);
		TYPE_MAP.put((short) 1014, (short) 5);
		TYPE_MAP.put((short) 1015, (short) 5);
		TYPE_MAP.put((short) 1017, (short) 5);
		TYPE_MAP.put((short) 1019, (short) 5);
		TYPE_MAP.put((short) 2009, (short) 5);
		TYPE_MAP.put((short) 3006, (short) 5);
		TYPE_MAP.put((short) 4002, (short) 5);
		TYPE_MAP.put((short) 4005, (short) 5);
		TYPE_MAP.put((short) 4009, (short) 5);
		TYPE_MAP.put((short) 4013, (short) 5);
		TYPE_MAP.put((short) 5002, (short) 5);
		TYPE_MAP.put((short) 5003, (short) 5);

		// xml
		TYPE_MAP.put((short) 2003, (short) 6);
		TYPE_MAP.put((short) 5007, (short) 6);

		// long
		TYPE_MAP.put((short) 2002, (short) 7);
		TYPE_MAP.put((short) 3002, (short) 7);
		TYPE_MAP.put((short) 5006, (short) 7);
	}

	public static short getFieldType(short fieldId) {
		Short type = (Short) TYPE_MAP.get(Short.valueOf(fieldId));
		// An id missing from the table returns 0, which PacketDecoder rejects with an exception,
		// so every id a server sends has to be listed here.
		return (type == null ? 0 : type.shortValue());
	}
}
