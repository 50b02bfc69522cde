/*
 * Empty panel type that adds no members of its own beyond JBPanel.
 */
package kd.cosmic.coding.assistant.toolWindow;

import com.intellij.ui.components.JBPanel;

public class BrowserToolWindow extends JBPanel {
}
