/* Stand-in for the IntelliJ platform's PluginManagerCore: the one plug-in is the one plugin.xml on the class path. */
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import standin.host.PluginXml;

public class PluginManagerCore {
    public static IdeaPluginDescriptor getPlugin(PluginId id) {
        if (!id.getIdString().equals(PluginXml.text("id"))) {
            return null;
        }
        return new IdeaPluginDescriptor(PluginXml.text("version"));
    }
}
