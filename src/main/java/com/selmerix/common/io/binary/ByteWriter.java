package com.selmerix.common.io.binary;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes numbers little-endian, the byte order PduReader reads.
 */
public final class ByteWriter {

	private ByteWriter() {
	}

	public static void writeShort(OutputStream output, short value) throws IOException {
		output.write(value & 0xff);
		output.write((value >> 8) & 0xff);
	}

	public static void writeInt(OutputStream output, int value) throws IOException {
		for (int i = 0; i < 4; i++) {
			output.write((value >> (i << 3)) & 0xff);
		}
	}

	public static void writeShort(byte[] buffer, int offset, short value) {
		buffer[offset] = (byte) value;
		buffer[offset + 1] = (byte) (value >> 8);
	}

	public static void writeInt(byte[] buffer, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			buffer[offset + i] = (byte) (value >> (i << 3));
		}
	}
}
