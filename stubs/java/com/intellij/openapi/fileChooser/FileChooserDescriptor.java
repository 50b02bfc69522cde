/* Stand-in for the IntelliJ platform's FileChooserDescriptor. */
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor implements Cloneable {
    private final boolean chooseFolders;

    /**
     * Takes one flag, unlike the platform's six-flag constructor.
     */
    public FileChooserDescriptor(boolean chooseFolders) {
        this.chooseFolders = chooseFolders;
    }

    public boolean isChooseFolders() {
        return chooseFolders;
    }

    @Override
    public Object clone() {
        return new FileChooserDescriptor(chooseFolders);
    }
}
