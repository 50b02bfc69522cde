/* Stand-in for the IntelliJ platform's JBColor: the light theme. */
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
    public static final JBColor ORANGE = new JBColor(Color.ORANGE.getRGB());

    public JBColor(int rgb) {
        super(rgb);
    }

    public static boolean isBright() {
        return true;
    }
}
