/* Stand-in for the IntelliJ platform's CompletionResult. */
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class CompletionResult {
    private final LookupElement element;
    private final PrefixMatcher matcher;
    private final CompletionSorter sorter;

    private CompletionResult(LookupElement element, PrefixMatcher matcher, CompletionSorter sorter) {
        this.element = element;
        this.matcher = matcher;
        this.sorter = sorter;
    }

    /**
     * This stub always wraps, whereas IntelliJ's wrap returns null when the matcher rejects the
     * element.
     */
    public static CompletionResult wrap(LookupElement element, PrefixMatcher matcher, CompletionSorter sorter) {
        return new CompletionResult(element, matcher, sorter);
    }

    public LookupElement getLookupElement() {
        return element;
    }

    public PrefixMatcher getPrefixMatcher() {
        return matcher;
    }

    public CompletionSorter getSorter() {
        return sorter;
    }
}
