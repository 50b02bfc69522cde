/*
 * Turns the build XML into jar definitions and builds each one. The root tag must be named build;
 * each jar child gives an output file, optional manifest attributes, and source paths with exclude
 * patterns. Paths are resolved against the project directory. Each source tree is walked to map
 * relative entry names to absolute files, and JarFiles writes the jar. The result string lists
 * each jar with its file count.
 */
package kd.cosmic.coding.assistant.build;

import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlTag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.cosmic.coding.assistant.stat.RuntimeStat;

public class JarConfig {
    private static class Source {
        String path;
        List<String> excludes = new ArrayList<>();

        void formatPath(String projectPath) {
            path = doFormatPath(path, projectPath);
            for (int i = 0, n = excludes.size(); i < n; i++) {
                excludes.set(i, PathMatcher.formatPath(path + excludes.get(i)));
            }
        }

        boolean isExclude(String path) {
            for (String exclude : excludes) {
                if (PathMatcher.isMatch(exclude, path)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * originalFile keeps the path as written in the XML for error messages, while file becomes the
     * resolved path. The TreeMap keeps configured manifest attributes sorted by name.
     */
    private static class Jar {
        String originalFile;
        String file;
        Map<String, String> manifestMap = new TreeMap<>();
        List<Source> sources = new ArrayList<>();

        void formatPath(String projectPath) {
            originalFile = file;
            file = doFormatPath(file, projectPath);
            for (Source source : sources) {
                source.formatPath(projectPath);
            }
        }

        /**
         * All sources share one map, so a later source overwrites an earlier entry with the same
         * relative name.
         */
        int build(Project project) throws IOException {
            Map<String, String> buildPathsMap = new HashMap<>();
            for (Source source : sources) {
                collectBuild(source.path, source, buildPathsMap);
            }
            return JarFiles.createJar(file, originalFile, buildPathsMap, manifestMap, project);
        }

        /**
         * Missing paths are skipped and directories are walked recursively. An entry name is the
         * path with the source root cut off, e.g. root "/p/bin/" and file "/p/bin/a/B.class" give
         * "a/B.class".
         */
        void collectBuild(String path, Source source, Map<String, String> buildPathsMap) throws IOException {
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            if (file.isFile()) {
                if (!source.isExclude(path)) {
                    buildPathsMap.put(path.substring(source.path.length()), path);
                }
            }
            else {
                for (File subFile : file.listFiles()) {
                    String subPath = PathMatcher.formatPath(subFile.getPath());
                    collectBuild(subPath, source, buildPathsMap);
                }
            }
        }
    }

    /**
     * Only a path containing a colon, such as a drive path, is kept as given. Every other path,
     * including one starting with a slash, goes under the project path, e.g. "out/a.jar" with
     * "/home/p" gives "/home/p/out/a.jar".
     */
    private static String doFormatPath(String path, String projectPath) {
        if (!path.contains(":")) {
            if (!projectPath.endsWith("/") && !path.startsWith("/")) {
                path = projectPath + "/" + path;
            }
            else {
                path = projectPath + path;
            }
        }
        return PathMatcher.formatPath(path);
    }

    /**
     * Empty file, source path or exclude values throw while parsing, before any jar is written.
     * Jars are then built in order, so a failure in a later jar leaves earlier ones on disk.
     */
    public static String build(XmlDocument doc, String projectPath, Project project) throws IOException {
        RuntimeStat.onBuildJar();

        List<Jar> jars = new ArrayList<>();
        XmlTag rootTag = doc.getRootTag();
        if (rootTag != null) {
            if (rootTag.getName().equals("build")) {
                for (XmlTag jarTag : rootTag.findSubTags("jar")) {
                    Jar jar = new Jar();
                    jar.file = jarTag.getAttributeValue("file").trim();
                    if (jar.file.length() == 0) {
                        throw new IOException("jar file属性不能为空。");
                    }

                    XmlTag manifestTag = jarTag.findFirstSubTag("manifest");
                    if (manifestTag != null) {
                        for (XmlTag attribute : manifestTag.findSubTags("attribute")) {
                            String name = attribute.getAttributeValue("name").trim();
                            // Attributes with an empty name or empty text are dropped, not
                            // rejected.
                            String value = attribute.getValue().getTrimmedText();
                            if (name.length() > 0 && value.length() > 0) {
                                jar.manifestMap.put(name, value);
                            }
                        }
                    }

                    for (XmlTag sourceTag : jarTag.findSubTags("source")) {
                        Source source = new Source();

                        source.path = sourceTag.getAttributeValue("path").trim();
                        if (source.path.length() == 0) {
                            throw new IOException("source path属性不能为空。");
                        }
                        for (XmlTag excludeTag : sourceTag.findSubTags("exclude")) {
                            String exclude = excludeTag.getValue().getTrimmedText();
                            if (exclude.length() == 0) {
                                throw new IOException("exclude值不能为空。");
                            }
                            source.excludes.add(exclude);
                        }

                        jar.sources.add(source);
                    }
                    jar.formatPath(projectPath);
                    jars.add(jar);
                }
            }
        }
        // Reached when there is no root tag, the root is not named build, or it has no jar
        // children.
        if (jars.isEmpty()) {
            return "无可用的jar配置项。";
        }

        StringBuilder ret = new StringBuilder("打包完毕，输出" + jars.size() + "个jar包:\r\n");
        for (Jar jar : jars) {
            int files = jar.build(project);
            ret.append(jar.file).append(' ').append(files).append("个文件");
            ret.append(", ");
        }
        // Drops the ", " after the last jar; jars is non-empty here.
        ret.setLength(ret.length() - 2);
        return ret.toString();
    }
}
