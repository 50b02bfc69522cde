/* Stand-in for the IntelliJ platform's CompletionSorter. */
package com.intellij.codeInsight.completion;

public class CompletionSorter {
}
