package com.prinedex.theme.sskin;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads the window [position, limit) of a shared file. Every read seeks first, so several streams
 * can use one file.
 */
class ArchiveInputStream extends InputStream {
	private byte[] oneByte = new byte[1];
	
	RandomAccessFile file;
	
	// bound to stream can not be larger than file
	long position; // position in the zip file
	long limit; // end of the stream in the zip file

	public ArchiveInputStream(RandomAccessFile file, long start) throws IOException {
		super();
		this.file = file;
		this.position = start;

		// entry is from current position to the end of file
		limit = file.length();
	}

	/**
	 * Reports only whether bytes remain, not how many.
	 */
	@Override public int available() {
		return position < limit ? 1 : 0;
	}

	@Override public int read() throws IOException {
		return read(oneByte, 0, 1) == 1 ? oneByte[0] & 0xff : -1;
	}

	@Override public int read(byte[] buffer, int offset, int byteCount) throws IOException {
		synchronized (file) {
			// need to synchronize this to avoid another thread
			// from moving the file pointer.
			file.seek(position);

			if (position + byteCount > limit) {
				byteCount = (int) (limit - position);
			}

			int count = file.read(buffer, offset, byteCount);
			if (count > 0) {
				position += count;
				return count;
			} else {
				// A zero count, as at the limit, is reported as end of stream.
				return -1;
			}
		}
	}

	/**
	 * Moves only the position, clamped at limit. The next read seeks there.
	 */
	@Override public long skip(long byteCount) {
		if (position + byteCount > limit) {
			byteCount = limit - position;
		}
		position += byteCount;
		return byteCount;
	}
}
