/*
 * Tests the file-creation actions: the inherit-plugin dialog, the extend-point popup and the
 * microservice popup. HostUi.inputs maps a prompt title to the text typed there,
 * PluginHost.runAction runs an action on a folder, and the tests then read the written file.
 * HostLog channels record what the UI did: Popup for popup steps, Editor for opened files, Message
 * for error messages and Dialog for dialog states. Each test opens a project in a temporary folder
 * holding the package folder kd/demo under src/main/java and closes it afterwards.
 */
package kd.cosmic.coding.assistant.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import kd.cosmic.coding.assistant.HostFixture;
import kd.cosmic.coding.assistant.template.plugin.SelectParentPluginDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostLog;
import standin.host.HostUi;
import standin.host.PluginHost;

class CreateFileActionsTest {
    private static final String EXTEND = "kd.cosmic.CreatePluginExtendPointAction";
    private static final String SERVICE = "kd.cosmic.CreateServiceAction";

    @TempDir
    Path dir;
    /**
     * Package folder whose path below src/main/java gives the expected line "package kd.demo;".
     */
    Path pkg;
    Project project;

    @BeforeEach
    void setUp() throws Exception {
        HostFixture.reset();
        pkg = Files.createDirectories(dir.resolve("src/main/java/kd/demo"));
        project = HostFixture.open(dir);
    }

    @AfterEach
    void tearDown() {
        HostFixture.close(project);
    }

    @Test
    void inheritPluginDialogWritesTheFilteredBaseClassSubclass() throws Exception {
        // Answers for the dialog's two prompts: the class name and the filter keyword.
        HostUi.inputs.put("类名", "MyListPlugin");
        // TreeList filters the base classes down to AbstractTreeListPlugin, whose description
        // becomes the class comment.
        HostUi.inputs.put("查询关键字", "TreeList");
        PluginHost.runAction("kd.cosmic.CreateInheritPluginAction", project, pkg.toString(), false);
        Path file = pkg.resolve("MyListPlugin.java");
        assertEquals("package kd.demo;\n\nimport kd.bos.list.plugin.AbstractTreeListPlugin;\n\n/**\n * 左树右表单据列表插件\n */\n"
                + "public class MyListPlugin extends AbstractTreeListPlugin {\n}", Files.readString(file));
        // The new file is opened in the editor.
        assertEquals(List.of(file.toString()), HostLog.of("Editor"));
    }

    @Test
    void inheritDialogNumbersFilteredRowsAndStaysOpenOnBadNames() throws Exception {
        // Existing file so that the name Taken collides.
        Files.writeString(pkg.resolve("Taken.java"), "class Taken {}");
        // Builds the dialog directly so its table and row header can be inspected between shows.
        SelectParentPluginDialog d = new SelectParentPluginDialog(project, new PsiDirectory(project, new VirtualFile(pkg.toFile())));
        JScrollPane sp = find(d.getContentPanel());
        JTable table = (JTable) sp.getViewport().getView();
        // Row numbers live in a separate table in the scroll pane's row header.
        JTable header = (JTable) sp.getRowHeader().getView();
        // Runs queued UI work before the tables are read.
        HostUi.flush();
        // Unfiltered, the header numbers 1 to n match the row count.
        assertEquals(numbers(table.getRowCount()), column(header));
        // OK starts disabled, before any name has been entered.
        assertFalse(d.isOKActionEnabled());

        HostUi.inputs.put("类名", "9Bad");
        HostUi.inputs.put("查询关键字", "报表");
        d.show();
        // The 报表 filter leaves three rows, renumbered 1 to 3; the invalid name 9Bad keeps the
        // dialog open.
        assertEquals(List.of(1, 2, 3), column(header));
        HostUi.inputs.put("类名", "Taken");
        d.show();
        // The clashing name Taken also leaves the dialog not OK.
        assertFalse(d.isOK());
        // One message for each rejected name, in order: not a valid Java class name, then file
        // already exists.
        assertEquals(List.of(": 不是有效的Java类名: 9Bad", ": 文件已存在: Taken.java"), HostLog.of("Message"));

        HostUi.inputs.put("查询关键字", "nothing");
        d.show();
        // A filter with no matches empties the row header and the dialog logs OK as disabled.
        assertEquals(List.of(), column(header));
        assertTrue(HostLog.of("Dialog").contains("新建 继承插件: OK is disabled"));

        // .Good.java is accepted and gives class Good in Good.java, so a leading dot and the .java
        // suffix are stripped.
        HostUi.inputs.put("类名", ".Good.java");
        HostUi.inputs.put("查询关键字", "");
        d.show();
        assertTrue(d.isOK());
        // With an empty filter the written class extends AbstractFormPlugin.
        assertTrue(Files.readString(pkg.resolve("Good.java")).contains("class Good extends AbstractFormPlugin"));
    }

