/*
 * Stand-in for the IntelliJ platform's CompletionResultSet: the host's own lookup elements are what
 * the remaining contributors give; what is passed on, and the advertisements, are kept.
 */
package com.intellij.codeInsight.completion;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class CompletionResultSet {
    private final List<CompletionResult> remaining;
    private final List<CompletionResult> passed = new ArrayList<>();
    private final List<String> advertisements = new ArrayList<>();

    public CompletionResultSet(List<CompletionResult> remaining) {
        this.remaining = remaining;
    }

    public void runRemainingContributors(CompletionParameters parameters, Consumer<? super CompletionResult> consumer, boolean stop) {
        for (CompletionResult r : remaining) {
            consumer.accept(r);
        }
    }

    public void passResult(CompletionResult result) {
        passed.add(result);
    }

    public void addLookupAdvertisement(String text) {
        advertisements.add(text);
    }

    public List<CompletionResult> getPassed() {
        return passed;
    }

    public List<String> getAdvertisements() {
        return advertisements;
    }
}
