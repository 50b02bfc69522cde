/*
 * Wraps Java code completion so that members of classes with a recommended SDK annotation stand
 * out in the popup. fillCompletionVariants first collects every result from the remaining
 * contributors. If none of them belongs to such a class, it passes them on unchanged. Otherwise
 * markSdkCls walks each owning class, its superclasses and its interfaces into a per-call map of
 * SDK flags. isSdkApi reads that map and, with the member's modifiers and annotations, decides how
 * each result is rendered.
 */
package kd.cosmic.coding.assistant.completions;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.JavaMethodCallElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.VariableLookupItem;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.ui.JBColor;
import com.kingdee.kddt.common.Icons;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.cosmic.coding.assistant.setting.AppSettingsState;
import kd.cosmic.coding.assistant.util.PsiUtil;
import kd.cosmic.coding.assistant.util.sdk.AnnotationUtil;

import org.jetbrains.annotations.NotNull;

public class SdkCompletionContributor extends CompletionContributor {

    /**
     * Darker orange on a light theme and plain orange on a dark one; it is chosen once when the
     * contributor is created, so a later theme switch does not change it.
     */
    private final Color highlightColor = JBColor.isBright() ? JBColor.ORANGE.darker() : JBColor.ORANGE;

    @Override
    public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
        // With the SDK tip setting off, the method returns without touching result, so the other
        // contributors fill the popup as usual.
        if (!AppSettingsState.getInstance().tipSdkApi) {
            return;
        }
        LinkedHashSet<CompletionResult> elements = new LinkedHashSet<>();
        // Runs every later contributor now and holds back its results so they can be rewrapped;
        // the linked set keeps their order for passing on.
        result.runRemainingContributors(parameters, completion -> elements.add(completion), true);

        // No member belongs to a class with a recommended annotation, so the collected results go
        // on as they came.
        if (!withSdkApi(elements)) {
            for (CompletionResult r : elements) {
                result.passResult(r);
            }
            return;
        }

        // Maps a class to whether it counts as SDK, either by its own recommended annotation or as
        // a supertype of one; the first pass fills it and the second pass reads it.
        Map<PsiClass, Boolean> sdkClsMap = new HashMap<>();
        Map<CompletionResult, LookupElement> unwrapMap = new HashMap<>(elements.size());
        for (CompletionResult r : elements) {
            // 去除 lookup element 的装饰
            LookupElement e = r.getLookupElement();
            // The empty body is intended: the loop header peels off every decorator to reach the
            // element that holds the kind and PSI target.
            for (; e instanceof LookupElementDecorator; e = ((LookupElementDecorator) e).getDelegate()) {
            }
            unwrapMap.put(r, e);
            // Only method calls and variables that target a class member count, and every owning
            // class is marked before any result is decided, so inherited flags are in place.
            if ((e instanceof JavaMethodCallElement || e instanceof VariableLookupItem) && e.getPsiElement() instanceof PsiMember) {
                markSdkCls(sdkClsMap, PsiUtil.getCallerClass((PsiMember) e.getPsiElement()), false);
            }
        }

