/*
 * Runs the build action from start to finish. Each test writes source files and a cosmic.build.xml
 * into a temporary project folder, opens the folder through HostFixture, runs the action by its id
 * and closes the project. It then reads the jars left on disk and the messages recorded in
 * HostLog. Together the tests fix which files go into each jar and under what entry names, the
 * manifest attributes the action adds, and the messages for a bad or missing configuration.
 */
package kd.cosmic.coding.assistant.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import kd.cosmic.coding.assistant.HostFixture;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostLog;
import standin.host.PluginHost;

class BuildActionTest {
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() {
        // The reset runs before every test so that HostLog.of("Message") holds only this test's
        // messages, and the get(0) checks below depend on that.
        HostFixture.reset();
    }

    /**
     * The jars and log are inspected only after this returns, which is after the project has been
     * closed again.
     */
    private void run(String buildXml) throws Exception {
        Files.writeString(dir.resolve("cosmic.build.xml"), buildXml);
        Project project = HostFixture.open(dir);
        PluginHost.runAction("kd.cosmic.BuildAction", project, null, false);
        HostFixture.close(project);
    }

    @Test
    void packsTwoJarsWithoutTheExcludedFiles() throws Exception {
        write("src/kd/A.java", "class A {}");
        write("src/kd/debug.log", "x");
        write("res/app.properties", "a=1");
        run("<build><jar file='out/app.jar'><manifest><attribute name='Vendor'>me</attribute></manifest>"
                + "<source path='src'><exclude>**/*.log</exclude></source><source path='res'/></jar>"
                + "<jar file='out/res.jar'><source path='/res'/></jar></build>");

        assertTrue(HostLog.of("Message").get(0).contains("打包完毕，输出2个jar包"));
        try (JarFile jar = new JarFile(dir.resolve("out/app.jar").toFile())) {
            List<String> names = new ArrayList<>();
            jar.stream().forEach(e -> names.add(e.getName()));
            names.sort(null);
            // Entry names are relative to each source root, so src/kd/A.java becomes kd/A.java and
            // res/app.properties becomes app.properties, while debug.log is dropped. The names are
            // sorted first, so the order of the jar's entries does not matter.
            assertEquals(List.of("META-INF/MANIFEST.MF", "app.properties", "kd/A.java"), names);
            Manifest mf = jar.getManifest();
            assertEquals("1.0", mf.getMainAttributes().getValue("Manifest-Version"));
            assertEquals(dir.getFileName().toString(), mf.getMainAttributes().getValue("ProjectName"));
            // Files is expected to be 3, the same as the number of entry names asserted above.
            assertEquals("3", mf.getMainAttributes().getValue("Files"));
            assertEquals("me", mf.getMainAttributes().getValue("Vendor"));
            // These attributes are checked only for presence, not for value.
            for (String name : new String[]{"BuildTool", "Builddate", "Builder"}) {
                assertTrue(mf.getMainAttributes().getValue(name) != null, name);
            }
        }
        try (JarFile jar = new JarFile(dir.resolve("out/res.jar").toFile())) {
            assertTrue(jar.getEntry("app.properties") != null);
        }
    }

    @Test
    void namesEntriesAfterTheSourcePathAsWrittenThroughALinkOrDotDot() throws Exception {
        write("src/kd/A.java", "class A {}");
        write("real/kd/R.java", "class R {}");
        // Entries from the link must be named after the path 'linked' as written in the build xml,
        // not after the folder it points to.
        Files.createSymbolicLink(dir.resolve("linked"), dir.resolve("real"));
        // The second source is src/kd reached through '..', so A.java sits at the root of the jar,
        // while real/kd/R.java reached through the link becomes kd/R.java.
        run("<build><jar file='out/app.jar'><source path='linked'/><source path='src/../src/kd'/></jar></build>");

        // The whole message list is passed as the failure text, so a failed build shows its own
        // error.
        assertTrue(HostLog.of("Message").get(0).contains("打包完毕，输出1个jar包"), HostLog.of("Message").toString());
        try (JarFile jar = new JarFile(dir.resolve("out/app.jar").toFile())) {
            List<String> names = new ArrayList<>();
            jar.stream().forEach(e -> names.add(e.getName()));
            names.sort(null);
            assertEquals(List.of("A.java", "META-INF/MANIFEST.MF", "kd/R.java"), names);
        }
    }

    @Test
    void reportsConfigurationErrors() throws Exception {
        // A file attribute holding only a space is reported with the empty-attribute error,
        // prefixed by 工程打包- and the project folder name.
        run("<build><jar file=' '><source path='src'/></jar></build>");
        assertEquals(List.of("工程打包-" + dir.getFileName() + ": 打包错误: jar file属性不能为空。"), HostLog.of("Message"));

        // The log is cleared again so that get(0) below is the second run's message and not the
        // first one's.
        HostFixture.reset();
        // A target named out/x.zip is rejected, and the message quotes the value as it was
        // written.
        run("<build><jar file='out/x.zip'><source path='src'/></jar></build>");
        assertTrue(HostLog.of("Message").get(0).contains("jar file属性不正确: out/x.zip"));
    }

    @Test
    void missingConfigurationDisablesTheActionAndTellsWhenForced() {
        // With no cosmic.build.xml in the folder the presentation comes back disabled. With the
        // last argument true, the missing file is still reported in the log.
        Project project = HostFixture.open(dir);
        assertEquals(false, PluginHost.runAction("kd.cosmic.BuildAction", project, null, true).isEnabled());
        HostFixture.close(project);
        assertEquals(List.of("工程打包-" + dir.getFileName() + ": 缺少打包配置文件: cosmic.build.xml"), HostLog.of("Message"));
    }

    /**
     * The parent folders are created first so that nested paths such as src/kd/A.java can be
     * written directly.
     */
    private void write(String path, String content) throws Exception {
        Path p = dir.resolve(path);
        Files.createDirectories(p.getParent());
        Files.writeString(p, content);
    }
}
