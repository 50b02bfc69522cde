/* Stand-in for the IntelliJ platform's ContentManagerListener. */
package com.intellij.ui.content;

public interface ContentManagerListener {
    default void selectionChanged(ContentManagerEvent event) {
    }
}
