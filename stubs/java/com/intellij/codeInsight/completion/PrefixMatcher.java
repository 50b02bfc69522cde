/* Stand-in for the IntelliJ platform's PrefixMatcher: the typed prefix. */
package com.intellij.codeInsight.completion;

public class PrefixMatcher {
    private final String prefix;

    public PrefixMatcher(String prefix) {
        this.prefix = prefix;
    }
}
