/*
 * Walks an archive's entry list in order by index, and refuses to go on once the archive's file
 * field is null, which close sets.
 */
package com.prinedex.theme.sskin;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class EntryEnumeration implements Enumeration {
    private int position = 0;
    final ZipArchive archive;

    EntryEnumeration(ZipArchive archive) {
        super();
        this.archive = archive;
    }

    public Object nextElement() {
        return nextEntry();
    }

    public boolean hasMoreElements() {
        if (archive.file == null) {
            throw new IllegalStateException("Zip File closed.");
        }
        return position < archive.entries.size();
    }

    public ArchiveEntry nextEntry() {
        if (archive.file == null) {
            throw new IllegalStateException("Zip File closed.");
        }
        // Past the last entry this throws NoSuchElementException; position advances only when an
        // entry is actually returned.
        if (position >= archive.entries.size()) {
          throw new NoSuchElementException();
        }
        return (ArchiveEntry)archive.entries.get(position++);
    }
}
