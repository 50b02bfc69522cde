/*
 * Finds the class a PSI member access is called on. This is the resolved class of the qualifier's
 * type when the qualifier has a class type, otherwise the class that declares the member.
 */
package kd.cosmic.coding.assistant.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiReferenceExpression;

/**
 * PSI工具类
 */
public class PsiUtil {

    /**
     * 成员所在的类
     */
    public static PsiClass getCallerClass(PsiMember member) {
        return member.getContainingClass();
    }

    /**
     * 字段引用的调用类: 有限定表达式时取其类型的类, 否则取字段所在的类
     */
    public static PsiClass getCallerClass(PsiField field, PsiReferenceExpression reference) {
        PsiClass cls = getQualifierClass(reference);
        return cls != null ? cls : field.getContainingClass();
    }

    /**
     * 方法调用的调用类: 有限定表达式时取其类型的类, 否则取方法所在的类
     */
    public static PsiClass getCallerClass(PsiMethodCallExpression expression) {
        PsiClass cls = getQualifierClass(expression.getMethodExpression());
        if (cls != null) {
            return cls;
        }
        // The fallback resolves the call, which can fail, so this overload may return null.
        PsiMethod method = expression.resolveMethod();
        return method == null ? null : method.getContainingClass();
    }

    private static PsiClass getQualifierClass(PsiReferenceExpression reference) {
        PsiExpression qualifier = reference.getQualifierExpression();
        // Only class types resolve. A missing qualifier, or a primitive or array type, gives null,
        // and resolve itself may also return null.
        if (qualifier != null && qualifier.getType() instanceof PsiClassType) {
            return ((PsiClassType) qualifier.getType()).resolve();
        }
        return null;
    }
}
