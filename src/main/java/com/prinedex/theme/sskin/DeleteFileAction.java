/*
 * Deletes the file at the archive's path as a privileged action, ignoring whether deletion
 * succeeds, and returns null.
 */
package com.prinedex.theme.sskin;

import java.io.File;
import java.security.PrivilegedAction;

class DeleteFileAction implements PrivilegedAction {
    final ZipArchive archive;

    DeleteFileAction(ZipArchive archive) {
        this.archive = archive;
    }

    public Object run() {
        new File(archive.path).delete();
        return null;
        
    }
}
