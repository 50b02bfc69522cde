/* Stand-in for the IntelliJ platform's ContentFactory (an application service). */
package com.intellij.ui.content;

import javax.swing.JComponent;

public class ContentFactory {
    public Content createContent(JComponent component, String displayName, boolean isLockable) {
        return new Content(component, displayName);
    }
}
