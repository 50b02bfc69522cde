/* Stand-in for the IntelliJ platform's FileUtil. */
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public static void copy(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }

    /**
     * Resolves against the disk; the platform only normalizes the string.
     */
    public static String toCanonicalPath(String path) {
        try {
            return new File(path).getCanonicalPath().replace('\\', '/');
        } catch (IOException e) {
            return new File(path).getAbsolutePath().replace('\\', '/');
        }
    }
}
