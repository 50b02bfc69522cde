/* Stand-in for the IntelliJ platform's JavaModuleBuilder: a Java module with its source folders. */
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class JavaModuleBuilder extends ModuleBuilder {
    private final List<Pair<String, String>> sourcePaths = new ArrayList<>();

    public void addSourcePath(Pair<String, String> sourcePathInfo) {
        sourcePaths.add(sourcePathInfo);
    }

    /**
     * Ignores rootModel and only makes the folders on disk; the platform builder also registers
     * the content entry and source roots in the model.
     */
    @Override
    public void setupRootModel(ModifiableRootModel rootModel) throws ConfigurationException {
        new File(getContentEntryPath()).mkdirs();
        for (Pair<String, String> p : sourcePaths) {
            new File(p.first).mkdirs();
        }
    }
}
