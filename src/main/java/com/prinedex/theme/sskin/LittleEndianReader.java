package com.prinedex.theme.sskin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class LittleEndianReader {
	private byte[] buffer = new byte[4];
	byte[] centralHeader = new byte[46];

	/**
	 * Returns an unsigned value, 0..65535. Bytes 0x34, 0x12 give 0x1234.
	 */
	int readShortLE(InputStream in) throws IOException {
		if (in.read(buffer, 0, 2) != 2) {
			throw new EOFException("in ZipEntry.readShortLE(InputStream)");
		}

		// read bytes from stream to buffer.
		// the buffer is to be 4 byte long. First 2 bytes represent a short value.

		return ((buffer[0] & 0xff) | ((buffer[1] & 0xff) << 8)); // convert 2 bytes from
		// little-endian order
	}

	/**
	 * Returns an unsigned 32-bit value held in a long, so sizes and offsets never come out
	 * negative.
	 */
	long readIntLE(InputStream in) throws IOException {
		if (in.read(buffer, 0, 4) != 4) {
			throw new EOFException("in ZipEntry.readIntLE(InputStream)");
		}

		// read bytes from stream to buffer

		return ((buffer[0] & 0xff) | ((buffer[1] & 0xff) << 8)
				| ((buffer[2] & 0xff) << 16) | ((long) (buffer[3] & 0xff) << 24)) & 0xffffffffL; // convert 4 bytes from little-endian order
	}
}
