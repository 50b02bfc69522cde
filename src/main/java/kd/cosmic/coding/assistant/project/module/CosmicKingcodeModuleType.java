/*
 * Declares a module type whose name, description and icon come from fixed constants, and whose
 * builder is a new CosmicKingcodeModuleBuilder on each request. It adds no extra settings UI,
 * rejects every SDK, and takes its wizard steps unchanged from the base type.
 */
package kd.cosmic.coding.assistant.project.module;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.kingdee.kddt.common.Icons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmicKingcodeModuleType extends ModuleType<CosmicKingcodeModuleBuilder> {
    public static final String MODULE_TYPE_ID = "KINGDEE_COSMIC_KINGCODE_MODULE";
    public static final String NAME = "协同开发项目工程";
    public static final String DESCRIPTION = "用于从Kingcode或者其他git仓库创建金蝶云苍穹Gradle工程项目";

    /**
     * Shared instance returned by getInstance; the public constructor still lets other code create
     * separate instances.
     */
    private static final CosmicKingcodeModuleType INSTANCE = new CosmicKingcodeModuleType();

    public CosmicKingcodeModuleType() {
        super(MODULE_TYPE_ID);
    }

    public static CosmicKingcodeModuleType getInstance() {
        return INSTANCE;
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
    public Icon getNodeIcon(boolean b) {
        return Icons.KINGDEE;
    }

    @NotNull
    @Override
    public CosmicKingcodeModuleBuilder createModuleBuilder() {
        return new CosmicKingcodeModuleBuilder();
    }

    @Override
    public boolean isValidSdk(@NotNull com.intellij.openapi.module.Module module, Sdk projectSdk) {
        return false;
    }

    @Nullable
    @Override
    public ModuleWizardStep modifyProjectTypeStep(@NotNull SettingsStep settingsStep, @NotNull ModuleBuilder moduleBuilder) {
        // Returning null adds no step to the project-type page; modifySettingsStep below does the
        // same for the settings page.
        return null;
    }

    @Nullable
    @Override
    public ModuleWizardStep modifySettingsStep(@NotNull SettingsStep settingsStep, @NotNull ModuleBuilder moduleBuilder) {
        return null;
    }

    @Override
    public ModuleWizardStep @NotNull [] createWizardSteps(@NotNull WizardContext wizardContext, @NotNull CosmicKingcodeModuleBuilder moduleBuilder, @NotNull ModulesProvider modulesProvider) {
        return super.createWizardSteps(wizardContext, moduleBuilder, modulesProvider);
    }
}
