/* Stand-in for the IntelliJ platform's ProblemHighlightType. */
package com.intellij.codeInspection;

public enum ProblemHighlightType {
    GENERIC_ERROR_OR_WARNING, LIKE_DEPRECATED, GENERIC_ERROR, WARNING, ERROR
}
