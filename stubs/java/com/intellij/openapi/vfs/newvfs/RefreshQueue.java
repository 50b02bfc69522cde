/* Stand-in for the IntelliJ platform's RefreshQueue: the host reads the disk directly, so a refresh only runs its finish action. */
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.vfs.VirtualFile;

public class RefreshQueue {
    private static final RefreshQueue instance = new RefreshQueue();

    public static RefreshQueue getInstance() {
        return instance;
    }

    public void refresh(boolean async, boolean recursive, Runnable finishRunnable, ModalityState state, VirtualFile... files) {
        if (finishRunnable != null) {
            finishRunnable.run();
        }
    }
}
