package kd.cosmic.coding.assistant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.JavaMethodCallElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.VariableLookupItem;
import com.intellij.lang.jvm.JvmParameter;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiNewExpression;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import kd.cosmic.coding.assistant.documentation.SdkApiDocumentationProvider;
import kd.cosmic.coding.assistant.documentation.sdkdoc.SdkDocApi;
import kd.cosmic.coding.assistant.inspection.NonSdkApiErrorInspection;
import kd.cosmic.coding.assistant.inspection.NonSdkApiWarnInspection;
import kd.cosmic.coding.assistant.setting.AppSettingsState;
import kd.cosmic.coding.assistant.util.sdk.AnnotationUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.PluginHost;
import standin.host.PsiModel;

class SdkApiHintsTest {
    private static final String PATH = "/sdk/Cosmic%20V5.0.002/index.html?nav=class&package=kd.bos.form.plugin&name=AbstractFormPlugin";
    private static final String DOC = "http://localhost:2002" + PATH;
    private static final String ONLINE = "https:\\u002f\\u002fdev.kingdee.com\\u002fsdk\\u002fCosmic V5.0.002\\u002findex.html"
            + "?nav=class\\u0026package=kd.bos.form.plugin\\u0026name=AbstractFormPlugin";
    private static final String HTML = "200 text/html; charset=UTF-8 ";
    private static final List<String> MARKED = List.of(
            "getView() bold=true strikeout=false color=#b28c00 icon=KINGDEE lookup=[getView, sdk, Sdk]",
            "initInternal() bold=false strikeout=false color=#808080 lookup=[initInternal]",
            "oldMethod() bold=false strikeout=false color=#808080 lookup=[oldMethod]",
            "legacy() bold=false strikeout=false color=#808080 lookup=[legacy]",
            "help() bold=true strikeout=false color=default lookup=[help]",
            "OPERATION_KEY bold=true strikeout=false color=#b28c00 icon=KINGDEE lookup=[OPERATION_KEY, sdk, Sdk]",
            "internalField bold=false strikeout=false color=#808080 lookup=[internalField]",
            "VALUE bold=true strikeout=false color=default lookup=[VALUE]");

    @TempDir
    Path dir;
    private final List<Project> opened = new ArrayList<>();

    @BeforeEach
    void setUp() {
        HostFixture.reset();
    }

    @AfterEach
    void tearDown() {
        opened.forEach(HostFixture::close);
    }

    @Test
    void completionHighlightsSdkMembersAndGreysUnrecommendedOnes() throws Exception {
        settings(true, false, false);
        PsiModel m = new PsiModel(open("app", false));
        CompletionResultSet result = PluginHost.complete(items(m), m.caller);
        assertEquals(MARKED, render(result));
        assertEquals(List.of("Highlight: SDK API"), result.getAdvertisements());
    }

    @Test
    void completionStrikesOutWhenMarkingAndPassesOtherListsUnchanged() throws Exception {
        Project project = open("app", false);
        settings(true, false, true);
        PsiModel m = new PsiModel(project);
        assertEquals(MARKED.stream().map(s -> s.replace("false color=#808080", "true color=#808080")).toList(),
                render(PluginHost.complete(items(m), m.caller)));

        // members an SDK class inherits count as SDK API; its private ones do not
        PsiClass base = new PsiClass("kd.bos.form.plugin.FormPluginBase", new PsiModifierList("public"));
        PsiMethod getModel = base.add(new PsiMethod("getModel", new PsiModifierList("public"), new JvmParameter[0]));
        m.sdkClass.setSupers(base);
        PsiMethod secret = m.sdkClass.add(new PsiMethod("secret", new PsiModifierList("private"), new JvmParameter[0]));
        assertEquals(List.of("getModel() bold=true strikeout=false color=#b28c00 icon=KINGDEE lookup=[getModel, sdk, Sdk]",
                        "secret() bold=true strikeout=false color=default lookup=[secret]"),
                render(PluginHost.complete(List.of(new JavaMethodCallElement(getModel), new JavaMethodCallElement(secret)), m.caller)));

        PsiModel fresh = new PsiModel(project);
        assertPassedUnchanged(List.of(new JavaMethodCallElement(fresh.help), new VariableLookupItem(fresh.value)), fresh.caller);
        settings(false, false, true);
        assertPassedUnchanged(items(fresh), fresh.caller);
    }

