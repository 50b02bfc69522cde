/* Stand-in for the IntelliJ platform's ProjectSettingsStep: the platform's own settings page of the wizard. */
package com.intellij.ide.projectWizard;

import com.intellij.ide.util.projectWizard.ModuleWizardStep;

import javax.swing.JComponent;

public abstract class ProjectSettingsStep extends ModuleWizardStep {
    @Override
    public JComponent getComponent() {
        return null;
    }
}
