/*
 * Base IntelliJ Java inspection that flags code reaching into protected SDK classes in ways the
 * SDK does not expose. Its visitor checks three kinds of expression: object creation, field access
 * and method calls. For each, it resolves the target class, asks AnnotationUtil whether that class
 * is a protected SDK class, exempts callers allowed by allowCall, and then registers a problem
 * through one of the mark methods. Subclasses decide, per project, whether the check runs at all
 * and at what severity problems are shown.
 */
package kd.cosmic.coding.assistant.inspection;

import com.intellij.codeInspection.AbstractBaseJavaLocalInspectionTool;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiNewExpression;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.siyeh.ig.BaseInspectionVisitor;

import java.util.HashSet;
import java.util.Set;

import kd.cosmic.coding.assistant.util.PsiUtil;
import kd.cosmic.coding.assistant.util.sdk.AnnotationUtil;

import org.jetbrains.annotations.NotNull;

/**
 * 非SDK接口检测
 */
public abstract class AbstractNonSdkApiInspection extends AbstractBaseJavaLocalInspectionTool {

    @NotNull
    @Override
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        // Captured once per visitor so every visit asks the subclass's isEnabled about the same
        // project.
        final Project project = holder.getProject();
        return new BaseInspectionVisitor() {

            @Override
            public void visitNewExpression(PsiNewExpression expression) {
                if (!isEnabled(project)) {
                    return;
                }
                PsiType classType = expression.getType();
                // Only protected SDK classes are checked; a type that cannot be determined (null)
                // is skipped.
                if (classType == null || !AnnotationUtil.isProtectedSdkClass(classType.getCanonicalText())) {
                    return;
                }
                // A type that is not a PsiClassType, such as an array type, falls through without
                // a report.
                if (classType instanceof PsiClassType) {
                    PsiClass psiClass = ((PsiClassType) classType).resolve();
                    // resolve() may return null for an unresolved class; allowCall returns true
                    // for null, which keeps psiClass non-null in the call below.
                    if (allowCall(psiClass, getCaller(expression))) {
                        return;
                    }
                    markNoSdkClass(psiClass.getAnnotations(), expression, holder);
                }
            }

            @Override
            public void visitExpression(PsiExpression expression) {
                if (!isEnabled(project)) {
                    return;
                }
                PsiReference reference = expression.getReference();
                if (reference == null) {
                    return;
                }
                PsiElement element = reference.resolve();
                // Only references that resolve to a field through a reference expression are
                // handled here; other references, such as to locals or classes, are ignored.
                if (!(element instanceof PsiField) || !(reference instanceof PsiReferenceExpression)) {
                    return;
                }
                // The class to check comes from PsiUtil.getCallerClass, given the field and its
                // reference expression.
                PsiClass psiClass = PsiUtil.getCallerClass((PsiField) element, (PsiReferenceExpression) reference);
                if (psiClass == null || !AnnotationUtil.isProtectedSdkClass(psiClass.getQualifiedName())) {
                    return;
                }
                if (allowCall(psiClass, getCaller(expression))) {
                    return;
                }
                if (psiClass != null) {
                    if (AnnotationUtil.isProtectedSdkClass(psiClass.getQualifiedName())) {
                        markNoSdkField(psiClass, (PsiField) element, expression, holder);
                    }
                }
            }

            @Override
            public void visitMethodCallExpression(PsiMethodCallExpression expression) {
                if (!isEnabled(project)) {
                    return;
                }
                PsiMethod method = expression.resolveMethod();
                if (method == null) {
                    return;
                }
                // Here allowCall runs before the protected-SDK test, so a null class or an allowed
                // caller exits early either way.
                PsiClass psiClass = PsiUtil.getCallerClass(expression);
                if (allowCall(psiClass, getCaller(expression))) {
                    return;
                }
                if (psiClass != null && AnnotationUtil.isProtectedSdkClass(psiClass.getQualifiedName())) {
                    markNoSdkMethod(psiClass, method, expression, holder);
                }
            }

        };
    }

    /**
     * 是否允许调用该字段或方法
     *
     * @param methodClass 目标类
     * @param callerClass 调用类
     */
    private static boolean allowCall(PsiClass methodClass, PsiClass callerClass) {
        // A null on either side counts as allowed, as does access from within the target class
        // itself.
        if (methodClass == null || callerClass == null || methodClass == callerClass) {
            return true;
        }
        // Same-package access is allowed by comparing getPackageName results, so a.b.C used from
        // a.b.D passes; two classes in the default package both yield "" and also match.
        String callerClassName = callerClass.getQualifiedName();
        // 同一个包下的类可以调用默认权限的成员变量
        if (getPackageName(methodClass.getQualifiedName()).equals(getPackageName(callerClassName))) {
            return true;
        }
        // 调用者本身是受保护的SDK类时允许调用
        if (AnnotationUtil.isSdkClass(callerClass) && AnnotationUtil.isProtectedSdkClass(callerClassName)) {
            return true;
        }
        return false;
    }

    /**
     * 获取包名
     *
     * @param name 名称
     */
    private static String getPackageName(String name) {
        // Strips the last dotted segment: "a.b.C" gives "a.b", a nested "a.b.Outer.Inner" gives
        // "a.b.Outer", and a null name or one without a dot gives "".
        if (name == null) {
            return "";
        }
        int p = name.lastIndexOf('.');
        if (p != -1) {
            return name.substring(0, p);
        }
        return "";
    }

    /**
     * 是否启用
     */
    protected abstract boolean isEnabled(Project project);

    /**
     * 获取问题等级类型
     */
    protected abstract ProblemHighlightType getProblemHighlightType();

    /**
     * 标记字段
     */
    private void markNoSdkField(PsiClass psiClass, PsiField field, PsiExpression expression, ProblemsHolder holder) {
        // Reports only on the field's name token; when the reference is not a Java code reference
        // element, no problem is registered.
        PsiElement nameToken = null;
        PsiReference reference = expression.getReference();
        if (reference instanceof PsiJavaCodeReferenceElement) {
            nameToken = ((PsiJavaCodeReferenceElement) reference).getReferenceNameElement();
        }
        if (nameToken != null) {
            // Checks run in order and stop at the first that applies: non-SDK class, then
            // non-public field. Only a public field of an SDK class has its annotations examined,
            // and each deprecated or internal annotation adds its own report.
            if (!AnnotationUtil.isSdkClass(psiClass)) {
                holder.registerProblem(nameToken, "调用非SDK类的属性", getProblemHighlightType());
            } else if (!field.getModifierList().hasModifierProperty(PsiModifier.PUBLIC)) {
                holder.registerProblem(nameToken, "调用SDK类非public属性", getProblemHighlightType());
            } else {
                for (PsiAnnotation an : field.getAnnotations()) {
                    String name = an.getQualifiedName();
                    if (AnnotationUtil.isDeprecatedAnnotation(name)) {
                        holder.registerProblem(nameToken, "调用SDK类已作废的属性", getProblemHighlightType());
                    } else if (AnnotationUtil.isInternalAnnotation(name)) {
                        holder.registerProblem(nameToken, "调用SDK类未开放的属性", getProblemHighlightType());
                    }
                }
            }
        }
    }

    /**
     * 标记方法
     */
    private void markNoSdkMethod(PsiClass psiClass, PsiMethod method, PsiMethodCallExpression expression, ProblemsHolder holder) {
        // Mirrors markNoSdkField for calls, highlighting just the method name inside the call
        // expression.
        PsiElement nameToken = expression.getMethodExpression().getReferenceNameElement();
        if (nameToken != null) {
            if (!AnnotationUtil.isSdkClass(psiClass)) {
                holder.registerProblem(nameToken, "调用非SDK类的方法", getProblemHighlightType());
            } else if (!method.getModifierList().hasModifierProperty(PsiModifier.PUBLIC)) {
                holder.registerProblem(nameToken, "调用SDK类非public方法", getProblemHighlightType());
            } else {
                for (PsiAnnotation an : method.getAnnotations()) {
                    String name = an.getQualifiedName();
                    if (AnnotationUtil.isDeprecatedAnnotation(name)) {
                        holder.registerProblem(nameToken, "调用SDK类已作废的方法", getProblemHighlightType());
                    } else if (AnnotationUtil.isInternalAnnotation(name)) {
                        holder.registerProblem(nameToken, "调用SDK类未开放的方法", getProblemHighlightType());
                    }
                }
            }
        }
    }

    /**
     * 标记类
     */
    private void markNoSdkClass(PsiAnnotation[] annotations, PsiNewExpression expression, ProblemsHolder holder) {
        // A class with no annotations goes straight to the non-SDK report at the end.
        if (annotations.length > 0) {
            Set<String> anNames = new HashSet<>(annotations.length);
            boolean hasSdkAnnotation = false;
            boolean hasDeprecated = false;
            for (PsiAnnotation an : annotations) {
                String name = an.getQualifiedName();
                anNames.add(name);
                // The guards keep each flag true once any annotation sets it, so annotation order
                // does not matter.
                if (!hasSdkAnnotation) {
                    hasSdkAnnotation = AnnotationUtil.isRecommendedAnnotation(name);
                }
                if (!hasDeprecated) {
                    hasDeprecated = AnnotationUtil.isDeprecatedAnnotation(name);
                }
            }
            // A class with a recommended SDK annotation is reported only if it is also deprecated;
            // otherwise the creation is accepted.
            if (hasSdkAnnotation) {
                // 包含SDK注解
                if (hasDeprecated) {
                    holder.registerProblem(expression, "使用已作废的SDK类", getProblemHighlightType());
                }
                return;
            }
        }
        // 非SDK类
        holder.registerProblem(expression, "使用非SDK类", getProblemHighlightType());
    }

    /**
     * 获取调用者所在类
     *
     * @param expression 表达式
     */
    private static PsiClass getCaller(PsiElement expression) {
        // Climbs from the parent to the nearest enclosing class that is not anonymous, so code in
        // an anonymous class is attributed to the named class around it, while local and nested
        // classes count as callers themselves. Returns null if the walk reaches the top without
        // finding one.
        PsiElement parent = expression.getParent();
        do {
            if (parent instanceof PsiClass && !(parent instanceof PsiAnonymousClass)) {
                return (PsiClass) parent;
            }
            parent = parent.getParent();
        } while (parent != null);
        return null;
    }

}
