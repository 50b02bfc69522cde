/* Stand-in for the IntelliJ platform's PsiClass. */
package com.intellij.psi;

public class PsiClass extends PsiMember {
    private final String qualifiedName;
    private PsiClass superClass;
    private PsiClass[] interfaces = new PsiClass[0];

    public PsiClass(String qualifiedName, PsiModifierList modifierList, PsiAnnotation... annotations) {
        super(qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1), modifierList, annotations);
        this.qualifiedName = qualifiedName;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    /**
     * Null unless setSupers gave one; the platform resolves java.lang.Object for a class with no
     * extends.
     */
    public PsiClass getSuperClass() {
        return superClass;
    }

    public PsiClass[] getInterfaces() {
        return interfaces;
    }

    public void setSupers(PsiClass superClass, PsiClass... interfaces) {
        this.superClass = superClass;
        this.interfaces = interfaces;
    }
}
