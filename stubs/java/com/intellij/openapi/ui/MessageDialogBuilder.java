/* Stand-in for the IntelliJ platform's MessageDialogBuilder: a yes/no question. */
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.JOptionPane;

import standin.host.HostLog;
import standin.host.HostUi;

public class MessageDialogBuilder {
    private final String title;
    private final String message;

    private MessageDialogBuilder(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public static MessageDialogBuilder yesNo(String title, String message) {
        return new MessageDialogBuilder(title, message);
    }

    /**
     * The project is ignored in this stub; the platform uses it to place the dialog.
     */
    public boolean ask(Project project) {
        HostLog.record("Message", title + ": " + message + " [yes/no]");
        return HostUi.headless() || JOptionPane.showConfirmDialog(null, message, title,
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
}