    @Test
    void extendPointPopupWritesTheClassAndCloses() throws Exception {
        create(EXTEND, "新建 扩展点插件", "MyExt", "扩展点插件");
    }

    @Test
    void servicePopupWritesTheClassAndCloses() throws Exception {
        create(SERVICE, "新建 微服务", "MySvc", "微服务");
    }

    @Test
    void popupsIgnoreAnEmptyNameAndShowErrorsWhileOpen() throws Exception {
        Files.writeString(pkg.resolve("Taken.java"), "class Taken {}");
        // Each pair is an action id and its popup title.
        for (String[] a : new String[][]{{EXTEND, "新建 扩展点插件"}, {SERVICE, "新建 微服务"}}) {
            // An empty name, a Java keyword, and the name of an existing file.
            for (String name : new String[]{"", "class", "Taken"}) {
                // Clears the logs so each case sees only its own popup entries.
                HostFixture.reset();
                HostUi.inputs.put(a[1], name);
                PluginHost.runAction(a[0], project, pkg.toString(), false);
                String error = name.isEmpty() ? null : name.equals("class") ? "不是有效的Java类名: class" : "文件已存在: Taken.java";
                // The expected log is the title, the error if any, then left open and cancelled;
                // for "class" that is [title, "error: 不是有效的Java类名: class", title + ": left open,
                // cancelled"].
                List<String> expected = new ArrayList<>(List.of(a[1], a[1] + ": left open, cancelled"));
                if (error != null) {
                    expected.add(1, "error: " + error);
                }
                assertEquals(expected, HostLog.of("Popup"));
            }
        }
        // No case wrote a file: Taken.java is still the only one.
        assertEquals(List.of("Taken.java"), List.of(pkg.toFile().list()));
        // With no folder given the service action is disabled.
        assertFalse(PluginHost.runAction(SERVICE, project, null, false).isEnabled());
    }

    @Test
    void packageIsTheFolderBelowItsSourceRoot() throws Exception {
        // The folder below the source root gives the package: src/test/java/a/b gives "package
        // a.b;".
        create(SERVICE, "新建 微服务", "TestSvc", "微服务", Files.createDirectories(dir.resolve("src/test/java/a/b")), "package a.b;");
        // The source root itself gives no package line, so the expected prefix is empty.
        create(SERVICE, "新建 微服务", "RootSvc", "微服务", dir.resolve("src/main/java"), "");
        // other/kd lies under neither source folder used here and also gets no package line.
        create(SERVICE, "新建 微服务", "OtherSvc", "微服务", Files.createDirectories(dir.resolve("other/kd")), "");
    }

    private void create(String id, String title, String name, String desc) throws Exception {
        create(id, title, name, desc, pkg, "package kd.demo;");
    }

    private void create(String id, String title, String name, String desc, Path folder, String pk) throws Exception {
        HostFixture.reset();
        HostUi.inputs.put(title, name);
        PluginHost.runAction(id, project, folder.toString(), false);
        Path file = folder.resolve(name + ".java");
        assertEquals(pk + "\n\n/**\n * " + desc + "\n */\npublic class " + name + " {\n}", Files.readString(file));
        // A successful popup logs its title, then title + ": OK".
        assertEquals(List.of(title, title + ": OK"), HostLog.of("Popup"));
        assertEquals(List.of(file.toString()), HostLog.of("Editor"));
    }

    /**
     * The list 1..n, empty when n is 0, compared with the row header's numbers.
     */
    private static List<Integer> numbers(int n) {
        List<Integer> list = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * Values of the first column, one per row.
     */
    private static List<Object> column(JTable t) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < t.getRowCount(); i++) {
            list.add(t.getValueAt(i, 0));
        }
        return list;
    }

    /**
     * Depth-first search returning the first JScrollPane met, or null; components that are not
     * containers have no children to search.
     */
    private static JScrollPane find(Component c) {
        if (c instanceof JScrollPane) {
            return (JScrollPane) c;
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            JScrollPane sp = find(child);
            if (sp != null) {
                return sp;
            }
        }
        return null;
    }
}
