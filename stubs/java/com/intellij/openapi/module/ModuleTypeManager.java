/* Stand-in for the IntelliJ platform's ModuleTypeManager: the module types plugin.xml registers, by id. */
package com.intellij.openapi.module;

import org.w3c.dom.Element;

import standin.host.PluginXml;

public class ModuleTypeManager {
    private static final ModuleTypeManager instance = new ModuleTypeManager();

    public static ModuleTypeManager getInstance() {
        return instance;
    }

    public ModuleType<?> findByID(String id) {
        for (Element e : PluginXml.extensions("moduleType")) {
            if (id.equals(e.getAttribute("id"))) {
                return PluginXml.instance(e.getAttribute("implementationClass"));
            }
        }
        return null;
    }
}
