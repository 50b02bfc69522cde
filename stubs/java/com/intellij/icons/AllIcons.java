/* Stand-in for the IntelliJ platform's AllIcons: blank placeholder icons. */
package com.intellij.icons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class AllIcons {
    /**
     * Every icon here is a blank 16 by 16 square that paints nothing, unlike the platform's icons,
     * which draw images.
     */
    private static Icon blank() {
        return new Icon() {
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
        };
    }

    public static class FileTypes {
        public static final Icon Xml = blank();
        public static final Icon Dtd = blank();
        public static final Icon Html = blank();
        public static final Icon Xhtml = blank();
        public static final Icon Css = blank();
        public static final Icon Properties = blank();
        public static final Icon Json = blank();
        public static final Icon Config = blank();
        public static final Icon Text = blank();
        public static final Icon JavaScript = blank();
        public static final Icon Jsp = blank();
        public static final Icon Yaml = blank();
        public static final Icon Manifest = blank();
        public static final Icon Java = blank();
        public static final Icon JavaClass = blank();
        public static final Icon Archive = blank();
        public static final Icon Any_type = blank();
    }

    public static class Nodes {
        public static final Icon PpJar = blank();
    }
}
