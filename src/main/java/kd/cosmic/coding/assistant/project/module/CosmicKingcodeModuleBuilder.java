/*
 * Supplies the wizard entry for creating a collaborative project from a git repository. The wizard
 * first shows the info step from getCustomOptionsStep, then the steps from createWizardSteps.
 * Those are a second step, only for a new top-level project, followed by a shared Gradle options
 * step that is kept in a field. createProject and commitModule consult that step to tell a
 * sub-project from a new project. A sub-project reuses the open project and refreshes the file
 * system; a new project opens or imports the directory. The builder itself never commits a module.
 */
package kd.cosmic.coding.assistant.project.module;

import cn.hutool.log.StaticLog;

import com.intellij.ide.impl.ProjectUtil;
import com.intellij.ide.projectWizard.ProjectSettingsStep;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.newvfs.ManagingFS;
import com.intellij.openapi.vfs.newvfs.RefreshQueue;
import com.kingdee.kddt.common.Icons;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 从git仓库创建苍穹Gradle协同开发项目工程的模块构建器。
 */
public class CosmicKingcodeModuleBuilder extends ModuleBuilder {
    /**
     * Assigned only in createWizardSteps; createProject and commitModule dereference it, so they
     * depend on that method having run first.
     */
    private CosmicGradleModuleWizardStep wizardStep;

    public Icon getNodeIcon() {
        return Icons.KINGDEE;
    }

    /**
     * Returns an extended description of the builder.
     *
     * @return the description of the configuration wizard provided by the builder.
     */
    @NlsContexts.DetailedDescription
    public String getDescription() {
        return "用于从Kingcode或者其他git仓库创建金蝶云苍穹Gradle工程项目";
    }

    /**
     * Returns the short name of the builder.
     *
     * @return a string with a short name of the configuration wizard.
     */
    @Nls(capitalization = Nls.Capitalization.Title)
    public String getPresentableName() {
        return "协同开发项目工程";
    }

    /**
     * Fixed id that getBuilderId returns for this builder.
     */
    private static final String TEMPLATES_CARD = "templates card";

    @Override
    public String getBuilderId() {
        return TEMPLATES_CARD;
    }

    /**
     * Returns the type of module selected by the builder.
     *
     * @return the module type instance.
     */
    @Override
    public CosmicKingcodeModuleType getModuleType() {
        //禁用新版项目向导
        Experiments.getInstance().setFeatureEnabled("new.project.wizard", false);
        // The flag change is a side effect of every call and is not restored anywhere in this
        // class.
        return CosmicKingcodeModuleType.getInstance();
    }

    public boolean isAvailable() {
        return true;
    }

    /**
     * Just below CosmicGradleModuleBuilder's MAX_VALUE - 1, which keeps the two entries in a fixed
     * order.
     */
    public int getWeight() {
        //此值表示该项目的权重，用于控制项目模板在创建项目界面中的排列顺序。
        return Integer.MAX_VALUE - 2;
    }

    @Override
    public boolean isTemplateBased() {
        // False: the project is built from the wizard steps, not from a template.
        return false;
    }

    //向导的第一步
    @Override
    public @Nullable ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
        return new CosmicKingcodeModuleFirstStep(context);
    }

    //后续的自定义向导步骤，新建子工程时跳过第二步
    public ModuleWizardStep[] createWizardSteps(@NotNull WizardContext context, @NotNull ModulesProvider modulesProvider) {
        // An existing project in the context means the wizard was opened from inside a project, so
        // a sub-project is being added. From an open project the array is just [wizardStep];
        // without one it is [second step, wizardStep].
        boolean isNewSubProject = (context.getProject() != null);
        List<ModuleWizardStep> steps = new ArrayList<>();
        if(!isNewSubProject) {
            steps.add(new CosmicKingcodeModuleSecondStep(context));
        }
        // Recreated on every call, replacing any earlier step, so the field always refers to the
        // step in the most recently returned array.
        wizardStep = new CosmicGradleModuleWizardStep(context, true, true);
        steps.add(wizardStep);
        return steps.toArray(new ModuleWizardStep[steps.size()]);
    }

    @NotNull
    @Override
    public List<Class<? extends ModuleWizardStep>> getIgnoredSteps() {
        return List.of(ProjectSettingsStep.class);
    }

    @Override
    public @Nullable Project createProject(String name, String path) {
        StaticLog.debug("苍穹模板工程向导-createProject: " + name + ", path: " + path);
        if(wizardStep.isNewSubProject()) {//新增gradle子工程
            return wizardStep.getContext().getProject();
        }
        StaticLog.debug("新创建Gradle主工程---");
        // The path is canonicalized before the directory is opened or imported.
        return ProjectUtil.openOrImport(Paths.get(FileUtil.toCanonicalPath(path)));
    }

    @Override
    public @Nullable com.intellij.openapi.module.Module commitModule(@NotNull Project project, @Nullable ModifiableModuleModel model) {
        StaticLog.debug("苍穹模板工程向导-commitModule: ");
        if(wizardStep.isNewSubProject()) {//新增gradle子工程
            StaticLog.debug("已创建Gradle子模块工程---正在刷新");
            // Unlike CosmicGradleModuleBuilder, this builder refreshes nothing when a new
            // top-level project is created.
            RefreshQueue.getInstance().refresh(true, true, null, ModalityState.current(),
                    ManagingFS.getInstance().getLocalRoots());
        }
        return null;

    }

    @Override
    public ModuleWizardStep modifyProjectTypeStep(@NotNull SettingsStep settingsStep) {
        // Null adds no extra page to the project type step.
        return null;
    }
}
