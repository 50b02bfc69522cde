/* Stand-in for the IntelliJ platform's NlsContexts. */
package com.intellij.openapi.util;

public final class NlsContexts {
    public @interface DetailedDescription {
    }
}
