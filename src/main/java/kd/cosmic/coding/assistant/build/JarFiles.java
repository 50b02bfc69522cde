/*
 * Writes one jar from a map of entry names to source files plus manifest attributes. createJar
 * checks and clears the target, then builds the manifest in a temporary file. That manifest merges
 * generated attributes, configured attributes and any META-INF/MANIFEST.MF found among the
 * sources. The manifest is written as the first entry and every other entry follows. The temporary
 * file is deleted in a finally block.
 */
package kd.cosmic.coding.assistant.build;

import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.io.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;

public class JarFiles {
    private static final String MANIFEST_PATH = "META-INF/MANIFEST.MF";

    /**
     * dist must not be a directory and must end in .jar in any case. The return value is the map
     * size after the manifest key is put, so the count includes the manifest.
     */
    public static int createJar(String dist, String originalFile, Map<String, String> buildPathsMap,
                                Map<String, String> manifestMap, Project project) throws IOException {
        File distFile = new File(dist);
        if (distFile.isDirectory() || !distFile.getName().toLowerCase().endsWith(".jar")) {
            throw new IOException("jar file属性不正确: " + originalFile);
        }

        // An existing target is deleted first and a failed delete aborts; otherwise missing parent
        // directories are created.
        if (distFile.exists()) {
            distFile.delete();
            if (distFile.exists()) {
                throw new IOException("无法删除目标文件: " + dist);
            }
        }
        else {
            distFile.getParentFile().mkdirs();
        }

        // 合并manifest
        File tempFile = Files.createTempFile("kingdee", ".jar").toFile();
        try {
            String temp = tempFile.getCanonicalPath();
            // A manifest found among the sources becomes the base. Its map slot then points at the
            // temp file, so the merged version replaces it.
            String userMF = buildPathsMap.get(MANIFEST_PATH);
            buildPathsMap.put(MANIFEST_PATH, temp);
            addMF(temp, userMF, buildPathsMap.size(), manifestMap, project);

            // 创建jar包
            try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(distFile))) {
                // The manifest goes first; the loop skips that key so it is not written twice.
                writeJarEntry(jos, MANIFEST_PATH, tempFile);
                for (Map.Entry<String, String> entry : buildPathsMap.entrySet()) {
                    if (!entry.getKey().equals(MANIFEST_PATH)) {
                        writeJarEntry(jos, entry.getKey(), new File(entry.getValue()));
                    }
                }
            }
        }
        finally {
            tempFile.delete();
        }
        return buildPathsMap.size();
    }

    /**
     * A name found before the first colon of a base line, or configured in manifestMap, suppresses
     * the matching default. Files is always added. Lines come out as defaults, then Files, then
     * configured attributes sorted by name, then the base manifest's lines unchanged.
     */
    private static void addMF(String temp, String userMF, int files, Map<String, String> manifestMap,
                              Project project) throws IOException {
        List<String> lines;
        if (userMF != null && new File(userMF).exists()) {
            lines = Files.readAllLines(Paths.get(userMF));
        }
        else {
            lines = Collections.emptyList();
        }
        Set<String> names = new HashSet<>(manifestMap.keySet());
        for (String line : lines) {
            int p = line.indexOf(':');
            if (p != -1) {
                names.add(line.substring(0, p));
            }
        }
        List<String> adds = new ArrayList<>(lines.size() + 6);
        if (!names.contains("Manifest-Version")) {
            adds.add("Manifest-Version: 1.0");
        }
        if (!names.contains("ProjectName")) {
            adds.add("ProjectName: " + project.getName());
        }
        if (!names.contains("BuildTool")) {
            adds.add("BuildTool: cosmic-coding-assistant");
        }
        if (!names.contains("Builddate")) {
            adds.add("Builddate: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        // The JDK version comes from the first module's SDK and is left out when there are no
        // modules or that module has no SDK.
        if (!names.contains("BuildJDK")) {
            com.intellij.openapi.module.Module[] modules = ModuleManager.getInstance(project).getModules();
            if (modules.length > 0) {
                Sdk sdk = ModuleRootManager.getInstance(modules[0]).getSdk();
                if (sdk != null) {
                    adds.add("BuildJDK: " + sdk.getVersionString());
                }
            }
        }
        if (!names.contains("Builder")) {
            adds.add("Builder: " + System.getProperty("user.name"));
        }
        adds.add("Files: " + files);
        for (Map.Entry<String, String> entry : manifestMap.entrySet()) {
            adds.add(entry.getKey() + ": " + entry.getValue());
        }
        adds.addAll(lines);
        Files.write(Paths.get(temp), adds);
    }

    /**
     * The whole file is read into memory so size and CRC32 can be set on the entry before writing.
     * A leading slash is removed so the entry name is relative.
     */
    private static void writeJarEntry(JarOutputStream jos, String path, File f) throws IOException, FileNotFoundException {
        if(path.startsWith("/")) {
            path = path.substring(1);
        }

        JarEntry je = new JarEntry(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream is = new FileInputStream(f);
        try {
            FileUtil.copy(is, baos);
        }
        finally {
            is.close();
        }

        byte[] data = baos.toByteArray();
        je.setSize(data.length);

        CRC32 crc = new CRC32();
        crc.update(data);
        je.setCrc(crc.getValue());

        jos.putNextEntry(je);
        jos.write(data);
    }
}
