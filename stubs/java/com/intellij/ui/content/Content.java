/* Stand-in for the IntelliJ platform's Content: one tab of a tool window. */
package com.intellij.ui.content;

import javax.swing.JComponent;

public class Content {
    private final JComponent component;
    private final String displayName;
    private JComponent preferredFocusableComponent;

    Content(JComponent component, String displayName) {
        this.component = component;
        this.displayName = displayName;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getDisplayName() {
        return displayName;
    }

    public JComponent getPreferredFocusableComponent() {
        return preferredFocusableComponent;
    }

    public void setPreferredFocusableComponent(JComponent component) {
        this.preferredFocusableComponent = component;
    }
}
