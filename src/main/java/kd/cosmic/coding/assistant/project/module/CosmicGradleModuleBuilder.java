/*
 * Supplies the new-project wizard entry for the Gradle project type. It contributes one custom
 * options step and hides the platform's project settings step. Depending on that step, it either
 * reuses the wizard's current project (new sub-project) or opens or imports the chosen directory
 * as a new project. commitModule creates no module itself; it only triggers a file system refresh
 * so that files written during the wizard become visible.
 */
package kd.cosmic.coding.assistant.project.module;

import cn.hutool.log.StaticLog;

import com.intellij.ide.impl.ProjectUtil;
import com.intellij.ide.projectWizard.ProjectSettingsStep;
import com.intellij.ide.util.projectWizard.JavaModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.newvfs.ManagingFS;
import com.intellij.openapi.vfs.newvfs.RefreshQueue;

import java.nio.file.Paths;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 苍穹Gradle工程的模块构建器：新建主工程时打开或导入工程目录，新建子工程时沿用当前工程。
 */
public class CosmicGradleModuleBuilder extends JavaModuleBuilder {

    /**
     * Set in getCustomOptionsStep; createProject and commitModule dereference it, so the wizard
     * must have requested the options step first.
     */
    private CosmicGradleModuleWizardStep wizardStep;

    @Override
    public CosmicGradleModuleType getModuleType() {
        return CosmicGradleModuleType.getInstance();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * One above the value CosmicKingcodeModuleBuilder returns (MAX_VALUE - 2), so the two entries
     * keep a fixed order next to each other.
     */
    @Override
    public int getWeight() {
        //此值表示该项目的权重，用于控制项目模板在创建项目界面中的排列顺序。
        return Integer.MAX_VALUE - 1;
    }

    @Nullable
    public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
        wizardStep = new CosmicGradleModuleWizardStep(context, false, true);
        return wizardStep;
    }

    @NotNull
    @Override
    public List<Class<? extends ModuleWizardStep>> getIgnoredSteps() {
        // 忽略ProjectSettingsStep
        return List.of(ProjectSettingsStep.class);
    }

    @Nullable
    @Override
    public Project createProject(String name, String path) {
        StaticLog.debug("苍穹模板工程向导-createProject: "+name+", path: "+path);
        if(wizardStep.isNewSubProject()){//新增gradle子工程
            return wizardStep.getContext().getProject();
        }
        StaticLog.debug("新创建Gradle主工程---");
        // The path is made canonical first, and whatever openOrImport returns, null included, is
        // handed back to the wizard.
        return ProjectUtil.openOrImport(Paths.get(FileUtil.toCanonicalPath(path)));
    }

    @Nullable
    @Override
    public com.intellij.openapi.module.Module commitModule(@NotNull Project project, @Nullable ModifiableModuleModel model) {
        StaticLog.debug("苍穹模板工程向导-commitModule: ");
        if(wizardStep.isNewSubProject()){//新增gradle子工程
            StaticLog.debug("已创建Gradle子模块工程---正在刷新");
            // Asynchronous, recursive refresh of every local root; both branches do the same work,
            // and the sub-project branch only adds a log line.
            RefreshQueue.getInstance().refresh(true, true, null, ModalityState.current(),
                    ManagingFS.getInstance().getLocalRoots());
        } else{
            RefreshQueue.getInstance().refresh(true, true, null, ModalityState.current(),
                    ManagingFS.getInstance().getLocalRoots());
        }
        // Returning null means the builder commits no module of its own.
        return null;
    }
}
