/* Stand-in for the IntelliJ platform's ModuleWizardStep: one page of the new-project wizard. */
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.options.ConfigurationException;

import javax.swing.JComponent;

public abstract class ModuleWizardStep {
    public abstract JComponent getComponent();

    public abstract void updateDataModel();

    public void updateStep() {
    }

    public boolean validate() throws ConfigurationException {
        return true;
    }

    public void _init() {
    }

    public void _commit(boolean finishChosen) throws CommitStepException {
    }

    public JComponent getPreferredFocusedComponent() {
        return null;
    }
}
