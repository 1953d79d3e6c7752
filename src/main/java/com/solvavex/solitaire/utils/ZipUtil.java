/*
 * Unpacks a zip archive, from a file or a stream, into a folder after checking each entry's
 * canonical path against that folder. The File overload opens a stream and hands it to the stream
 * overload, which closes it.
 */
package com.solvavex.solitaire.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    public static void decompressNative(File zip, File dir) throws IOException {
        decompressNative(new FileInputStream(zip), dir);
    }

    /**
     * Unpacks every entry into dir, creating folders; an entry that would land outside dir throws
     * and stops the unpacking. The stream is closed.
     */
    public static void decompressNative(InputStream in, File dir) throws IOException {
        // The trailing separator keeps a sibling such as /data/x2 from passing the prefix test for
        // /data/x; an entry "../x2/a" resolves to /data/x2/a and is rejected.
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(in);
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // An entry that resolves to dir itself, such as "./", also fails, because its
                // canonical path has no trailing separator; files written before the throw remain.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here too, so a file whose folder entry is missing or
                // comes later still unpacks.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    // The zip stream reports the end of the current entry, not the archive, so
                    // each file receives only its own bytes.
                    while ((count = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zin.close();
        }
    }
}
