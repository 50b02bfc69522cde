/* Stand-in for the IntelliJ platform's Disposable. */
package com.intellij.openapi;

public interface Disposable {
    void dispose();
}
