/*
 * Describes the fixed 18-byte header in front of every packet: version, serial, content length,
 * length before encryption, length before compression, a type byte of flags and a reserve byte.
 * writeTo and readFrom use the same field order, so the two must change together. Serials come
 * from one counter shared by every header built with sequence set.
 */
package com.selmerix.yms.packet;

import com.selmerix.common.io.binary.ByteWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public final class PduHeader {

	private short version = 100;
	private short serial = 0;
	private int contentLength = 0;
	private int lengthBeforeEncrypt = 0;
	private int lengthBeforeCompress = 0;
	private byte type = 0;
	private byte reserve = 0;

	/**
	 * Static, so every sequenced header in the process draws from one sequence.
	 */
	private static AtomicInteger nextSerial = new AtomicInteger(1);

	public PduHeader(boolean sequence) {
		// Without sequence the serial stays 0 until readFrom fills it.
		if (sequence) {
			short atomic = (short) nextSerial.getAndIncrement();
			// Keeps serials between 1 and 32767: a counter value of 32768 casts to -32768, so the
			// counter resets to 1 and 1 is used.
			if (atomic < 0) {
				nextSerial.set(1);
				atomic = (short) nextSerial.getAndIncrement();
			}
			serial = atomic;
		}
	}

	public final short getVersion() {
		return version;
	}

	public final void setContentLength(int length) {
		contentLength = length;
	}

	public final void writeTo(OutputStream output) {
		try {
			byte[] raw = new byte[18];
			// Offset 0 is written as 100 rather than taken from the version field; offsets 2, 4, 8
			// and 12 hold the serial and the three lengths, 16 holds the type and 17 the reserve
			// byte.
			ByteWriter.writeShort(raw, 0, (short) 100);
			ByteWriter.writeShort(raw, 2, serial);
			ByteWriter.writeInt(raw, 4, contentLength);
			ByteWriter.writeInt(raw, 8, lengthBeforeEncrypt);
			ByteWriter.writeInt(raw, 12, lengthBeforeCompress);
			raw[16] = type;
			raw[17] = reserve;
			output.write(raw);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public final boolean readFrom(PduReader reader) {
		// Checks that the whole buffer holds 18 bytes, then reads fields in the same order writeTo
		// writes them.
		if (reader.getSize() < 18) {
			return false;
		}

		version = reader.readShort();
		serial = reader.readShort();
		contentLength = reader.readInt();
		lengthBeforeEncrypt = reader.readInt();
		lengthBeforeCompress = reader.readInt();
		type = reader.readByte();
		reserve = reader.readByte();
		return true;
	}

	public final short getSerial() {
		return serial;
	}

	public final void setLengthBeforeEncrypt(int length) {
		lengthBeforeEncrypt = length;
	}

	public final void setCompressed() {
		// Bit 0x01 marks gzip and bit 0x02 marks encryption; setting one bit leaves the others as
		// they are.
		type = (byte) (type | 0x01);
	}

	public final void setLengthBeforeCompress(int length) {
		lengthBeforeCompress = length;
	}

	public final boolean isCompressed() {
		return (type & 0x01) != 0;
	}

	public final boolean isEncrypted() {
		return (type & 0x02) != 0;
	}

	public final int getContentLength() {
		return contentLength;
	}

	public final int getLengthBeforeEncrypt() {
		return lengthBeforeEncrypt;
	}

	public final int getLengthBeforeCompress() {
		return lengthBeforeCompress;
	}

	public final byte getType() {
		return type;
	}

	public final byte getReserve() {
		return reserve;
	}

}
