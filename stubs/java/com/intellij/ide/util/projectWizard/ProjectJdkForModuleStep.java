/* Stand-in for the IntelliJ platform's ProjectJdkForModuleStep: choose the JDK among those the IDE knows. */
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.roots.ui.configuration.JdkComboBox;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ProjectJdkForModuleStep extends ModuleWizardStep {
    private final WizardContext context;
    private final JdkComboBox jdkComboBox = new JdkComboBox();
    private final JPanel panel = new JPanel(new BorderLayout());

    /**
     * The SDK type goes unused here; the platform's step offers only SDKs of that type.
     */
    public ProjectJdkForModuleStep(WizardContext context, SdkType type) {
        this.context = context;
        panel.add(jdkComboBox, BorderLayout.NORTH);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
        return jdkComboBox;
    }

    @Override
    public void updateDataModel() {
        context.setProjectJdk(jdkComboBox.getSelectedJdk());
    }
}
