/* Stand-in for the IntelliJ platform's JBInsets. */
package com.intellij.util.ui;

import java.awt.Insets;

public class JBInsets {
    public static Insets create(int top, int left) {
        return new Insets(top, left, top, left);
    }
}
