/*
 * Supplies documentation URLs for SDK classes, methods and fields. isSdkTipEnabled decides once
 * per project whether tips apply and caches the answer. getUrlFor then filters the element by
 * location, SDK class, visibility and annotations. It hands the element to SdkDocApi to build the
 * URL and records each tip through RuntimeStat.
 */
package kd.cosmic.coding.assistant.documentation;

import com.intellij.lang.java.JavaDocumentationProvider;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.impl.source.PsiJavaFileImpl;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import kd.cosmic.coding.assistant.documentation.sdkdoc.SdkDocApi;
import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.global.EnvConfig;
import kd.cosmic.coding.assistant.setting.AppSettingsState;
import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.util.PsiUtil;
import kd.cosmic.coding.assistant.util.sdk.AnnotationUtil;

public class SdkApiDocumentationProvider extends JavaDocumentationProvider {

    /**
     * Weak keys let closed projects drop out of the cache, and the synchronized wrapper allows
     * access from several threads.
     */
    private static Map<Project, Boolean> enabledCache = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Empties the cache, so each project's next isSdkTipEnabled call re-reads the setting and the
     * project check.
     */
    public static void clearSdkTipEnabled() {
        enabledCache.clear();
    }

    /**
     * Enabled when the tip setting is on and either the EnvConfig desktop flag is set or the
     * CosmicUtil project check passes. The answer is stored on the first call, so setting changes
     * only apply after clearSdkTipEnabled.
     */
    public static boolean isSdkTipEnabled(Project project) {
        Boolean b = enabledCache.get(project);
        if (b == null) {
            b = AppSettingsState.getInstance().tipSdkApi &&
                    (EnvConfig.kingdeeDevDesktop || CosmicUtil.isCosmicProject(project));
            enabledCache.put(project, b);
        }
        return b;
    }

    // 提供 ctrl+q 鼠标悬浮，敲定键盘网址
    @Override
    public List<String> getUrlFor(PsiElement element, PsiElement originalElement) {
        if (!isSdkTipEnabled(element.getProject())) {
            return null;
        }
        // Walks up the PSI tree: an element inside a Java source file gets no URL. Reaching a
        // directory first, or running out of parents, lets the element through.
        for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof PsiJavaFileImpl) {
                // 源代码内不响应
                return null;
            } else if (parent instanceof PsiDirectory) {
                // 编译后的 jar 包中的源代码可以响应
                break;
            }
        }
        if (element instanceof PsiClass) {
            PsiClass cls = (PsiClass) element;
            // The class link points at the class page on the local documentation server.
            if (AnnotationUtil.isKingdeeSdkClass(cls)) {
                String clsName = cls.getQualifiedName();
                RuntimeStat.onTipSdkApi("class:" + clsName);
                return Collections.singletonList(SdkDocApi.getClassURL(clsName));
            }
            return null;
        } else if (element instanceof PsiMember) {
            PsiMember member = (PsiMember) element;
            PsiClass cls = PsiUtil.getCallerClass(member);
            if (!AnnotationUtil.isKingdeeSdkClass(cls)) {
                return null;
            }
            PsiModifierList modifierList = member.getModifierList();
            // Unlike completion, protected members get no URL here; only public members of SDK
            // classes do.
            if (!modifierList.hasModifierProperty(PsiModifier.PUBLIC)) {
                return null;
            }
            // @UnRecommended 是进行过滤
            boolean publish = true;
            for (PsiAnnotation an : member.getAnnotations()) {
                String name = an.getQualifiedName();
                if (AnnotationUtil.isUnRecommendedAnnotation(name)) {
                    publish = false;
                    break;
                }
            }
            // Members that are neither methods nor fields, and unrecommended ones, fall through to
            // null.
            if (publish) {
                if (member instanceof PsiMethod) {
                    RuntimeStat.onTipSdkApi("method:" + member.getName());
                    return SdkDocApi.getMethodURL((PsiMethod) member);
                }
                if (member instanceof PsiField) {
                    RuntimeStat.onTipSdkApi("field:" + member.getName());
                    return SdkDocApi.getFieldURL((PsiField) member);
                }
            }
            return null;
        }
        return null;
    }
}
