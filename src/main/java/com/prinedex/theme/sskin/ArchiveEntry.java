package com.prinedex.theme.sskin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.ZipException;

/**
 * One record of a ZIP archive's central directory, as ZipArchive reads it.
 */
public class ArchiveEntry {
	String name;
	String comment;
	byte[] extra;
	int method;
	int time;
	int date;
	long crc;
	long compressedSize;
	long size;
	int nameLength;
	long localHeaderOffset;

	/**
	 * Reads the 46-byte record at the stream's position into reader.centralHeader, then the name,
	 * extra field and comment that follow it.
	 */
	ArchiveEntry(LittleEndianReader reader, InputStream in) throws IOException {
		byte[] hdr = reader.centralHeader;
		readFully(in, hdr, 0, hdr.length);
		if (shortAt(hdr, 0) != 0x4b50 || shortAt(hdr, 2) != 0x0201) {
			throw new ZipException("Central Directory Entry not found");
		}
		method = shortAt(hdr, 10);
		time = shortAt(hdr, 12);
		date = shortAt(hdr, 14);
		crc = intAt(hdr, 16);
		compressedSize = intAt(hdr, 20);
		size = intAt(hdr, 24);
		nameLength = shortAt(hdr, 28);
		int extraLength = shortAt(hdr, 30);
		int commentLength = shortAt(hdr, 32);
		localHeaderOffset = intAt(hdr, 42);

		byte[] nameBytes = new byte[nameLength];
		readFully(in, nameBytes, 0, nameLength);
		name = new String(nameBytes, "UTF-8");
		if (extraLength > 0) {
			extra = new byte[extraLength];
			readFully(in, extra, 0, extraLength);
		}
		if (commentLength > 0) {
			byte[] commentBytes = new byte[commentLength];
			readFully(in, commentBytes, 0, commentLength);
			comment = new String(commentBytes, "UTF-8");
		}
	}

	/**
	 * Reads 4 little-endian bytes at the file pointer, which moves on by 4.
	 */
	static long readSignature(RandomAccessFile file) throws IOException {
		byte[] b = new byte[4];
		file.readFully(b);
		return intAt(b, 0);
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	/**
	 * The entry's modification time (MS-DOS date and time fields) in milliseconds.
	 */
	public long getTimestamp() {
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(1980 + ((date >> 9) & 0x7f), ((date >> 5) & 0xf) - 1, date & 0x1f,
				(time >> 11) & 0x1f, (time >> 5) & 0x3f, (time & 0x1f) << 1);
		return cal.getTimeInMillis();
	}

	private static int shortAt(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
	}

	private static long intAt(byte[] b, int off) {
		return (shortAt(b, off) | ((long) shortAt(b, off + 2) << 16)) & 0xffffffffL;
	}

	private static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			int n = in.read(b, off, len);
			if (n < 0) {
				throw new EOFException();
			}
			off += n;
			len -= n;
		}
	}
}
