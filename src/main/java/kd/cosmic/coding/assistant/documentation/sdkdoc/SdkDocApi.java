/*
 * Builds SDK documentation page URLs on a local server or online. A static version string, kept
 * with its spaces percent-encoded, fills the local URLs. Online URLs put a caller-given version
 * into the prefix from settings. Class URLs pass the package and simple name as query parameters.
 * Method and field URLs add an anchor built from the member name and, for methods, the parameter
 * types.
 */
package kd.cosmic.coding.assistant.documentation.sdkdoc;

import com.intellij.lang.jvm.JvmParameter;
import com.intellij.lang.jvm.types.JvmType;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiType;

import java.util.Collections;
import java.util.List;

import kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.SdkDocServer;
import kd.cosmic.coding.assistant.global.EnvConfig;
import kd.cosmic.coding.assistant.setting.AppSettingsState;
import kd.cosmic.coding.assistant.util.PsiUtil;

/**
 * sdk 文档 API
 */
public class SdkDocApi {

    /**
     * Chosen once at class load by an EnvConfig flag; its {version} placeholder matches the one
     * the online builders replace in the settings prefix.
     */
    public static final String DEFAULT_SDK_DOC_API_URL_PREFIX =
            EnvConfig.kingdeeDevDesktop ? "http://172.17.54.149:3001/" :
                    "https://sdk-docs.example/sdk/{version}/";
    private static String version = "Cosmic V5.0.002";

    /**
     * Separator between the class URL and the member anchor, used by both method and field URLs.
     */
    public static String anchor = "&anchor=";

    /**
     * The version with spaces turned into %20, which setVersion keeps in step; a version "A B"
     * becomes "A%20B".
     */
    private static String encodedVersion;

    static {
        encodedVersion = encode(version);
    }

    /**
     * Only spaces are encoded, and replaceAll treats a single space as a literal regex match.
     */
    private static String encode(String s) {
        return s.replaceAll(" ", "%20");
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        SdkDocApi.version = version;
        encodedVersion = encode(version);
    }

    /**
     * Reads SdkDocServer.port on each call, so the URL follows the server's current port.
     */
    public static String getLocalRootURL() {
        return "http://localhost:" + SdkDocServer.port + "/sdk/" + encodedVersion + "/index.html";
    }

    public static String getOnlineRootURL(String version) {
        return AppSettingsState.getInstance().sdkDocApiUrlPrefix.replace("{version}", version) + "index.html";
    }

    /**
     * Package dots become path separators: package a.b and name C give javadoc/a/b/C.html after
     * the prefix.
     */
    public static String getOnlineClassURL(String version, String pk, String name) {
        return AppSettingsState.getInstance().sdkDocApiUrlPrefix.replace("{version}", version) +
                "javadoc/" + pk.replace('.', '/') + "/" + name + ".html";
    }

    public static String getOnlineURL(String version, String queryString) {
        return getOnlineRootURL(version) + queryString;
    }

    /**
     * The key is appended as given, without any encoding.
     */
    public static String getSearchURL(String key) {
        return getOnlineRootURL(getVersion()) + "?nav=search&key=" + key;
    }

    /**
     * For example, a.b.C gives ?nav=class&package=a.b&name=C, while a name with no dot leaves the
     * package empty, as package=&name=C.
     */
    public static String getClassURL(String clsName) {
        String url = getLocalRootURL() + "?nav=class&package=";
        int p = clsName.lastIndexOf('.');
        if (p == -1) {
            url = url + "&name=" + clsName;
        } else {
            url = url + clsName.substring(0, p) + "&name=" + clsName.substring(p + 1);
        }
        return url;
    }

    /**
     * The anchor is the method name, then each parameter type after a dash, then a closing dash.
     * For example, put(String, List<Object>) gives put-java.lang.String-java.util.List-, and a
     * no-argument run() gives run--. Parameters whose type is not a PsiType are skipped.
     */
    public static List<String> getMethodURL(PsiMethod method) {
        StringBuilder url = new StringBuilder(128)
                .append(getClassURL(PsiUtil.getCallerClass(method).getQualifiedName()))
                .append(anchor)
                .append(method.getName());
        JvmParameter[] parameters = method.getParameters();
        if (parameters.length == 0) {
            // 无参数方法
            url.append("--");
        } else {
            for (JvmParameter parameter : parameters) {
                JvmType type = parameter.getType();
                if (type instanceof PsiType) {

                    String typeName;
                    if (type instanceof PsiPrimitiveType) {
                        typeName = ((PsiPrimitiveType) type).getName();
                    } else {
                        typeName = ((PsiType) type).getCanonicalText();
                        // Cuts at the first '<', so java.util.Map<K,V> becomes java.util.Map and
                        // anything after the generic part, such as array brackets, is dropped too.
                        if (typeName.contains("<")) {
                            // 去泛型
                            typeName = typeName.substring(0, typeName.indexOf("<"));
                        }
                    }
                    url.append('-').append(typeName);
                }
            }
            url.append('-');
        }
        return Collections.singletonList(url.toString());
    }

    /**
     * The field anchor is just the field name, with no dashes.
     */
    public static List<String> getFieldURL(PsiField field) {
        return Collections.singletonList(new StringBuilder(128)
                .append(getClassURL(PsiUtil.getCallerClass(field).getQualifiedName()))
                .append(anchor)
                .append(field.getName()).toString());
    }

}
