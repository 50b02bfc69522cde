/* Stand-in for the IntelliJ platform's NonBlockingReadActionImpl: the host runs no async read actions. */
package com.intellij.openapi.application.impl;

public class NonBlockingReadActionImpl {
    public static void waitForAsyncTaskCompletion() {
    }
}
