/*
 * Copies one file's bytes to another through an 8 KiB buffer.
 */
package util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

    /**
     * Copies the bytes of source into dest, creating or overwriting dest.
     */
    public static void copyFile(File source, File dest) throws IOException {
        // Both streams close when the block ends, even when a read or write throws, and the
        // exception still propagates.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of file, which ends the loop; an empty source leaves dest
            // created and empty.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }
}
