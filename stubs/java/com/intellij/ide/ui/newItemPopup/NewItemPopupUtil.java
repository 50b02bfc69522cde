/*
 * Stand-in for the IntelliJ platform's NewItemPopupUtil: a small window around the panel with a
 * display; headless the host's user types the input named by the popup title and presses Enter,
 * and a popup that stays open is then cancelled.
 */
package com.intellij.ide.ui.newItemPopup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;

import java.awt.Component;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;

import standin.host.HostLog;
import standin.host.HostUi;

public class NewItemPopupUtil {
    public static JBPopup createNewItemPopup(String title, NewItemSimplePopupPanel panel, JComponent preferredFocus) {
        return new JBPopup() {
            private JDialog window;
            private boolean open;

            @Override
            public void showCenteredInCurrentWindow(Project project) {
                open = true;
                HostLog.record("Popup", title);
                if (HostUi.headless()) {
                    String input = HostUi.inputs.get(title);
                    if (input != null) {
                        HostUi.type(panel.getTextField(), input + "\n");
                    }
                    if (open) {
                        HostLog.record("Popup", title + ": left open, cancelled");
                        cancel();
                    }
                    return;
                }
                // A modal dialog, so this call blocks until it closes, unlike the platform's
                // popup, which returns at once.
                window = new JDialog((java.awt.Frame) null, title, true);
                window.setContentPane(panel);
                window.pack();
                window.setLocationRelativeTo(null);
                window.setVisible(true);
            }

            @Override
            public void showUnderneathOf(Component component) {
                // Shows the same centered window, not a popup placed under the component as the
                // platform does.
                showCenteredInCurrentWindow(null);
            }

            @Override
            public void closeOk(InputEvent event) {
                HostLog.record("Popup", title + ": OK");
                close();
            }

            @Override
            public void cancel() {
                close();
            }

            private void close() {
                open = false;
                if (window != null) {
                    window.dispose();
                }
            }
        };
    }
}
