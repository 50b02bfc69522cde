/* Stand-in for the IntelliJ platform's XmlTag, over a DOM element. */
package com.intellij.psi.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlTag {
    private final Element element;

    XmlTag(Element element) {
        this.element = element;
    }

    public String getName() {
        return element.getTagName();
    }

    public String getAttributeValue(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public XmlTag[] findSubTags(String name) {
        List<XmlTag> tags = new ArrayList<>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                tags.add(new XmlTag((Element) n));
            }
        }
        return tags.toArray(new XmlTag[0]);
    }

    public XmlTag findFirstSubTag(String name) {
        XmlTag[] tags = findSubTags(name);
        return tags.length == 0 ? null : tags[0];
    }

    public XmlTagValue getValue() {
        return new XmlTagValue(element.getTextContent());
    }
}
