/*
 * Builds Java modules of CosmicModuleType: it registers src/main/java as a source root, supplies
 * CosmicModuleWizardStep as the custom options page, and after the module is created runs
 * ProjectInitializer with values read from the wizard context. The context is captured in
 * createFinishingSteps and read in createModule, so that call order is required; without it
 * wizardContext is null when the module is made.
 */
package kd.cosmic.coding.assistant.project.module;

import com.intellij.ide.util.projectWizard.JavaModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.ModuleWithNameAlreadyExists;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.Pair;

import java.io.IOException;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.project.init.ProjectInitializer;

import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmicModuleBuilder extends JavaModuleBuilder {

    /**
     * Captured by createFinishingSteps; createModule reads the server URL and the Git flag from
     * it.
     */
    private WizardContext wizardContext;

    @Override
    public CosmicModuleType getModuleType() {
        return CosmicModuleType.getInstance();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void setupRootModel(@NotNull ModifiableRootModel rootModel) throws ConfigurationException {
        // 设置 source path
        Pair<String, String> sourcePathInfo = new Pair<>(getContentEntryPath() + "/src/main/java", "");
        addSourcePath(sourcePathInfo);
        super.setupRootModel(rootModel);
    }

    @Nullable
    @Override
    public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
        // A new options step bound to the given context is created on each call.
        return new CosmicModuleWizardStep(context);
    }

    @Override
    public ModuleWizardStep[] createWizardSteps(@NotNull WizardContext wizardContext, @NotNull ModulesProvider modulesProvider) {
        return super.createWizardSteps(wizardContext, modulesProvider);
    }

    @Override
    public ModuleWizardStep[] createFinishingSteps(@NotNull WizardContext wizardContext, @NotNull ModulesProvider modulesProvider) {
        this.wizardContext = wizardContext;
        return super.createFinishingSteps(wizardContext, modulesProvider);
    }

    @Override
    public int getWeight() {
        // Ordering weight among module builders, set just below Integer.MAX_VALUE.
        return Integer.MAX_VALUE - 2;
    }

    @NotNull
    @Override
    public com.intellij.openapi.module.Module createModule(@NotNull ModifiableModuleModel moduleModel) throws InvalidDataException, IOException, ModuleWithNameAlreadyExists, JDOMException, ConfigurationException {
        // The base builder creates the module first; its environment is then set up from wizard
        // data.
        com.intellij.openapi.module.Module module = super.createModule(moduleModel);
        // 配置项目运行环境
        String url = wizardContext.getUserData(Const.WIZARD_MC_SERVER_URL);
        Boolean createGitRepository = wizardContext.getUserData(Const.WIZARD_CREATE_GIT_REPOSITORY);
        // Only an explicit TRUE enables Git setup, and a missing entry (null) counts as false; url
        // is passed on as stored, including null.
        boolean initGit = createGitRepository != null && createGitRepository;
        ProjectInitializer.initEnvOnCreate(module, url, initGit);
        return module;
    }

}
