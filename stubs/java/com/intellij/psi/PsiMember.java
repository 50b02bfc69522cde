/* Stand-in for the IntelliJ platform's PsiMember: a named member with modifiers and annotations. */
package com.intellij.psi;

public class PsiMember extends PsiElement {
    private final String name;
    private final PsiModifierList modifierList;
    private final PsiAnnotation[] annotations;

    public PsiMember(String name, PsiModifierList modifierList, PsiAnnotation... annotations) {
        super(name);
        this.name = name;
        this.modifierList = modifierList;
        this.annotations = annotations;
    }

    public String getName() {
        return name;
    }

    public PsiModifierList getModifierList() {
        return modifierList;
    }

    public PsiAnnotation[] getAnnotations() {
        return annotations;
    }

    /** The class this member is declared in: the nearest class among its parents. */
    public PsiClass getContainingClass() {
        for (PsiElement p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof PsiClass) {
                return (PsiClass) p;
            }
        }
        return null;
    }
}
