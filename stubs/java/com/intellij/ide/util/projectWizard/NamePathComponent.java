/* Stand-in for the IntelliJ platform's NamePathComponent: the project name and folder; the name follows the folder. */
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.util.BrowseFilesListener;
import com.intellij.ui.FieldPanel;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NamePathComponent extends JPanel {
    private final JTextField nameField = new JTextField();
    private final JTextField pathField = new JTextField();

    public NamePathComponent() {
        super(new GridLayout(2, 1));
        add(nameField);
        add(new FieldPanel(pathField, null, null, new BrowseFilesListener(pathField, "Project location", "",
                BrowseFilesListener.SINGLE_DIRECTORY_DESCRIPTOR), null));
        pathField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                follow();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                follow();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                follow();
            }
        });
    }

    /**
     * The name follows every non-blank path change here, even after the user has edited the name,
     * unlike the platform component.
     */
    private void follow() {
        String path = pathField.getText().trim();
        if (!path.isEmpty()) {
            nameField.setText(new File(path).getName());
        }
    }

    public JTextField getNameComponent() {
        return nameField;
    }

    public JTextField getPathComponent() {
        return pathField;
    }
}
