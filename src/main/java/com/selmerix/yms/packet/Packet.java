package com.selmerix.yms.packet;

import com.selmerix.common.io.binary.ByteWriter;
import com.selmerix.yms.packet.attr.StringValue;
import com.selmerix.yms.packet.attr.Value;
import com.selmerix.yms.social.LoginHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

/**
 * Holds one protocol message as a command code plus fields keyed by id, and turns it into bytes.
 * serializeFields writes the command and then each field, compress optionally gzips the result,
 * and encode puts the PduHeader in front. The header is shared state: compress writes the
 * pre-compression length and the compressed flag into it, and encode fills in the content length,
 * so the header can be written only after the payload is final. Subclasses fill the command and
 * fields, either by hand or, in PacketDecoder, by parsing received bytes.
 */
public abstract class Packet {

	protected PduHeader header = null;
	protected short command = 0;
	private boolean compressEnabled = true;

	/**
	 * Sorted by field id, so fields are serialized in ascending id order whatever order they were
	 * added in; a second field with the same id replaces the first.
	 */
	private TreeMap fields = new TreeMap();

	public Packet(PduHeader pduHeader) {
		header = pduHeader;
	}

	private byte[] compress(byte[] blob) {
		header.setLengthBeforeCompress(blob.length);

		byte[] compressedData = blob;
		// Payloads under 512 bytes are sent as they are; for example a 511-byte payload stays
		// uncompressed, while 600 bytes are gzipped and the header flag is set.
		if (compressEnabled && blob.length >= 512) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BufferedOutputStream zos = new BufferedOutputStream(
						new GZIPOutputStream(baos));
				zos.write(blob);
				zos.close();
				compressedData = baos.toByteArray();
				baos.close();
				// The flag is set only after a successful gzip, so a failure falls back to the raw
				// bytes with the flag unchanged.
				header.setCompressed();
			} catch (IOException e) {
				compressedData = blob;
				e.printStackTrace();
			}
		}
		return compressedData;
	}

	private byte[] serializeFields() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(baos);
		// The command takes the first two bytes, which PacketDecoder.decode reads back through
		// readCommand before any field.
		ByteWriter.writeShort(bos, command);

		// Locks the same map that putField and getField lock, so fields cannot be added during
		// iteration.
		synchronized (fields) {
			for (Iterator i = fields.values().iterator(); i.hasNext();) {
				Value field = (Value) i.next();
				field.writeTo(bos);
			}
		}
		// Flushing moves the buffered bytes into baos before they are copied out.
		bos.flush();

		byte[] bytes = baos.toByteArray();
		baos.close();
		bos.close();

		return bytes;
	}

	public final Value getField(short fieldId) {
		synchronized (fields) {
			return (Value) fields.get(fieldId);
		}
	}

	public final short getCommand() {
		return command;
	}

	protected final short readCommand(PduReader reader) {
		command = reader.readShort();
		return command;
	}

	public final void putField(Value field) {
		synchronized (fields) {
			fields.put(field.getId(), field);
		}
	}

	public final void dump(String title) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(">>>>>>>>>>>>  " + title + "  <<<<<<<<<<<<<\n");
		buffer.append("==========  command  ===========" + command + "\n");
		buffer.append("============  pdu  ============compress: "
				+ header.isCompressed() + ", encrypt: " + header.isEncrypted()
				+ "\n");
		if (header != null) {
			buffer.append("::version==============" + header.getVersion()
					+ "===\n");
			buffer.append("::serial number========" + header.getSerial()
					+ "===\n");
			buffer.append("::content length=======" + header.getContentLength()
					+ "===\n");
			buffer.append("::len before encrypt===" + header.getLengthBeforeEncrypt() + "===\n");
			buffer.append("::len before compress==" + header.getLengthBeforeCompress()
					+ "===\n");
			buffer.append("::type=================" + header.getType()
					+ "===\n");
			buffer.append("::reserve==============" + header.getReserve()
					+ "===\n");
		}

		Iterator i = fields.values().iterator();
		while (i.hasNext()) {
			Value field = (Value) i.next();
			buffer.append("============  field  ============\n");
			String type = "";
			// Codes match FieldTypes; any other code leaves the label empty.
			switch (field.getTypeCode()) {
			case 1:
				type = "BINARY";
				break;
			case 2:
				type = "BYTE";
				break;
			case 3:
				type = "INTEGER";
				break;
			case 4:
				type = "SHORT";
				break;
			case 5:
				type = "STRING";
				break;
			case 6:
				type = "XML";
				break;
			case 7:
				type = "LONG";
				break;
			}
			buffer.append("::type=====" + type + "===\n");
			buffer.append("::id=======" + field.getId() + "===\n");
			buffer.append("::value====" + field.toText() + "===\n");
		}

		buffer.toString();
	}

	public final int getStatus() {
		Value field = (Value) fields.get((short) 100);
		// Field 100 is listed as an integer in FieldTypes; a missing field reads as 0, the same as
		// an explicit 0.
		return (field != null ? field.toInt() : 0);
	}

	public final int getIntField(short fieldId) {
		Value field = getField(fieldId);
		return (field != null ? field.toInt() : 0);
	}

	public final long getLongField(short fieldId) {
		Value field = getField(fieldId);
		return (field != null ? field.toLong() : 0);
	}

	public final String getSessionId() {
		Value field = (Value) fields.get((short) 101);
		// Field 101 is a string field; when it is absent the result is an empty string.
		return (field != null ? field.toText() : "");
	}

	public final short getShortField(short fieldId) {
		Value field = getField(fieldId);
		return (field != null ? field.toShort() : 0);
	}

	public final void addTimestamp() {
		String token = LoginHelper.getToken();
		// Stores the login token as string field 200, replacing any earlier field 200 because
		// fields are keyed by id.
		putField(new StringValue((short) 200, token));
	}

	public final String getStringField(short fieldId) {
		Value field = getField(fieldId);
		return (field != null ? field.toText() : "");
	}

	public final short getSerial() {
		return header.getSerial();
	}

	public final byte[] encode() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] payload = serializeFields();
		payload = compress(payload);
		// Both lengths describe the payload as it will be sent, after compression, while compress
		// already set lengthBeforeCompress; for 600 bytes that gzip to 200, the header carries
		// 200, 200 and 600.
		header.setLengthBeforeEncrypt(payload.length);
		header.setContentLength(payload.length);
		// Header bytes come first, followed by the payload.
		header.writeTo(baos);
		try {
			baos.write(payload);
		} catch (IOException e) {
			e.printStackTrace();
		}
		baos.flush();
		byte[] raw = baos.toByteArray();
		baos.close();
		return raw;
	}
}
