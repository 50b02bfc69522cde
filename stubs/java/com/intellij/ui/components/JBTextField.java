/* Stand-in for the IntelliJ platform's JBTextField. */
package com.intellij.ui.components;

import javax.swing.JTextField;

public class JBTextField extends JTextField {
    public JBTextField() {
    }

    public JBTextField(int columns) {
        super(columns);
    }
}
