/*
 * Generates Eclipse .project and .classpath files for the open IntelliJ project. Every class root
 * of every module library is collected as a forward-slash path and written as a classpathentry
 * marked gen="true". A missing .project is built from a bundled template and an existing one is
 * left alone. An existing .classpath is edited in place: only the entries marked gen are replaced,
 * so the user's own entries survive. A missing .classpath is built from a template. Afterwards the
 * base directory is refreshed in the IDE and a completion or error message is shown.
 */
package kd.cosmic.coding.assistant.project.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import kd.cosmic.coding.assistant.project.init.ProjectInitializer;
import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.util.string.ReplaceUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Convert2EclipseAction extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();

        List<String> jars = new ArrayList<>();
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            // A library used by several modules appears once per module, so the list can hold
            // duplicate paths; returning true continues to the next library.
            ModuleRootManager.getInstance(module).orderEntries().forEachLibrary(library -> {
                for (VirtualFile vf : library.getFiles(OrderRootType.CLASSES)) {
                    // Backslashes are turned into slashes so Windows paths match the form Eclipse
                    // stores.
                    jars.add(vf.getPresentableUrl().replace('\\', '/'));
                }
                return true;
            });
        }
        
        try {
            createProjectFile(project);
            createOrUpdateClasspathFile(project, jars);
            RuntimeStat.onConvert2Eclipse();
            // The refresh is asynchronous and non-recursive, so the IDE notices the new files in
            // the project root.
            VirtualFileManager.getInstance().findFileByNioPath(Paths.get(project.getBasePath())).refresh(true, false);
            Messages.showInfoMessage(e.getPresentation().getText() + "完毕!", "");
        } catch (Exception ex) {
            Messages.showErrorDialog(ex.getMessage(), "");
        }
    }

    private void createProjectFile(Project project) throws IOException {
        String path = project.getBasePath() + "/.project"; 
        // An existing .project is never overwritten; only ${PROJECT_NAME} is filled in when the
        // file is created.
        if (!new File(path).exists()) {
            Map<String, String> varMap = new HashMap<>();
            varMap.put("${PROJECT_NAME}", project.getName());
            save("/template/eclipse/.project", path, varMap);
        }
    }

    private void createOrUpdateClasspathFile(Project project, List<String> jars) throws Exception {
        String path = project.getBasePath() + "/.classpath";
        
        // When the file exists the method returns from inside this block; the template branch
        // below runs only for a new file.
        if (new File(path).exists()) {
            // update it
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultInstance();
                // keep external entities and DTDs out of the parse
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document doc = dbf.newDocumentBuilder().parse(path);
                
                Node classpath = doc.getDocumentElement();
                if (classpath != null) {
                    NodeList childNodes = classpath.getChildNodes();
                    
                    // Nodes are removed after the scan because the child NodeList is live, and
                    // removing items while walking it by index would skip the following siblings.
                    List<Node> removed = new ArrayList<>(1024);
                    
                    int n = childNodes.getLength();
                    for (int i = 0; i < n; i++) {
                        Node classpathentry = childNodes.item(i);
                        if (classpathentry == null)
                            continue;
                        
                        // Whitespace-only text nodes are dropped so the indenting transformer does
                        // not stack blank lines on each run. A text node with content falls
                        // through and is skipped by the name check below.
                        if (Node.TEXT_NODE == classpathentry.getNodeType() ) {
                            String s = classpathentry.getNodeValue();
                            s = s.replace(" ", "").replace("\r", "").replace("\n", "").replace("\t", "");
                            if (s.length() == 0) {
                                removed.add(classpathentry);
                                continue;
                            }
                        }
                        

                        
                        if (! "classpathentry".equals(classpathentry.getNodeName()))
                            continue;

                        // Only entries with gen="true", which this action writes itself, are
                        // replaced. For example, a file with one src entry and three generated
                        // jars, rerun with five jars, ends with the src entry plus five generated
                        // entries.
                        Node gen = classpathentry.getAttributes().getNamedItem("gen");
                        if (gen != null && "true".equals(gen.getNodeValue())) {
                            removed.add(classpathentry);
                        }
                    }
                    
                    for (Node node : removed) {
                        classpath.removeChild(node);
                    }

                    // New entries are appended after the kept ones; setAttribute escapes the path
                    // when the document is serialised.
                    for (String jar : jars) {
                        Element node = doc.createElement("classpathentry");
                        node.setAttribute("kind", "lib");
                        node.setAttribute("gen", "true");
                        node.setAttribute("path", jar);
                        classpath.appendChild(node);
                    }
                }
             
                TransformerFactory factory = TransformerFactory.newDefaultInstance();
                // indent-number together with INDENT=yes makes the rewritten file indent nested
                // elements by four spaces, written as UTF-8 over the original file.
                factory.setAttribute("indent-number", 4);
                Transformer tf = factory.newTransformer();
                tf.setParameter(OutputKeys.VERSION, "1.0");
                tf.setParameter(OutputKeys.ENCODING, "UTF-8");
                tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                tf.setOutputProperty(OutputKeys.INDENT, "yes");
                tf.transform(new DOMSource(doc), new StreamResult(new File(path)));
                return;
                
            }catch (Exception e) {
                throw e;
            }


        }
        
        
        {
            // The template branch writes each entry on its own tab-indented line and escapes the
            // path by hand, because this text is substituted into the file as raw XML.
            StringBuilder libs = new StringBuilder(4094);
            for (String jar : jars) {
                // escape the path for use inside an XML attribute
                String escaped = jar.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
                libs.append("\r\n\t<classpathentry kind=\"lib\" gen=\"true\" path=\"" + escaped + "\"/>");
            }
            Map<String, String> varMap = new HashMap<>();
            varMap.put("${CLASSPATHENTRY}", libs.toString());
            save("/template/eclipse/.classpath", path, varMap);
        }
    }

    private void save(String tempRes, String outPath, Map<String, String> varMap) throws IOException {
        // The template is loaded as a classpath resource through ProjectInitializer's class and
        // read line by line.
        try (InputStream is = ProjectInitializer.class.getResourceAsStream(tempRes);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String line;
            List<String> lines = new ArrayList<>();
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }

            // ReplaceUtil substitutes each key of varMap, such as ${CLASSPATHENTRY}, and the
            // result is written as UTF-8, replacing any file at outPath.
            String content = ReplaceUtil.replaceVar(lines, varMap);
            try (OutputStream os = new BufferedOutputStream(new FileOutputStream(outPath))) {
                os.write(content.getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
