/*
 * Stand-in host: a small PSI model built by hand, as the IDE builds it from code. An SDK class under
 * kd. in a compiled jar (its parents end at a folder of the jar), annotated SdkPublic, with public,
 * SdkInternal, SdkDeprecated and @Deprecated members; a kd. class without SDK annotations; and
 * callers, in source files, that create, call and read each of them.
 */
package standin.host;

import com.intellij.lang.jvm.JvmParameter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiNewExpression;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.impl.source.PsiJavaFileImpl;

import java.io.File;

public class PsiModel {
    private static final String SDK = "kd.sdk.annotation.";

    public final PsiClass sdkClass;
    public final PsiMethod getView;
    public final PsiMethod registerListener;
    public final PsiField operationKey;
    public final PsiMethod internalMethod;
    public final PsiMethod deprecatedMethod;
    public final PsiMethod legacyMethod;
    public final PsiField internalField;
    public final PsiField deprecatedField;
    public final PsiClass nonSdkClass;
    public final PsiMethod help;
    public final PsiField value;
    /** An SDK-annotated kd. class in a source file of the project. */
    public final PsiClass sourceSdkClass;
    /** com.example.MyPlugin: creates, calls and reads everything above. */
    public final PsiClass caller;
    /** kd.bos.util.SamePackageCaller: calls the non-SDK class of its own package. */
    public final PsiClass samePackageCaller;

    public PsiModel(Project project) {
        String base = project.getBasePath();
        // The jar is modelled as a plain PsiDirectory over a file path ending in .jar, while the
        // IDE reaches compiled classes through the jar's own file system root.
        PsiDirectory jar = new PsiDirectory(project, new VirtualFile(new File(base + "-server/mservice-cosmic/lib/bos/kd-bos-form.jar")));

        // The compiled class is added straight to the directory, with no class file between them;
        // in the IDE a compiled class's parent is its class file.
        sdkClass = jar.add(new PsiClass("kd.bos.form.plugin.AbstractFormPlugin", mods("public"), ann("SdkPublic")));
        getView = sdkClass.add(new PsiMethod("getView", mods("public"), new JvmParameter[0]));
        registerListener = sdkClass.add(new PsiMethod("registerListener", mods("public"),
                new JvmParameter[]{() -> new PsiType("java.util.EventObject")}));
        operationKey = sdkClass.add(new PsiField("OPERATION_KEY", mods("public", "static")));
        internalMethod = sdkClass.add(new PsiMethod("initInternal", mods("public"), new JvmParameter[0], ann("SdkInternal")));
        deprecatedMethod = sdkClass.add(new PsiMethod("oldMethod", mods("public"),
                new JvmParameter[]{() -> new PsiPrimitiveType("long")}, ann("SdkDeprecated")));
        legacyMethod = sdkClass.add(new PsiMethod("legacy", mods("public"), new JvmParameter[0],
                new PsiAnnotation(Deprecated.class.getName())));
        internalField = sdkClass.add(new PsiField("internalField", mods("public"), ann("SdkInternal")));
        deprecatedField = sdkClass.add(new PsiField("oldField", mods("public"), ann("SdkDeprecated")));

        nonSdkClass = jar.add(new PsiClass("kd.bos.util.InnerHelper", mods("public")));
        help = nonSdkClass.add(new PsiMethod("help", mods("public"), new JvmParameter[0]));
        value = nonSdkClass.add(new PsiField("VALUE", mods("public", "static")));

        PsiJavaFileImpl local = new PsiJavaFileImpl(project, new VirtualFile(new File(base + "/src/main/java/kd/bos/demo/LocalSdk.java")));
        sourceSdkClass = local.add(new PsiClass("kd.bos.demo.LocalSdk", mods("public"), ann("SdkPublic")));

        PsiJavaFileImpl source = new PsiJavaFileImpl(project, new VirtualFile(new File(base + "/src/main/java/com/example/MyPlugin.java")));
        caller = source.add(new PsiClass("com.example.MyPlugin", mods("public")));
        PsiMethod body = caller.add(new PsiMethod("run", mods("public"), new JvmParameter[0]));
        PsiExpression plugin = new PsiExpression("plugin", new PsiClassType(sdkClass));
        PsiExpression helper = new PsiExpression("helper", new PsiClassType(nonSdkClass));
        body.add(new PsiNewExpression(new PsiClassType(nonSdkClass)));
        body.add(new PsiNewExpression(new PsiClassType(sdkClass)));
        for (PsiMethod m : new PsiMethod[]{getView, internalMethod, deprecatedMethod}) {
            body.add(call(plugin, m));
        }
        body.add(call(helper, help));
        for (PsiField f : new PsiField[]{operationKey, internalField, deprecatedField}) {
            body.add(read(plugin, f));
        }
        body.add(read(helper, value));

        PsiJavaFileImpl same = new PsiJavaFileImpl(project, new VirtualFile(new File(base + "/src/main/java/kd/bos/util/SamePackageCaller.java")));
        samePackageCaller = same.add(new PsiClass("kd.bos.util.SamePackageCaller", mods("public")));
        PsiMethod sameBody = samePackageCaller.add(new PsiMethod("run", mods("public"), new JvmParameter[0]));
        sameBody.add(new PsiNewExpression(new PsiClassType(nonSdkClass)));
        sameBody.add(call(new PsiExpression("helper", new PsiClassType(nonSdkClass)), help));
    }

    private static PsiMethodCallExpression call(PsiExpression qualifier, PsiMethod method) {
        return new PsiMethodCallExpression(new PsiReferenceExpression(copy(qualifier), method.getName(), method, null), null);
    }

    private static PsiReferenceExpression read(PsiExpression qualifier, PsiField field) {
        return new PsiReferenceExpression(copy(qualifier), field.getName(), field, null);
    }

    private static PsiExpression copy(PsiExpression e) {
        return new PsiExpression(e.getText(), e.getType());
    }

    private static PsiModifierList mods(String... modifiers) {
        return new PsiModifierList(modifiers);
    }

    private static PsiAnnotation ann(String simpleName) {
        return new PsiAnnotation(SDK + simpleName);
    }

    /** Every element below the root, parents before children. */
    public static void walk(PsiElement root, java.util.function.Consumer<PsiElement> visit) {
        visit.accept(root);
        for (PsiElement child : root.getChildren()) {
            walk(child, visit);
        }
    }

    public static String describe(PsiMember m) {
        return m instanceof PsiClass ? ((PsiClass) m).getQualifiedName() : m.getContainingClass().getName() + "." + m.getName();
    }
}
