/* Stand-in for the IntelliJ platform's JBPopup. */
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.awt.event.InputEvent;

/**
 * Declares only a few of the platform's methods.
 */
public interface JBPopup {
    void showCenteredInCurrentWindow(Project project);

    void showUnderneathOf(Component component);

    void closeOk(InputEvent event);

    void cancel();
}