    @Test
    void documentationLinksAreAnsweredByTheLocalDocServer() throws Exception {
        settings(true, false, false);
        AppSettingsState.getInstance().sdkDocApiUrlPrefix = "https://dev.kingdee.com/elsewhere/{version}/";
        Project project = open("app", true);
        HostFixture.portal();
        PsiModel m = new PsiModel(project);
        assertEquals(List.of(DOC), PluginHost.urlFor(m.sdkClass));
        assertEquals(List.of(DOC + "&anchor=getView--"), PluginHost.urlFor(m.getView));
        assertEquals(List.of(DOC + "&anchor=registerListener-java.util.EventObject-"), PluginHost.urlFor(m.registerListener));
        assertEquals(List.of(DOC + "&anchor=OPERATION_KEY"), PluginHost.urlFor(m.operationKey));
        for (PsiMember e : List.of(m.internalMethod, m.nonSdkClass, m.sourceSdkClass)) {
            assertNull(PluginHost.urlFor(e), e.getName());
        }

        // a plain client reads a well-formed response head
        String[] response = raw("/@CLEARCACHE").split("\r\n\r\n", 2);
        List<String> head = List.of(response[0].split("\r\n"));
        assertEquals("HTTP/1.1 200 OK", head.get(0));
        assertTrue(head.contains("Content-Type: text/plain") && head.contains("Content-Length: 14"), response[0]);
        head.subList(1, head.size()).forEach(h -> assertTrue(h.matches("[A-Za-z-]+: .+"), h));
        assertEquals("Cache cleared!", response[1]);

        // what a wrong doc service gave is kept until the cache is cleared
        assertEquals(HTML + "SdkDoc not found: " + PATH, PluginHost.fetch(DOC));
        AppSettingsState.getInstance().sdkDocApiUrlPrefix = "https://dev.kingdee.com/sdk/{version}/";
        assertEquals(HTML + "SdkDoc not found: " + PATH, PluginHost.fetch(DOC));
        assertEquals("200 text/plain Cache cleared!", PluginHost.fetch("http://localhost:2002/@CLEARCACHE"));

        assertEquals(page("", "表单插件基类，所有表单插件都应继承此类。"), PluginHost.fetch(DOC));
        assertEquals(page("#getView--", "<div class='content'>取得当前表单视图。<br/>@return 表单视图 IFormView</div>"),
                PluginHost.fetch(DOC + "&anchor=getView--"));
        assertEquals(page("#registerListener-java.util.EventObject-", "<div class='content'>注册控件监听，在表单打开时调用。<br/>@param e 事件参数</div>"),
                PluginHost.fetch(DOC + "&anchor=registerListener-java.util.EventObject-"));
        assertEquals(page("#OPERATION_KEY", "操作标识参数名。"), PluginHost.fetch(DOC + "&anchor=OPERATION_KEY"));
        String unknown = PATH.replace("AbstractFormPlugin", "NoSuchPlugin");
        assertEquals(HTML + "SdkDoc not found: " + unknown, PluginHost.fetch("http://localhost:2002" + unknown));
    }

    @Test
    void documentationLinksFollowParametersVisibilityFolderAndSetting() throws Exception {
        settings(true, false, false);
        PsiModel m = new PsiModel(open("app", true));
        PsiMethod load = m.sdkClass.add(new PsiMethod("load", new PsiModifierList("public"),
                new JvmParameter[]{() -> new PsiPrimitiveType("long"), () -> new PsiType("java.util.List<java.lang.String>")}));
        assertEquals(List.of(DOC + "&anchor=load-long-java.util.List-"), PluginHost.urlFor(load));
        assertNull(PluginHost.urlFor(m.sdkClass.add(new PsiMethod("hook", new PsiModifierList("protected"), new JvmParameter[0]))));

        assertNull(PluginHost.urlFor(new PsiModel(open("plain", false)).sdkClass));
        settings(false, false, false);
        assertNull(PluginHost.urlFor(m.sdkClass));
    }

