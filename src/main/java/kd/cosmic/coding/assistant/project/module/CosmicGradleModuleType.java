/*
 * Declares a Java-based module type under a fixed ID that supplies the wizard's name, description
 * and icon and produces CosmicGradleModuleBuilder as its builder.
 */
package kd.cosmic.coding.assistant.project.module;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.module.JavaModuleType;
import com.intellij.openapi.module.ModuleTypeManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.kingdee.kddt.common.Icons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmicGradleModuleType extends JavaModuleType {

    /**
     * Passed to the superclass and used by getInstance for the lookup, so both always refer to the
     * same registered type.
     */
    private static final String MODULE_TYPE_ID = "KINGDEE_COSMIC_GRADLE_MODULE";

    //项目向导中的 创建项目名称
    private static final String NAME = "金蝶云·苍穹Gradle工程";
    private static final String DESCRIPTION = "用于创建金蝶云·苍穹Gradle工程的调试与插件模板项目";

    public CosmicGradleModuleType() {
        super(MODULE_TYPE_ID);
    }

    /**
     * Gets module type instance
     */
    public static CosmicGradleModuleType getInstance() {
        // Looks up the type registered under MODULE_TYPE_ID and casts it; if that ID maps to some
        // other module type class, the cast throws.
        return (CosmicGradleModuleType) ModuleTypeManager.getInstance().findByID(MODULE_TYPE_ID);
    }

    @NotNull
    @Override
    public String getName() {
        return NAME;
    }

    @NotNull
    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @NotNull
    @Override
    public Icon getNodeIcon(boolean isOpened) {
        return Icons.KINGDEE;
    }

    @Override
    @NotNull
    public CosmicGradleModuleBuilder createModuleBuilder() {
        return new CosmicGradleModuleBuilder();
    }

    @Override
    public boolean isValidSdk(@NotNull com.intellij.openapi.module.Module module, Sdk projectSdk) {
        // Rejects every SDK, whatever the module.
        return false;
    }

    @Nullable
    @Override
    public ModuleWizardStep modifyProjectTypeStep(@NotNull SettingsStep settingsStep, @NotNull ModuleBuilder moduleBuilder) {
        // Null adds no extra settings step to the project type page.
        return null;
    }
}
