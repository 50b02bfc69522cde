/* Stand-in for the IntelliJ platform's ConfigurationException. */
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
