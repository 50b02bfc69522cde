/*
 * Stand-in host: reads the plug-in's META-INF/plugin.xml, as the IDE does when it loads a plug-in,
 * and creates the classes it registers. Whatever plugin.xml does not name is not found.
 */
package standin.host;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PluginXml {
    private static Element root;
    private static final Map<String, Object> instances = new ConcurrentHashMap<>();

    private PluginXml() {
    }

    public static synchronized Element root() {
        if (root == null) {
            try (InputStream is = PluginXml.class.getResourceAsStream("/META-INF/plugin.xml")) {
                if (is == null) {
                    throw new IllegalStateException("META-INF/plugin.xml not found on the class path");
                }
                Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(is);
                root = doc.getDocumentElement();
            } catch (Exception e) {
                throw new IllegalStateException("cannot read plugin.xml: " + e.getMessage(), e);
            }
        }
        return root;
    }

    /** Text of a direct child of idea-plugin, such as id or version. */
    public static String text(String tag) {
        for (Element e : children(root(), tag)) {
            return e.getTextContent().trim();
        }
        return null;
    }

    /** Elements registered under every extensions block, by tag name. */
    public static List<Element> extensions(String tag) {
        List<Element> list = new ArrayList<>();
        for (Element ext : children(root(), "extensions")) {
            list.addAll(children(ext, tag));
        }
        return list;
    }

    /** Every action element, in groups too. */
    public static List<Element> actions() {
        List<Element> list = new ArrayList<>();
        NodeList nodes = root().getElementsByTagName("action");
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    public static Element action(String id) {
        for (Element e : actions()) {
            if (id.equals(e.getAttribute("id"))) {
                return e;
            }
        }
        return null;
    }

    /** Application listener class names for a topic. */
    public static List<String> listeners(Class<?> topic) {
        List<String> list = new ArrayList<>();
        for (Element block : children(root(), "applicationListeners")) {
            for (Element l : children(block, "listener")) {
                if (topic.getName().equals(l.getAttribute("topic"))) {
                    list.add(l.getAttribute("class"));
                }
            }
        }
        return list;
    }

    public static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(n.getNodeName())) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** One instance per registered class, made with its no-argument constructor. */
    @SuppressWarnings("unchecked")
    public static <T> T instance(String className) {
        return (T) instances.computeIfAbsent(className, PluginXml::create);
    }

    public static Object create(String className) {
        try {
            var c = Class.forName(className);
            var ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + className + ": " + e, e);
        }
    }
}
