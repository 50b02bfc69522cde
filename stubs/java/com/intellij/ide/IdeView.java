/* Stand-in for the IntelliJ platform's IdeView: the project view and the folder selected in it. */
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;

public interface IdeView {
    PsiDirectory getOrChooseDirectory();
}
