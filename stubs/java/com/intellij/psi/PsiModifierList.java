/* Stand-in for the IntelliJ platform's PsiModifierList. */
package com.intellij.psi;

import java.util.Set;

public class PsiModifierList extends PsiElement {
    private final Set<String> modifiers;

    public PsiModifierList(String... modifiers) {
        super(String.join(" ", modifiers));
        this.modifiers = Set.of(modifiers);
    }

    /**
     * Ignores implicit modifiers, which IntelliJ counts.
     */
    public boolean hasModifierProperty(String name) {
        return modifiers.contains(name);
    }
}
