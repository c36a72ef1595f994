package com.prinedex.theme.sskin;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

/**
 * Reads a ZIP archive through XorScrambledFile with the given key. The central directory is read
 * once, in the constructor, and entries keep its order.
 */
public class ZipArchive implements Closeable {
	LittleEndianReader reader = new LittleEndianReader();

	String path;

	/*
	 * Set when the archive is opened with the delete flag, so the file
	 * can be deleted when the archive is closed.
	 */
	File tempFile;

	RandomAccessFile file;

	ArrayList entries;

	// Map from String entry name to the central directory entry
	private HashMap entryMap;

	/**
	 * mode must be 1 (read) or 5 (read and delete on close). Any other value throws
	 * IllegalArgumentException.
	 */
	public ZipArchive(File file, int mode, byte[] key) throws IOException {
		this.path = file.getPath();
		// mode flags: 1 = read, 4 = delete when closed
		if (mode != 1 && mode != 5) {
			throw new IllegalArgumentException();
		}
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkRead(path);
		}
		if ((mode & 4) != 0) {
			if (sm != null) {
				sm.checkDelete(path);
			}
			tempFile = file;
		}
		// A null key is only logged, and opening continues.
		if (key == null)
		{
			Log.w("ZipFile", "scramble key is null");
		}
		this.file = new XorScrambledFile(path, "r", key);

		entries = new ArrayList();
		try {
			readCentralDirectory();
		} catch (IOException e) {
			this.file.close();
			throw e;
		}

		// Twice the entry count keeps the map under the default 0.75 load factor, so filling it
		// never rehashes.
		entryMap = new HashMap(entries.size() * 2);
		for (int i = 0; i < entries.size(); i++) {
			ArchiveEntry entry = (ArchiveEntry)entries.get(i);
			entryMap.put(entry.getName(), entry);
		}
	}

	@Override protected void finalize() throws IOException {
		close();
	}

	@Override public void close() throws IOException {
		RandomAccessFile localFile = file;
		if (localFile != null) {
			// Reads hold the same lock, so a running read finishes before the file closes. Later
			// calls see null and report closed. A second close does nothing. The file is deleted
			// only after it is closed.
			synchronized (localFile) {
				file = null;
				localFile.close();
			}
			if (tempFile != null) {
				AccessController.doPrivileged(new DeleteFileAction(this));
				tempFile = null;
			}
		}
	}

	public Enumeration getEntries() {
		return new EntryEnumeration(this);
	}

	public ArchiveEntry getEntry(String entryName) {
		if (entryName == null) {
			throw new NullPointerException();
		}
		ArchiveEntry result = (ArchiveEntry)entryMap.get(entryName);
		if (result == null) {
			// Falls back to the directory form, so "dir" also finds "dir/".
			result = (ArchiveEntry)entryMap.get(entryName + "/");
		}
		return result;
	}

	public InputStream getInputStream(ArchiveEntry entry) throws IOException  {
		/* Make sure this is an entry in the Zip file */
		ArchiveEntry entry2 = getEntry(entry.getName());
		if (entry2 == null) {
			return null;
		}

		RandomAccessFile localFile = file;
		if (localFile == null) {
			throw new IllegalStateException("Zip File closed");
		}

		synchronized (localFile) {
			// read the extra field length of the local header, then skip the name and extra field
			ArchiveInputStream rawStream = new ArchiveInputStream(localFile, entry2.localHeaderOffset + 28L);
			int extraFieldLength = (int) reader.readShortLE(rawStream);
			rawStream.skip(extraFieldLength + entry2.nameLength);

			/* Bound the stream to the compressed data of the entry */
			rawStream.limit = rawStream.position + entry2.compressedSize;

			/* Check if compression applies to the entry (8 = deflated) */
			if (entry2.method == 8) {
				// Uses nowrap mode because ZIP stores raw deflate data with no zlib header. Any
				// other method returns the bytes as stored.
				return new InflaterInputStream(rawStream, new Inflater(true));
			}
			return rawStream;
		}
	}

	/**
	 * Find the central directory and read the contents.
	 *
	 * <p>
	 * The end-of-central-directory record is searched backwards from the
	 * end of the file, at most 256 bytes before its last possible position.
	 */
	private void readCentralDirectory() throws IOException {
		// 22 is the size of the end record with no comment. A 1000-byte file scans offsets 978
		// down to 722, so a longer comment is not found.
		long scanOffset = file.length() - 22;
		if (scanOffset < 0) {
			throw new ZipException("too short to be Zip");
		}

		long stopOffset = scanOffset - 256;
		if (stopOffset < 0) {
			stopOffset = 0;
		}

		while (true) {
			file.seek(scanOffset);
			
			// end of central directory signature
			if (ArchiveEntry.readSignature(file) == 101010256L) {
				break;
			}
			
			scanOffset--;

			if (scanOffset < stopOffset) {
				throw new ZipException("EOCD not found; not a Zip archive?");
			}
		}
		ArchiveInputStream eocd0 = new ArchiveInputStream(file, file.getFilePointer());
		BufferedInputStream eocd = new BufferedInputStream(eocd0, 22);


		// number 0	this disk
		int diskNumber = (int) reader.readShortLE(eocd);
		// number 1	disk where the central directory starts
		int centralDirDisk = (int) reader.readShortLE(eocd);
		// number 2	total number of entries in the central directory on this disk
		int numEntries = (int) reader.readShortLE(eocd);
		// number 3	total number of entries in the central directory on all disks
		int totalEntries = (int) reader.readShortLE(eocd);

		// number 4	size (in bytes) of the central directory. 4 bytes (32 bits)
		reader.readIntLE(eocd);

		// number 5	offset of start of central directory with respect to the starting disk number
		long central_directory_offset = reader.readIntLE(eocd);		

		// number 6	.ZIP file comment length
		reader.readShortLE(eocd);

		// These counts are 16-bit, so an archive holds at most 65535 entries.
		if (numEntries != totalEntries || diskNumber != 0
				|| centralDirDisk != 0) {
			throw new ZipException("spanned archives not supported");
		}

		/*
		 * Seek to the first CDE and read all entries.
		 */
		ArchiveInputStream cds0 = new ArchiveInputStream(file, central_directory_offset);
		BufferedInputStream cds = new BufferedInputStream(cds0, 4096);
		for (int i = 0; i < numEntries; i++) {
			ArchiveEntry newEntry = new ArchiveEntry(reader,cds);
			entries.add(newEntry);
		}
	}
}
