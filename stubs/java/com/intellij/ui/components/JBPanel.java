/* Stand-in for the IntelliJ platform's JBPanel. */
package com.intellij.ui.components;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class JBPanel extends JPanel {
    public JBPanel() {
    }

    public JBPanel(LayoutManager layout) {
        super(layout);
    }
}