    @Test
    void documentationProviderKeepsNoClosedProject() throws Exception {
        settings(true, false, false);
        WeakReference<Project> closed = askAndClose(open("closed", true));
        for (int i = 0; i < 50 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(closed.get());
    }

    private WeakReference<Project> askAndClose(Project project) {
        assertTrue(SdkApiDocumentationProvider.isSdkTipEnabled(project));
        opened.remove(project);
        HostFixture.close(project);
        return new WeakReference<>(project);
    }

    @Test
    void inspectionsMarkNonSdkUseAsErrors() throws Exception {
        settings(true, false, true);
        Project project = open("app", true);
        PsiModel m = new PsiModel(project);
        assertEquals(problems("GENERIC_ERROR"), inspect(project, m.caller.getParent()));
        assertEquals(List.of(), inspect(project, m.samePackageCaller.getParent()));
    }

    @Test
    void inspectionsFollowSettingsCallersAndFolder() throws Exception {
        settings(true, true, false);
        Project project = open("app", true);
        PsiModel m = new PsiModel(project);
        assertEquals(problems("LIKE_DEPRECATED"), inspect(project, m.caller.getParent()));
        settings(true, true, true);
        assertEquals(problems("GENERIC_ERROR"), inspect(project, m.caller.getParent()));

        // an SDK class of the platform may use anything; a deprecated SDK class is named as such; a method
        // called through an SDK type counts as that type's, wherever it is declared
        PsiClass sdkCaller = new PsiClass("kd.bos.list.ListPlugin", new PsiModifierList("public"), sdk("SdkPublic"));
        sdkCaller.add(new PsiNewExpression(new PsiClassType(m.nonSdkClass)));
        assertEquals(List.of(), inspect(project, sdkCaller));
        PsiClass other = new PsiClass("com.example.Other", new PsiModifierList("public"));
        PsiMethod getModel = new PsiClass("kd.bos.base.PluginBase", new PsiModifierList("public"))
                .add(new PsiMethod("getModel", new PsiModifierList("public"), new JvmParameter[0]));
        other.add(new PsiMethodCallExpression(new PsiReferenceExpression(
                new PsiExpression("plugin", new PsiClassType(m.sdkClass)), "getModel", getModel, null), null));
        other.add(new PsiNewExpression(new PsiClassType(new PsiClass("kd.bos.form.OldPlugin", new PsiModifierList("public"),
                sdk("SdkPublic"), sdk("SdkDeprecated")))));
        assertEquals(List.of("GENERIC_ERROR 使用已作废的SDK类 @ new kd.bos.form.OldPlugin()"), inspect(project, other));

        Project plain = open("plain", false);
        assertEquals(List.of(), inspect(plain, new PsiModel(plain).caller.getParent()));
    }

    /** The settings the tests depend on, applied as the settings page does. */
    private static void settings(boolean tip, boolean warn, boolean error) {
        AppSettingsState s = AppSettingsState.getInstance();
        s.tipSdkApi = tip;
        s.nonSdkApiMarkWarn = warn;
        s.nonSdkApiMarkError = error;
        s.protectedSdkClassPackagePrefixes = "kd.";
        s.sdkDocApiUrlPrefix = "https://dev.kingdee.com/sdk/{version}/";
        s.httpCharset = "UTF-8";
        SdkDocApi.setVersion("Cosmic V5.0.002");
        AnnotationUtil.updateSdkPackagePrefixes(s.protectedSdkClassPackagePrefixes);
        NonSdkApiWarnInspection.clearEnabledCache();
        NonSdkApiErrorInspection.clearEnabledCache();
        SdkApiDocumentationProvider.clearSdkTipEnabled();
    }

    private Project open(String name, boolean platform) throws Exception {
        Path folder = Files.createDirectories(dir.resolve(name));
        if (platform) {
            Files.writeString(folder.resolve("cosmic.properties"), "");
        }
        Project project = HostFixture.open(folder);
        opened.add(project);
        return project;
    }

    private static List<LookupElement> items(PsiModel m) {
        List<LookupElement> items = new ArrayList<>();
        Stream.of(m.getView, m.internalMethod, m.deprecatedMethod, m.legacyMethod, m.help).forEach(e -> items.add(new JavaMethodCallElement(e)));
        Stream.of(m.operationKey, m.internalField, m.value).forEach(e -> items.add(new VariableLookupItem(e)));
        return items;
    }

    private static List<String> render(CompletionResultSet result) {
        return result.getPassed().stream().map(r -> PluginHost.render(r.getLookupElement())).toList();
    }

    private static void assertPassedUnchanged(List<LookupElement> items, PsiElement position) {
        CompletionResultSet result = PluginHost.complete(items, position);
        assertEquals(items, result.getPassed().stream().map(CompletionResult::getLookupElement).toList());
        assertEquals(List.of(), result.getAdvertisements());
    }

    private static List<String> problems(String type) {
        return Stream.of("使用非SDK类 @ new kd.bos.util.InnerHelper()", "调用SDK类未开放的方法 @ initInternal",
                "调用SDK类已作废的方法 @ oldMethod", "调用非SDK类的方法 @ help", "调用SDK类未开放的属性 @ internalField",
                "调用SDK类已作废的属性 @ oldField", "调用非SDK类的属性 @ VALUE").map(s -> type + " " + s).toList();
    }

    private static List<String> inspect(Project project, PsiElement root) {
        return PluginHost.inspect(project, root).stream().map(Object::toString).toList();
    }

    private static PsiAnnotation sdk(String name) {
        return new PsiAnnotation("kd.sdk.annotation." + name);
    }

    private static String page(String anchor, String doc) {
        return HTML + "<script>window.location.replace('" + ONLINE + anchor + "');</script>" + doc;
    }

    /** A GET over a plain socket once the doc server (started in the background on open) listens. */
    private static String raw(String path) throws Exception {
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", 2002)) {
                s.setSoTimeout(10000);
                s.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (ConnectException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }
}
