/* Stand-in for the IntelliJ platform's AnAction. */
package com.intellij.openapi.actionSystem;

public abstract class AnAction {
    public void update(AnActionEvent e) {
    }

    public abstract void actionPerformed(AnActionEvent e);
}
