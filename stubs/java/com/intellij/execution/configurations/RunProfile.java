/* Stand-in for the IntelliJ platform's RunProfile: what a run starts. */
package com.intellij.execution.configurations;

public interface RunProfile {
    String getName();
}
