/* Stand-in for the IntelliJ platform's PersistentStateComponent. */
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
