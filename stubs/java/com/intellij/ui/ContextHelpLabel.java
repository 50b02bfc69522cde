/* Stand-in for the IntelliJ platform's ContextHelpLabel: a label whose description is its tooltip. */
package com.intellij.ui;

import com.intellij.ui.components.JBLabel;

public class ContextHelpLabel extends JBLabel {
    public ContextHelpLabel(String label, String description) {
        super(label);
        setToolTipText(description);
    }
}
