/* Stand-in for the IntelliJ platform's RunConfiguration. */
package com.intellij.execution.configurations;

public interface RunConfiguration extends RunProfile {
}
