/* Stand-in for the IntelliJ platform's Messages: printed (and answered OK) headless, option panes with a display. */
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import standin.host.HostLog;
import standin.host.HostUi;

public class Messages {
    public static final int OK = 0;
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;

    public static Icon getInformationIcon() {
        return UIManager.getIcon("OptionPane.informationIcon");
    }

    /**
     * The project is ignored in this stub; the platform uses it to parent the dialog.
     */
    public static void showInfoMessage(Project project, String message, String title) {
        show(message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showInfoMessage(String message, String title) {
        show(message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showErrorDialog(String message, String title) {
        show(message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The icon is ignored and the information icon shown instead, unlike the platform, which shows
     * the icon given.
     */
    public static void showMessageDialog(String message, String title, Icon icon) {
        show(message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static int showOkCancelDialog(String message, String title, String okText, String cancelText, Icon icon) {
        HostLog.record("Message", title + ": " + message + " [" + okText + "/" + cancelText + "]");
        if (HostUi.headless()) {
            return OK;
        }
        int r = JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE, icon, new Object[]{okText, cancelText}, okText);
        return r == 0 ? OK : CANCEL;
    }

    private static void show(String message, String title, int type) {
        HostLog.record("Message", title + ": " + message);
        if (!HostUi.headless()) {
            JOptionPane.showMessageDialog((Component) null, message, title, type);
        }
    }
}
