/* Stand-in for the IntelliJ platform's IdeaPluginDescriptor. */
package com.intellij.ide.plugins;

public class IdeaPluginDescriptor {
    private final String version;

    IdeaPluginDescriptor(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
