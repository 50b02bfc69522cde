/* Stand-in for the IntelliJ platform's JavaModuleType. */
package com.intellij.openapi.module;

import com.intellij.ide.util.projectWizard.JavaModuleBuilder;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.roots.ModuleRootManager;

public abstract class JavaModuleType extends ModuleType<JavaModuleBuilder> {
    protected JavaModuleType(String id) {
        super(id);
    }

    public static boolean isValidJavaSdk(Module module) {
        var sdk = ModuleRootManager.getInstance(module).getSdk();
        return sdk != null && sdk.getSdkType() instanceof JavaSdk;
    }
}
