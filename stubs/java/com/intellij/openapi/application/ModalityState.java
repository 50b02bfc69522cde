/* Stand-in for the IntelliJ platform's ModalityState. */
package com.intellij.openapi.application;

public class ModalityState {
    private static final ModalityState current = new ModalityState();

    public static ModalityState current() {
        return current;
    }
}
