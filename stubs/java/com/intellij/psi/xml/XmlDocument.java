/* Stand-in for the IntelliJ platform's XmlDocument. */
package com.intellij.psi.xml;

import org.w3c.dom.Document;

public class XmlDocument {
    private final Document document;

    XmlDocument(Document document) {
        this.document = document;
    }

    public XmlTag getRootTag() {
        return document == null ? null : new XmlTag(document.getDocumentElement());
    }
}
