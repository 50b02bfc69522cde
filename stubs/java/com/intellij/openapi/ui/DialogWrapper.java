/*
 * Stand-in for the IntelliJ platform's DialogWrapper. With a display it is a modal Swing dialog
 * with OK and Cancel. Headless it prints what it shows, lets the host's user (HostUi inputs) fill
 * it, and presses OK at once; a dialog that OK does not close is then cancelled.
 */
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import standin.host.HostLog;
import standin.host.HostUi;

public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;

    private final JPanel root = new JPanel(new BorderLayout());
    private final JButton okButton = new JButton("OK");
    private String title = "";
    private boolean okEnabled = true;
    private int exitCode = -1;
    private JDialog dialog;

    /**
     * The argument is ignored in this stub; the platform uses it to decide whether the dialog may
     * parent other windows.
     */
    protected DialogWrapper(boolean canBeParent) {
    }

    protected void init() {
        JComponent center = createCenterPanel();
        if (center != null) {
            root.add(center, BorderLayout.CENTER);
        }
        JComponent south = createSouthPanel();
        if (south != null) {
            root.add(south, BorderLayout.SOUTH);
        }
    }

    protected abstract JComponent createCenterPanel();

    protected JComponent createSouthPanel() {
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton cancel = new JButton("Cancel");
        okButton.addActionListener(e -> doOKAction());
        cancel.addActionListener(e -> doCancelAction());
        okButton.setEnabled(okEnabled);
        buttons.add(okButton);
        buttons.add(cancel);
        return buttons;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public JComponent getPreferredFocusedComponent() {
        return null;
    }

    /** The dialog's content, as the user sees it. */
    public JComponent getContentPanel() {
        return root;
    }

    protected void setOKActionEnabled(boolean enabled) {
        okEnabled = enabled;
        okButton.setEnabled(enabled);
    }

    public boolean isOKActionEnabled() {
        return okEnabled;
    }

    protected void doOKAction() {
        if (okEnabled) {
            close(OK_EXIT_CODE);
        }
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    public void close(int exitCode, boolean isOk) {
        this.exitCode = exitCode;
        if (dialog != null) {
            dialog.dispose();
        }
    }

    public void close(int exitCode) {
        close(exitCode, exitCode == OK_EXIT_CODE);
    }

    public void show() {
        exitCode = -1;
        if (HostUi.headless()) {
            HostUi.flush();
            HostLog.record("Dialog", title + " " + HostUi.texts(root));
            HostUi.fill(root);
            if (exitCode == -1) {
                if (okEnabled) {
                    doOKAction();
                } else {
                    HostLog.record("Dialog", title + ": OK is disabled");
                }
                HostUi.flush();
            }
            if (exitCode == -1) {
                HostLog.record("Dialog", title + ": left open, cancelled");
                close(CANCEL_EXIT_CODE);
            }
            return;
        }
        dialog = new JDialog((java.awt.Frame) null, title, true);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doCancelAction();
            }
        });
        dialog.setContentPane(root);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        if (exitCode == -1) {
            exitCode = CANCEL_EXIT_CODE;
        }
    }

    public boolean showAndGet() {
        show();
        return isOK();
    }

    public boolean isOK() {
        return exitCode == OK_EXIT_CODE;
    }

    /**
     * Empty in this stub, whereas the platform disposes the dialog here if that has not yet
     * happened.
     */
    public void disposeIfNeeded() {
    }
}
