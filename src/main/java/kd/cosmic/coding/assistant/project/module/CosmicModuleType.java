/*
 * Defines a Java-based module type with a fixed display name, description and icon, whose builder
 * is CosmicModuleBuilder. It adds nothing to the project-type page and judges a module's SDK by
 * the standard Java SDK check.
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

public class CosmicModuleType extends JavaModuleType {
    private static final String ID = "newWizard_KINGDEE_COSMIC_MODULE_TYPE";

    public CosmicModuleType() {
        super(ID);
    }

    public static CosmicModuleType getInstance() {
        // Looks up the instance registered with the module type manager under ID instead of
        // creating one, so callers share the registered type; the cast assumes that ID maps to
        // this class.
        return (CosmicModuleType) ModuleTypeManager.getInstance().findByID(ID);
    }

    @Override
    @NotNull
    public CosmicModuleBuilder createModuleBuilder() {
        return new CosmicModuleBuilder();
    }

    public @Nullable ModuleWizardStep modifyProjectTypeStep(@NotNull SettingsStep settingsStep, @NotNull ModuleBuilder moduleBuilder) {
        // Returning null means no extra controls are added to the project-type page.
        return null;
    }

    @Override
    @NotNull
    public String getName() {
        return "金蝶云·苍穹(旧)";
    }

    @Override
    @NotNull
    public String getDescription() {
        return "金蝶云·苍穹开发工程(旧)";
    }

    @Override
    public @NotNull Icon getNodeIcon(@Deprecated boolean isOpened) {
        return Icons.KINGDEE;
    }

    @Override
    public boolean isValidSdk(@NotNull com.intellij.openapi.module.Module module, @Nullable Sdk projectSdk) {
        // Validity follows the module's own Java SDK check; the projectSdk argument is not used.
        return JavaModuleType.isValidJavaSdk(module);
    }

}
