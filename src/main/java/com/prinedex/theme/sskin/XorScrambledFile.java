/*
 * RandomAccessFile whose reads XOR each byte with a repeating key indexed by the byte's absolute
 * file position, so reads from any offset decode consistently. With a null or empty key, bytes
 * pass through unchanged.
 */
package com.prinedex.theme.sskin;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class XorScrambledFile extends RandomAccessFile {
	private final byte[] key;

	public XorScrambledFile(String name, String mode, byte[] scrambleKey) throws FileNotFoundException {
		super(name, mode);
		if (scrambleKey != null && scrambleKey.length > 0) {
			// The key is cloned so that later changes to the caller's array do not alter decoding.
			scrambleKey = (byte[]) scrambleKey.clone();
		} else {
			scrambleKey = null;
		}

		this.key = scrambleKey;
		if (this.key == null) {
			Log.w("XScrambleRandomAccessFile", "scramble key is null");
		}

	}

	private byte keyByteAt(long position) {
		// With a key of length 4, position 10 selects key index 2.
		return this.key[(int) (position % (long) this.key.length)];
	}

	@Override
	public int read() throws IOException {
		byte[] single = new byte[1];
		int result;
		if (this.read(single, 0, 1) == 1) {
			// Masking with 0xFF returns 0 to 255 instead of a negative byte value.
			result = single[0] & 0xFF;
		} else {
			result = -1;
		}

		return result;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// The position is captured before super.read advances the file pointer.
		long position = this.getFilePointer();
		int count = super.read(buffer, offset, length);
		int result;
		if (count != -1) {
			if (this.key != null) {
				int index = 0;

				// unscramble each byte with the key byte for its file position
				while (index < count) {
					byte value = buffer[offset + index];
					buffer[offset + index] = (byte) (this.keyByteAt(position) ^ value);
					++index;
					++position;
				}
			}

			result = count;
		} else {
			result = -1;
		}

		return result;
	}
}
