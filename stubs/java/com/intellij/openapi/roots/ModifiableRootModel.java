/* Stand-in for the IntelliJ platform's ModifiableRootModel. */
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

/**
 * A class here; the platform's ModifiableRootModel is an interface.
 */
public class ModifiableRootModel {
    private final Module module;

    public ModifiableRootModel(Module module) {
        this.module = module;
    }

    public Module getModule() {
        return module;
    }
}
