/* Stand-in for the IntelliJ platform's ListPopup. */
package com.intellij.openapi.ui.popup;

public interface ListPopup extends JBPopup {
}
