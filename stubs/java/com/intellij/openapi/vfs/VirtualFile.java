/* Stand-in for the IntelliJ platform's VirtualFile: a file of the local file system, over java.io. */
package com.intellij.openapi.vfs;

import java.io.File;
import java.util.Objects;

public class VirtualFile {
    private final File file;

    public VirtualFile(File file) {
        this.file = file.getAbsoluteFile();
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath().replace('\\', '/');
    }

    public String getPresentableUrl() {
        return file.getPath();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public VirtualFile getParent() {
        File parent = file.getParentFile();
        return parent == null ? null : new VirtualFile(parent);
    }

    public File toFile() {
        return file;
    }

    /**
     * Empty in this stub; the platform rescans the file from disk.
     */
    public void refresh(boolean asynchronous, boolean recursive) {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VirtualFile && ((VirtualFile) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return Objects.hash(file);
    }

    @Override
    public String toString() {
        return getPath();
    }
}
