/*
 * Classifies SDK annotations and classes by name. Annotation qualified names are looked up in two
 * fixed sets that the static block fills once. The recommended names mark a class as SDK through
 * isSdkClass, and the unrecommended names cover the internal and deprecated markers. Separately, a
 * mutable set of package prefixes decides through isProtectedSdkClass whether a class name is
 * protected. That set is seeded from the comma-separated default, can be replaced by
 * updateSdkPackagePrefixes, and is static state shared by every caller.
 */
package kd.cosmic.coding.assistant.util.sdk;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.sdk.annotation.SdkBeta;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkModule;
import kd.sdk.annotation.SdkPackage;
import kd.sdk.annotation.SdkPlugin;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.annotation.SdkSPI;
import kd.sdk.annotation.SdkService;

/**
 * 注解工具类
 */
public class AnnotationUtil {

    public static final String KINGDEE_SDK_PACKAGE_PREFIX = "kd.";
    public static final String DEFAULT_PROTECTED_SDK_PACKAGE_PREFIXES = KINGDEE_SDK_PACKAGE_PREFIX;


    /**
     * Splits on commas, so the default uses the same format that updateSdkPackagePrefixes accepts;
     * with the current default the set holds just "kd.".
     */
    private static final Set<String> protectedSdkPackagePrefixesSet = new HashSet<>(
            Arrays.asList(DEFAULT_PROTECTED_SDK_PACKAGE_PREFIXES.split(",")));

    private static final String annotation_sdk_internal = SdkInternal.class.getName();
    private static final String annotation_sdk_deprecated = SdkDeprecated.class.getName();
    private static final String annotation_deprecated = Deprecated.class.getName();

    private static final String annotation_sdk_public = SdkPublic.class.getName();
    private static final String annotation_sdk_beta = SdkBeta.class.getName();
    private static final String annotation_sdk_module = SdkModule.class.getName();
    private static final String annotation_sdk_package = SdkPackage.class.getName();
    private static final String annotation_sdk_plugin = SdkPlugin.class.getName();
    private static final String annotation_sdk_service = SdkService.class.getName();
    private static final String annotation_sdk_spi = SdkSPI.class.getName();


    //不推荐的注解
    private static final Set<String> unrecommendedAnnotation = new HashSet<>();
    //推荐的注解
    private static final Set<String> recommendedAnnotation = new HashSet<>();

    static {
        // java.lang.Deprecated counts as well as SdkDeprecated, so plain JDK deprecation is
        // flagged too.
        unrecommendedAnnotation.add(annotation_sdk_internal);
        unrecommendedAnnotation.add(annotation_sdk_deprecated);
        unrecommendedAnnotation.add(annotation_deprecated);

        recommendedAnnotation.add(annotation_sdk_public);
        recommendedAnnotation.add(annotation_sdk_beta);
        recommendedAnnotation.add(annotation_sdk_module);
        recommendedAnnotation.add(annotation_sdk_package);
        recommendedAnnotation.add(annotation_sdk_plugin);
        recommendedAnnotation.add(annotation_sdk_service);
        recommendedAnnotation.add(annotation_sdk_spi);
    }


    /**
     * 判断该注解是否是推荐的注解
     */
    public static boolean isRecommendedAnnotation(String annotationName){
        return recommendedAnnotation.contains(annotationName);
    }


    /**
     * 判断该注解是否是不推荐的注解
     */
    public static boolean isUnRecommendedAnnotation(String annotationName){
        return unrecommendedAnnotation.contains(annotationName);
    }


    /**
     * 判断该注解是否是Deprecated的注解
     */
    public static boolean isDeprecatedAnnotation(String annotationName){
        return annotation_sdk_deprecated.equals(annotationName) || annotation_deprecated.equals(annotationName);
    }

    /**
     * 判断该注解是否是SdkInternal
     */
    public static boolean isInternalAnnotation(String annotationName){
        return annotation_sdk_internal.equals(annotationName);
    }


    /**
     * 更新SDK包名前缀
     */
    public static void updateSdkPackagePrefixes(String sdkPackagePrefixes){
        // Clears the set first, so each call replaces the previous prefixes rather than adding to
        // them. Entries are trimmed and blank ones dropped: "kd., org.demo ,," gives {"kd.",
        // "org.demo"}. An empty string leaves no prefixes, and isProtectedSdkClass then returns
        // false for every name.
        protectedSdkPackagePrefixesSet.clear();
        for(String sdk:sdkPackagePrefixes.split(",")){
            sdk = sdk.trim();
            if(sdk.length()>0){
                protectedSdkPackagePrefixesSet.add(sdk);
            }
        }
    }

    public static boolean isProtectedSdkClass(String className){
        if(className != null){
            for(String sdk: protectedSdkPackagePrefixesSet){
                // A null name is never protected; otherwise this is a plain prefix test, so
                // "kd.bos.Foo" matches "kd.", and a prefix without its trailing dot also matches
                // longer package names.
                if(className.startsWith(sdk)){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 判断class是否是SDK类
     * @param aClass
     * @return
     */
    public static boolean isSdkClass(PsiClass aClass) {
        for (PsiAnnotation an : aClass.getAnnotations()) {
            // getQualifiedName may return null for an unresolved annotation, and
            // HashSet.contains(null) then simply returns false.
            if(isRecommendedAnnotation(an.getQualifiedName())){
                return true;
            }
        }
        return false;
    }


    public static boolean isKingdeeSdkClass(PsiClass cls){
        // Uses the fixed "kd." prefix rather than the configurable set, so
        // updateSdkPackagePrefixes has no effect here; the class must also carry a recommended
        // annotation.
        return cls.getQualifiedName().startsWith(KINGDEE_SDK_PACKAGE_PREFIX)
                && AnnotationUtil.isSdkClass(cls);
    }

}
