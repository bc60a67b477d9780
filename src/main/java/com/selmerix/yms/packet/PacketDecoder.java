/*
 * Parses a received packet body into fields, using the header already read for it, and also serves
 * as the concrete Packet for outgoing messages built from a command. decode gunzips the body when
 * the header's compressed flag is set and reads the command. It then reads id and value pairs
 * until the bytes run out, choosing each value's layout from FieldTypes.
 */
package com.selmerix.yms.packet;

import com.selmerix.yms.packet.attr.ByteValue;
import com.selmerix.yms.packet.attr.BytesValue;
import com.selmerix.yms.packet.attr.IntValue;
import com.selmerix.yms.packet.attr.LongValue;
import com.selmerix.yms.packet.attr.ShortValue;
import com.selmerix.yms.packet.attr.StringValue;
import com.selmerix.yms.packet.attr.TreeValue;
import com.selmerix.yms.packet.attr.Value;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public final class PacketDecoder extends Packet {

	public PacketDecoder(PduHeader header) {
		super(header);
	}

	/**
	 * 创建构造输出包的构造方法
	 */
	public PacketDecoder(short command) {
		// A sequenced header draws the next serial from the counter shared in PduHeader.
		super(new PduHeader(true));
		this.command = command;
	}

	public final short decode(byte[] data) throws Exception {
		// 加密的数据在此不做解密
		byte[] payload = header.isEncrypted() ? data : data;
		// Inflates through a 1024-byte buffer until read reports the end of the stream.
		if (header.isCompressed()) {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			BufferedInputStream zis = new BufferedInputStream(
					new GZIPInputStream(bais));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] tmp = new byte[1024];
			while (true) {
				int size = zis.read(tmp);
				if (size <= 0) {
					break;
				}
				baos.write(tmp, 0, size);
			}
			payload = baos.toByteArray();
			bais.close();
			zis.close();
			baos.close();
		}

		PduReader reader = new PduReader(payload);
		// A zero or negative command returns 0 without reading any fields.
		if (readCommand(reader) <= 0) {
			return 0;
		}

		while (reader.hasRemaining()) {
			short id = reader.readShort();
			Value field = null;
			byte[] blob;
			// The wire carries no type tag, so the id alone decides how many bytes follow; an id
			// unknown to FieldTypes throws and ends parsing, keeping the fields already stored.
			switch (FieldTypes.getFieldType(id)) {
			case 1:
				blob = reader.readBlob();
				field = new BytesValue(id, blob, blob.length);
				break;
			case 2:
				byte value = reader.readByte();
				field = new ByteValue(id, value);
				break;
			case 3:
				int ivalue = reader.readInt();
				field = new IntValue(id, ivalue);
				break;
			case 4:
				short svalue = reader.readShort();
				field = new ShortValue(id, svalue);
				break;
			case 5:
				String str = reader.readString();
				field = new StringValue(id, str);
				break;
			case 6:
				String xml = reader.readString();
				// Type 6 arrives as a string and is handed to TreeValue as text.
				field = new TreeValue(id, xml);
				break;
			case 7:
				long lvalue = reader.readLong();
				field = new LongValue(id, lvalue);
				break;
			default:
				throw new Exception("get unknown field id: " + id);
			}
			putField(field);
		}
		return command;
	}
}
