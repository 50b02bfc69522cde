/*
 * Runs the convert-to-Eclipse action on a temporary demo project whose jars sit in a sibling
 * demo-server folder, then parses the .classpath it writes. Generated entries carry gen="true" and
 * list the jars present at the time of each run. A second run replaces only those generated
 * entries and keeps the user's own entries, any comment and an existing .project. A .classpath
 * that cannot be parsed is left as it is, and the parser's message is reported.
 */
package kd.cosmic.coding.assistant.project.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intellij.openapi.project.Project;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import kd.cosmic.coding.assistant.HostFixture;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import standin.host.HostLog;
import standin.host.PluginHost;

class Convert2EclipseActionTest {
    @TempDir
    Path root;

    @BeforeEach
    void setUp() throws Exception {
        HostFixture.reset();
        // Each test converts the demo folder, so it must exist. Jars are placed beside it, under
        // demo-server.
        Files.createDirectories(root.resolve("demo"));
    }

    @Test
    void writesEclipseFilesThenReplacesOnlyGeneratedEntries() throws Exception {
        // The jars are found in subfolders too, such as lib/bos, and their entries use the
        // absolute paths returned here.
        Path a = jar("lib/a.jar");
        Path b = jar("lib/bos/b.jar");
        String cp = convert();
        assertEquals(List.of(": 转换为Eclipse工程完毕!"), HostLog.of("Message"));
        assertEquals(true, Files.readString(root.resolve("demo/.project")).contains("<name>demo</name>"));
        assertEquals(List.of("lib " + a, "lib " + b), entries(cp, true));
        // The entries the action adds without the gen flag are the src/main/java source, the JRE
        // container and the bin output.
        assertEquals(List.of("src src/main/java", "con org.eclipse.jdt.launching.JRE_CONTAINER", "output bin"), entries(cp, false));

        // These lines simulate the user's own edits before the second run: a custom .project and
        // an extra own.jar entry. Meanwhile a.jar is removed and c.jar is added.
        Files.writeString(root.resolve("demo/.project"), "mine");
        Files.writeString(root.resolve("demo/.classpath"), cp.replace("</classpath>", "<classpathentry kind=\"lib\" path=\"own.jar\"/></classpath>"));
        Files.delete(a);
        Path c = jar("lib/c.jar");
        cp = convert();
        // The existing .project is not overwritten.
        assertEquals("mine", Files.readString(root.resolve("demo/.project")));
        // The generated entries now follow the jars on disk: a.jar is gone, b.jar stays and c.jar
        // is new.
        assertEquals(List.of("lib " + b, "lib " + c), entries(cp, true));
        // own.jar remains the fourth entry without the gen flag, after the three default entries.
        assertEquals("lib own.jar", entries(cp, false).get(3));
        // The log is not cleared between the two runs, so it holds one message for each
        // conversion.
        assertEquals(2, HostLog.of("Message").size());
    }

    @Test
    void unreadableClasspathIsKeptAndANewOneHasEscapedJarPaths() throws Exception {
        // A folder name with &, quotes and < only parses back through entries() if the action
        // escapes the path in the XML. The parsed path then equals the real one.
        Path odd = jar("r&d \"x\"<1/odd.jar");
        Files.writeString(root.resolve("demo/.classpath"), "not xml");
        // The unparsable file is returned byte for byte, and the reported message is the XML
        // parser's own error text.
        assertEquals("not xml", convert());
        assertEquals(List.of(": Content is not allowed in prolog."), HostLog.of("Message"));
        Files.delete(root.resolve("demo/.classpath"));
        // The log is cleared so that only the second conversion's message is compared.
        HostLog.clear();
        assertEquals(List.of("lib " + odd), entries(convert(), true));
        assertEquals(List.of(": 转换为Eclipse工程完毕!"), HostLog.of("Message"));
    }

    @Test
    void classpathWithALeadingCommentKeepsItsOwnEntries() throws Exception {
        Path a = jar("lib/a.jar");
        Files.writeString(root.resolve("demo/.classpath"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- mine -->\n"
                + "<classpath>\n\t<classpathentry kind=\"lib\" path=\"own.jar\"/>\n</classpath>\n");
        String cp = convert();
        assertEquals(List.of("lib own.jar"), entries(cp, false));
        assertEquals(List.of("lib " + a), entries(cp, true));
        // The comment before the root element must still be present after the entries are
        // rewritten.
        assertEquals(true, cp.contains("<!-- mine -->"));
    }

    private Path jar(String path) throws Exception {
        Path p = root.resolve("demo-server").resolve(path);
        Files.createDirectories(p.getParent());
        // Zero-byte files are enough here, because only the jar paths are compared.
        return Files.write(p, new byte[0]);
    }

    private String convert() throws Exception {
        Project project = HostFixture.open(root.resolve("demo"));
        PluginHost.runAction("kd.cosmic.Convert2EclipseAction", project, null, false);
        HostFixture.close(project);
        return Files.readString(root.resolve("demo/.classpath"));
    }

    /**
     * Entries are split by their gen attribute. An entry without that attribute yields "", so it
     * counts as not generated.
     */
    private static List<String> entries(String xml, boolean gen) throws Exception {
        NodeList nodes = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName("classpathentry");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            if (e.getAttribute("gen").equals("true") == gen) {
                list.add(e.getAttribute("kind") + " " + e.getAttribute("path"));
            }
        }
        return list;
    }
}
