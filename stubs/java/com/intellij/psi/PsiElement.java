/*
 * Stand-in for the IntelliJ platform's PsiElement: plain PSI that a caller builds by hand (the
 * host example builds a small model of classes, members and expressions this way).
 */
package com.intellij.psi;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class PsiElement {
    private PsiElement parent;
    private Project project;
    private String text;
    private final List<PsiElement> children = new ArrayList<>();

    public PsiElement() {
    }

    public PsiElement(String text) {
        this.text = text;
    }

    public PsiElement getParent() {
        return parent;
    }

    public void setParent(PsiElement parent) {
        this.parent = parent;
    }

    /** Adds a child: its parent becomes this element. */
    public <T extends PsiElement> T add(T child) {
        child.setParent(this);
        children.add(child);
        return child;
    }

    public PsiElement[] getChildren() {
        return children.toArray(new PsiElement[0]);
    }

    public Project getProject() {
        return project != null || parent == null ? project : parent.getProject();
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public String getText() {
        return text;
    }

    public PsiReference getReference() {
        return null;
    }

    public void accept(PsiElementVisitor visitor) {
        visitor.visitElement(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + (text == null ? "" : ":" + text);
    }
}
