/* Stand-in for the IntelliJ platform's CommitStepException. */
package com.intellij.ide.wizard;

public class CommitStepException extends Exception {
    public CommitStepException(String message) {
        super(message);
    }
}
