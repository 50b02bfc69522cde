// Replacement for the vendor library's icon holder: blank 16x16 placeholder icons.
package com.kingdee.kddt.common;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class Icons {

    public static final Icon KINGDEE = new BlankIcon();
    public static final Icon HELP_TIP = new BlankIcon();

    private static class BlankIcon implements Icon {
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
        }

        @Override
        public int getIconWidth() {
            return 16;
        }

        @Override
        public int getIconHeight() {
            return 16;
        }
    }
}
