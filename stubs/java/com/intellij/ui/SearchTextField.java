/* Stand-in for the IntelliJ platform's SearchTextField: a search field around a text editor. */
package com.intellij.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

import standin.host.HostUi;

public class SearchTextField extends JPanel {
    private final JTextField textEditor = new JTextField();

    public SearchTextField() {
        super(new BorderLayout());
        add(textEditor, BorderLayout.CENTER);
    }

    public JTextField getTextEditor() {
        return textEditor;
    }

    @Override
    public void requestFocus() {
        textEditor.requestFocus();
        // Also stores the editor in HostUi.focused, which IntelliJ's field never does.
        HostUi.focused = textEditor;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textEditor.setEnabled(enabled);
    }
}
