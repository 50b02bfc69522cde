/* Stand-in for the IntelliJ platform's ProjectNameStep: asks for the project's name and folder. */
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.options.ConfigurationException;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ProjectNameStep extends ModuleWizardStep {
    private final WizardContext context;
    private final NamePathComponent namePath = new NamePathComponent();
    private final JPanel panel = new JPanel(new BorderLayout());

    public ProjectNameStep(WizardContext context) {
        this.context = context;
        panel.add(namePath, BorderLayout.NORTH);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void updateStep() {
        if (context.getProjectFileDirectory() != null) {
            namePath.getPathComponent().setText(context.getProjectFileDirectory());
        }
        if (context.getProjectName() != null) {
            namePath.getNameComponent().setText(context.getProjectName());
        }
    }

    /**
     * Checks only that both fields are non-blank; the platform step also checks that the location
     * can be used as a project folder.
     */
    @Override
    public boolean validate() throws ConfigurationException {
        if (namePath.getNameComponent().getText().trim().isEmpty()) {
            throw new ConfigurationException("Please enter a project name");
        }
        if (namePath.getPathComponent().getText().trim().isEmpty()) {
            throw new ConfigurationException("Please enter a project location");
        }
        return true;
    }

    @Override
    public void updateDataModel() {
        context.setProjectName(namePath.getNameComponent().getText().trim());
        context.setProjectFileDirectory(namePath.getPathComponent().getText().trim());
    }
}
