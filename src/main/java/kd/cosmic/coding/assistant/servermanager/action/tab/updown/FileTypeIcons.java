/*
 * Maps file extensions to IntelliJ platform icons for showing files in a list. A static table is
 * filled once when the class loads, pairing each extension with an icon. Lookup falls back to the
 * generic any-type icon for anything not in the table.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.updown;

import com.intellij.icons.AllIcons;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public class FileTypeIcons {

    /**
     * Keys are lowercase extensions with their leading dot, and lookup is exact and
     * case-sensitive, so "XML" or ".XML" find nothing and get the generic icon.
     */
    private static Map<String, Icon> extIconMap = new HashMap<>();

    static {
        extIconMap.put(".xml", AllIcons.FileTypes.Xml);
        extIconMap.put(".dtd", AllIcons.FileTypes.Dtd);
        extIconMap.put(".html", AllIcons.FileTypes.Html);
        extIconMap.put(".htm", AllIcons.FileTypes.Html);
        extIconMap.put(".xhtml", AllIcons.FileTypes.Xhtml);
        extIconMap.put(".css", AllIcons.FileTypes.Css);
        extIconMap.put(".properties", AllIcons.FileTypes.Properties);
        extIconMap.put(".json", AllIcons.FileTypes.Json);
        extIconMap.put(".conf", AllIcons.FileTypes.Config);
        extIconMap.put(".text", AllIcons.FileTypes.Text);
        extIconMap.put(".js", AllIcons.FileTypes.JavaScript);
        extIconMap.put(".sh", AllIcons.FileTypes.Text);
        extIconMap.put(".txt", AllIcons.FileTypes.Text);
        extIconMap.put(".jsp", AllIcons.FileTypes.Jsp);
        extIconMap.put(".yaml", AllIcons.FileTypes.Yaml);
        extIconMap.put(".mf", AllIcons.FileTypes.Manifest);
        extIconMap.put(".java", AllIcons.FileTypes.Java);
        extIconMap.put(".class", AllIcons.FileTypes.JavaClass);
        extIconMap.put(".zip", AllIcons.FileTypes.Archive);
        extIconMap.put(".jar", AllIcons.Nodes.PpJar);
    }

    /**
     * Pass the extension with its dot, such as ".json". A null or unregistered value falls through
     * to the generic icon because HashMap.get returns null for it.
     */
    public static Icon getIcon(String ext) {
        Icon icon = extIconMap.get(ext);
        if (icon != null) {
            return icon;
        }
        return AllIcons.FileTypes.Any_type;
    }
}
