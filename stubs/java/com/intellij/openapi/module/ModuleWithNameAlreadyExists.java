/* Stand-in for the IntelliJ platform's ModuleWithNameAlreadyExists. */
package com.intellij.openapi.module;

public class ModuleWithNameAlreadyExists extends Exception {
    public ModuleWithNameAlreadyExists(String message) {
        super(message);
    }
}
