/* Stand-in for the IntelliJ platform's ModulesProvider. */
package com.intellij.openapi.roots.ui.configuration;

public interface ModulesProvider {
}
