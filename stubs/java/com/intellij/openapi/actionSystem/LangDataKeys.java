/* Stand-in for the IntelliJ platform's LangDataKeys: the project view a New action was started from. */
package com.intellij.openapi.actionSystem;

import com.intellij.ide.IdeView;

public class LangDataKeys {
    public static final DataKey<IdeView> IDE_VIEW = DataKey.create("IDEView");
}
