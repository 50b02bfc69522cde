/* Stand-in for the IntelliJ platform's FieldPanel: a text field with a browse button. */
package com.intellij.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FieldPanel extends JPanel {
    private final JTextField textField;
    private final JButton browse = new JButton("...");

    /**
     * Ignores labelText and documentListener; the platform's panel shows that label and runs the
     * listener on each edit.
     */
    public FieldPanel(JTextField textField, String labelText, String viewerDialogTitle,
                      ActionListener browseButtonActionListener, Runnable documentListener) {
        super(new BorderLayout());
        this.textField = textField;
        add(textField, BorderLayout.CENTER);
        if (browseButtonActionListener != null) {
            browse.addActionListener(browseButtonActionListener);
            add(browse, BorderLayout.EAST);
        }
    }

    public JTextField getTextField() {
        return textField;
    }

    public void setEditable(boolean editable) {
        textField.setEditable(editable);
        browse.setEnabled(editable);
    }
}
