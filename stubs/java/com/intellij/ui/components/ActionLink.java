/* Stand-in for the IntelliJ platform's ActionLink: a button drawn as a link. */
package com.intellij.ui.components;

import javax.swing.JButton;

public class ActionLink extends JButton {
    public ActionLink(String text) {
        super(text);
        setBorderPainted(false);
        setContentAreaFilled(false);
    }
}
