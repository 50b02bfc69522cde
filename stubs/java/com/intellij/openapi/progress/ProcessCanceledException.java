/* Stand-in for the IntelliJ platform's ProcessCanceledException. */
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
}
