/*
 * Stand-in for the IntelliJ platform's JBPopupFactory: a list popup is a popup menu with a display;
 * headless it prints its values and the user chooses none.
 */
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;

import java.awt.Component;
import java.awt.event.InputEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import standin.host.HostLog;
import standin.host.HostUi;

public class JBPopupFactory {
    private static final JBPopupFactory instance = new JBPopupFactory();

    public static JBPopupFactory getInstance() {
        return instance;
    }

    public <T> ListPopup createListPopup(BaseListPopupStep<T> step) {
        JPopupMenu menu = new JPopupMenu(step.getTitle());
        for (T value : step.getValues()) {
            JMenuItem item = new JMenuItem(String.valueOf(value));
            // The step onChosen returns is ignored, so no nested step opens as it would in the
            // platform.
            item.addActionListener(e -> step.onChosen(value, true));
            menu.add(item);
        }
        return new ListPopup() {
            @Override
            public void showCenteredInCurrentWindow(Project project) {
                // With no component the menu never shows, even with a display; the platform
                // centres the popup in the window.
                showUnderneathOf(null);
            }

            @Override
            public void showUnderneathOf(Component component) {
                HostLog.record("Popup", step.getTitle() + " " + step.getValues());
                if (!HostUi.headless() && component != null) {
                    menu.show(component, 0, component.getHeight());
                }
            }

            @Override
            public void closeOk(InputEvent event) {
                menu.setVisible(false);
            }

            @Override
            public void cancel() {
                menu.setVisible(false);
            }
        };
    }
}
