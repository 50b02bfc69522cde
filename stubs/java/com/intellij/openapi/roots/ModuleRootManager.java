/* Stand-in for the IntelliJ platform's ModuleRootManager: the module's JDK and its libraries. */
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;

public class ModuleRootManager {
    private final Module module;

    private ModuleRootManager(Module module) {
        this.module = module;
    }

    public static ModuleRootManager getInstance(Module module) {
        return new ModuleRootManager(module);
    }

    /**
     * Always the running JDK; IntelliJ gives the module's SDK, maybe null.
     */
    public Sdk getSdk() {
        return ProjectJdkTable.getInstance().runningJdk();
    }

    public OrderEnumerator orderEntries() {
        return new OrderEnumerator(module);
    }
}
