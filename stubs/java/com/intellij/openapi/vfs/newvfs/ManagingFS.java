/* Stand-in for the IntelliJ platform's ManagingFS: the local file system roots. */
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public class ManagingFS {
    private static final ManagingFS instance = new ManagingFS();

    public static ManagingFS getInstance() {
        return instance;
    }

    public VirtualFile[] getLocalRoots() {
        File[] roots = File.listRoots();
        VirtualFile[] files = new VirtualFile[roots.length];
        for (int i = 0; i < roots.length; i++) {
            files[i] = new VirtualFile(roots[i]);
        }
        return files;
    }
}
