/* Stand-in for the IntelliJ platform's BrowseFilesListener: a file chooser that fills the field. */
package com.intellij.ide.util;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class BrowseFilesListener implements ActionListener {
    public static final FileChooserDescriptor SINGLE_DIRECTORY_DESCRIPTOR = new FileChooserDescriptor(true);

    private final JTextField textField;
    private final String title;
    private final FileChooserDescriptor descriptor;

    /**
     * The description is ignored here, and the chooser is Swing's own rather than the platform's
     * file dialog.
     */
    public BrowseFilesListener(JTextField textField, String title, String description, FileChooserDescriptor descriptor) {
        this.textField = textField;
        this.title = title;
        this.descriptor = descriptor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser(textField.getText());
        chooser.setDialogTitle(title);
        if (descriptor.isChooseFolders()) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        if (chooser.showOpenDialog(textField) == JFileChooser.APPROVE_OPTION) {
            textField.setText(chooser.getSelectedFile().getPath());
        }
    }
}
