/* Stand-in for the IntelliJ platform's VirtualFileManager. */
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public class VirtualFileManager {
    private static final VirtualFileManager instance = new VirtualFileManager();

    public static VirtualFileManager getInstance() {
        return instance;
    }

    public VirtualFile findFileByNioPath(Path path) {
        return LocalFileSystem.getInstance().findFileByIoFile(path.toFile());
    }
}
