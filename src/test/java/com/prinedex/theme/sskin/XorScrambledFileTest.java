/*
 * Checks that a .thm file whose bytes were XORed with a repeating key reads back as plain bytes,
 * both through an ArchiveInputStream window at an entry offset and after a direct seek.
 */
package com.prinedex.theme.sskin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A .thm archive is read through XorScrambledFile (the format's XOR with the device key) and its entries
 * through ArchiveInputStream windows over the same file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XorScrambledFileTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes plain XORed with key, cycling the key by index. The key needs at least one byte, or
	 * the modulo throws ArithmeticException.
	 */
	private File scrambled(byte[] plain, byte[] key) throws Exception {
		byte[] data = new byte[plain.length];
		for (int i = 0; i < plain.length; i++) {
			data[i] = (byte) (plain[i] ^ key[i % key.length]);
		}
		File f = tmp.newFile("theme.thm");
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	@Test
	public void entryWindowReadsPlainBytesAfterSeek() throws Exception {
		byte[] plain = "HEADER--entry-one|entry-two".getBytes("US-ASCII");
		byte[] key = "k3y".getBytes("US-ASCII");
		File f = scrambled(plain, key);
		XorScrambledFile file = new XorScrambledFile(f.getPath(), "r", key);
		// Offset 18 is where entry-two starts, and 18 % 3 is 0. The seek below lands at 8, where 8
		// % 3 is 2, so the key phase must follow the absolute file offset.
		InputStream entry = new ArchiveInputStream(file, 18);
		byte[] buf = new byte[32];
		int n = entry.read(buf, 0, buf.length);
		assertEquals("entry-two", new String(buf, 0, n, "US-ASCII"));
		assertEquals(-1, entry.read());

		file.seek(8);
		assertEquals('e', file.read());
		file.close();
	}

	@Test
	public void missingKeyReadsRawBytes() throws Exception {
		byte[] plain = { 1, 2, 3, 4 };
		File f = scrambled(plain, new byte[] { 0x55 });
		XorScrambledFile file = new XorScrambledFile(f.getPath(), "r", new byte[0]);
		byte[] raw = new byte[4];
		file.readFully(raw);
		// Each byte is still XORed with 0x55, for example 1 ^ 0x55 = 0x54 and 4 ^ 0x55 = 0x51.
		assertArrayEquals(new byte[] { 0x54, 0x57, 0x56, 0x51 }, raw);
		file.close();
	}
}