        for (CompletionResult r : elements) {
            LookupElement e = unwrapMap.get(r);
            // A holder so the flag can be read inside the anonymous decorator below.
            AtomicBoolean unRecommended = new AtomicBoolean();
            if ((e instanceof JavaMethodCallElement || e instanceof VariableLookupItem) && e.getPsiElement() instanceof PsiMember) {
                PsiMember psi = (PsiMember) e.getPsiElement();
                boolean published = isSdkApi(psi, sdkClsMap);
                // A member is highlighted only when both the inherited flag check and the
                // protected-class check agree.
                boolean protectedSdkClass = AnnotationUtil.isProtectedSdkClass(PsiUtil.getCallerClass(psi).getQualifiedName());
                unRecommended.set(isUnRecommended(psi.getAnnotations()));
                // Decorates the original, still decorated element, so earlier rendering is kept
                // and only colour, strikeout and icon are layered on top.
                LookupElementDecorator decorated = new LookupElementDecorator(r.getLookupElement()) {
                    @Override
                    public void renderElement(LookupElementPresentation presentation) {
                        super.renderElement(presentation);
                        if (unRecommended.get()) {
                            // Strikeout appears only if either non-SDK mark setting is on, while
                            // greying applies regardless.
                            if (AppSettingsState.getInstance().nonSdkApiMarkWarn || AppSettingsState.getInstance().nonSdkApiMarkError) {
                                presentation.setStrikeout(true);
                            }
                            presentation.setItemTextBold(false);
                            presentation.setItemTextForeground(Color.GRAY);
                        } else {
                            if (published && protectedSdkClass) {
                                presentation.setTypeIconRightAligned(true);
                                presentation.setItemTextForeground(highlightColor);
                                presentation.setTypeText(presentation.getTypeText(), Icons.KINGDEE);
                            }
                        }
                    }
                };
                // Adds sdk and Sdk to the lookup strings of highlighted items, so typing that word
                // matches them.
                if (published && protectedSdkClass && !unRecommended.get()) {
                    // 添加额外的自动完成搜索自动
                    Set<String> set = r.getLookupElement().getAllLookupStrings();
                    set.add("sdk");
                    set.add("Sdk");
                }
                // The wrapped result keeps the original prefix matcher and sorter, so filtering
                // and ordering stay as they were.
                r = CompletionResult.wrap(decorated, r.getPrefixMatcher(), r.getSorter());
            }
            result.passResult(r);
        }
        // Added only on the path where some member of an SDK class was found.
        result.addLookupAdvertisement("Highlight: SDK API");
    }

    /**
     * Uses the same unwrap and member check as fillCompletionVariants but looks only at the owning
     * class's own annotations and stops at the first recommended one, so it is a quick test before
     * the class map is built.
     */
    private boolean withSdkApi(LinkedHashSet<CompletionResult> elements) {
        for (CompletionResult r : elements) {
            // 去除 lookup element 的装饰
            LookupElement e = r.getLookupElement();
            for (; e instanceof LookupElementDecorator; e = ((LookupElementDecorator) e).getDelegate()) {
            }

            if ((e instanceof JavaMethodCallElement || e instanceof VariableLookupItem) && e.getPsiElement() instanceof PsiMember) {
                for (PsiAnnotation annotation : PsiUtil.getCallerClass((PsiMember) e.getPsiElement()).getAnnotations()) {
                    if (AnnotationUtil.isRecommendedAnnotation(annotation.getQualifiedName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private void markSdkCls(Map<PsiClass, Boolean> sdkClsMap, PsiClass cls, boolean setSDKByInherit) {
        // 获取明确是 sdk 打印的类
        Boolean b = sdkClsMap.get(cls);
        if (b != null) {
            if (!setSDKByInherit || b) {
                return;
            }
        }

        boolean withSDK;
        if (!setSDKByInherit) {
            withSDK = false;
            for (PsiAnnotation annotation : cls.getAnnotations()) {
                if (AnnotationUtil.isRecommendedAnnotation(annotation.getQualifiedName())) {
                    withSDK = true;
                    break;
                }
            }
        } else {
            withSDK = true;
        }

        sdkClsMap.put(cls, withSDK);
        // 递归入父类、接口
        PsiClass superCls = cls.getSuperClass();
        if (superCls != null) {
            markSdkCls(sdkClsMap, superCls, withSDK);
        }
        for (PsiClass item : cls.getInterfaces()) {
            markSdkCls(sdkClsMap, item, withSDK);
        }
    }

    /**
     * True when the owning class is flagged in the map and the member is public or protected;
     * private and package-private members of SDK classes are not treated as SDK API.
     */
    private boolean isSdkApi(PsiMember member, Map<PsiClass, Boolean> sdkClsMap) {
        if (sdkClsMap.get(PsiUtil.getCallerClass(member))) {
            PsiModifierList modifierList = member.getModifierList();
            if (!modifierList.hasModifierProperty(PsiModifier.PUBLIC) && !modifierList.hasModifierProperty(PsiModifier.PROTECTED)) {
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * True as soon as any qualified name is an unrecommended annotation; an empty array gives
     * false.
     */
    private boolean isUnRecommended(PsiAnnotation[] annotations) {
        for (PsiAnnotation annotation : annotations) {
            String name = annotation.getQualifiedName();
            if (AnnotationUtil.isUnRecommendedAnnotation(name)) {
                return true;
            }
        }
        return false;
    }
}
