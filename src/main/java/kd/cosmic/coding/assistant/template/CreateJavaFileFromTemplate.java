/*
 * Generates a Java source file from a classpath template in a chosen directory and opens it in the
 * editor. create first validates the class name and checks for an existing file. It then derives
 * the package from the directory's position under a source root, puts the ${PACKAGE} and ${NAME}
 * values over the caller's variables, substitutes them into the template lines and writes the
 * result. Any failure goes to onError with a message and stops the run; onSuccess is called only
 * after the file is written and opened.
 */
package kd.cosmic.coding.assistant.template;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.lang.model.SourceVersion;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.util.FileUtils;
import kd.cosmic.coding.assistant.util.callback.Callback;
import kd.cosmic.coding.assistant.util.string.ReplaceUtil;

/**
 * 按模板在目录下生成Java类文件
 */
public class CreateJavaFileFromTemplate {
    /**
     * The roots are tried in this order. Each ends with a slash, so a match lines up with whole
     * directory names.
     */
    private static final String[] sourceRoots = {"/src/main/java/", "/src/test/java/"};

    private final Project project;
    private final PsiDirectory directory;

    public CreateJavaFileFromTemplate(Project project, PsiDirectory directory) {
        this.project = project;
        this.directory = directory;
    }

    /**
     * @param name             类名
     * @param templateResource 模板资源
     * @param onError          出错时回调错误信息
     * @param onSuccess        生成并打开文件后回调
     * @param vars             模板中的其它变量, 可为 null
     */
    public void create(String name, String templateResource, Callback<String> onError, Callback<Boolean> onSuccess,
                       Map<String, String> vars) {
        // Rejects names that are not Java identifiers or that are reserved words, for example
        // "1Foo" or "class".
        if (!SourceVersion.isIdentifier(name) || SourceVersion.isKeyword(name)) {
            onError.callback("不是有效的Java类名: " + name);
            return;
        }
        // Never overwrites an existing file. The check covers only this name with the .java suffix
        // in this directory.
        if (directory.findFile(name + ".java") != null) {
            onError.callback("文件已存在: " + name + ".java");
            return;
        }
        String pk = getPackageName();
        Map<String, String> varMap = new HashMap<>();
        if (vars != null) {
            varMap.putAll(vars);
        }
        // These entries are set after the caller's map is copied, so they override any matching
        // keys in vars. In the default package the line becomes empty instead of "package ;".
        varMap.put("${PACKAGE}", pk.isEmpty() ? "" : "package " + pk + ";");
        varMap.put("${NAME}", name);
        String path = directory.getVirtualFile().getPath() + "/" + name + ".java";
        try {
            FileUtils.writeString(path, ReplaceUtil.replaceVar(readTemplate(templateResource), varMap));
        } catch (IOException e) {
            onError.callback("生成文件失败: " + e.getMessage());
            return;
        }
        CosmicUtil.openFileInEditor(project, path);
        onSuccess.callback(true);
    }

    /**
     * 目录在源码根目录下的包名
     */
    private String getPackageName() {
        // The trailing slash lets a directory that is itself a source root match the root pattern.
        String path = directory.getVirtualFile().getPath() + "/";
        for (String root : sourceRoots) {
            int p = path.lastIndexOf(root);
            if (p != -1) {
                String pk = path.substring(p + root.length());
                // For /p/src/main/java/kd/demo the remainder is kd/demo/. The final slash is
                // dropped and the other slashes become dots, giving kd.demo. The root itself
                // leaves an empty remainder, which means the default package.
                return pk.isEmpty() ? "" : pk.substring(0, pk.length() - 1).replace('/', '.');
            }
        }
        // Directories under neither source root get the default package.
        return "";
    }

    private static List<String> readTemplate(String templateResource) throws IOException {
        try (InputStream is = CreateJavaFileFromTemplate.class.getResourceAsStream(templateResource)) {
            // A missing resource becomes an IOException, so create reports it through onError.
            if (is == null) {
                throw new IOException("模板不存在: " + templateResource);
            }
            return new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8)).lines().collect(Collectors.toList());
        }
    }
}
