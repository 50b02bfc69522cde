/* Stand-in for the IntelliJ platform's FileTemplateGroupDescriptor. */
package com.intellij.ide.fileTemplates;

import javax.swing.Icon;

/**
 * Holds only a title and an icon; the platform descriptor also collects file templates through
 * addTemplate and getTemplates.
 */
public class FileTemplateGroupDescriptor {
    private final String title;
    private final Icon icon;

    public FileTemplateGroupDescriptor(String title, Icon icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Icon getIcon() {
        return icon;
    }
}
