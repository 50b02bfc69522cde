/* Stand-in for the IntelliJ platform's ModuleBuilder: makes the project or module the wizard asked for. */
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.ModuleWithNameAlreadyExists;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.intellij.openapi.util.InvalidDataException;

import java.io.IOException;
import java.util.List;

import javax.swing.Icon;

import org.jdom.JDOMException;

public abstract class ModuleBuilder {
    private String name;
    private String contentEntryPath;

    public abstract ModuleType<?> getModuleType();

    public boolean isAvailable() {
        return true;
    }

    public int getWeight() {
        return 0;
    }

    public String getBuilderId() {
        return getModuleType().getId();
    }

    public boolean isTemplateBased() {
        return false;
    }

    public Icon getNodeIcon() {
        return getModuleType().getNodeIcon(false);
    }

    public String getDescription() {
        return getModuleType().getDescription();
    }

    public String getPresentableName() {
        return getModuleType().getName();
    }

    public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ModuleWizardStep[] createWizardSteps(WizardContext wizardContext, ModulesProvider modulesProvider) {
        return ((ModuleType) getModuleType()).createWizardSteps(wizardContext, this, modulesProvider);
    }

    public ModuleWizardStep[] createFinishingSteps(WizardContext wizardContext, ModulesProvider modulesProvider) {
        return new ModuleWizardStep[0];
    }

    public List<Class<? extends ModuleWizardStep>> getIgnoredSteps() {
        return List.of();
    }

    public ModuleWizardStep modifyProjectTypeStep(SettingsStep settingsStep) {
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentEntryPath() {
        return contentEntryPath;
    }

    public void setContentEntryPath(String contentEntryPath) {
        this.contentEntryPath = contentEntryPath;
    }

    /** A new project in the folder; the wizard opens it when the module is committed. */
    public Project createProject(String name, String path) {
        return new Project(path);
    }

    public Module commitModule(Project project, ModifiableModuleModel model) {
        try {
            return createModule(model == null ? new ModifiableModuleModel(project) : model);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public Module createModule(ModifiableModuleModel moduleModel) throws InvalidDataException, IOException,
            ModuleWithNameAlreadyExists, JDOMException, ConfigurationException {
        // The module file path is built from the content folder and name here; the platform uses a
        // separately set module file path.
        Module module = moduleModel.newModule(contentEntryPath + "/" + name + ".iml", getModuleType().getId());
        setupRootModel(new ModifiableRootModel(module));
        return module;
    }

    public void setupRootModel(ModifiableRootModel rootModel) throws ConfigurationException {
    }
}
