/* Stand-in for the IntelliJ platform's SettingsStep. */
package com.intellij.ide.util.projectWizard;

public interface SettingsStep {
}
