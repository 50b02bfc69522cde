/* Stand-in for the IntelliJ platform's XmlFile: the file parsed with the JDK's DOM when its document is asked for. */
package com.intellij.psi.xml;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlFile extends PsiFile {
    public XmlFile(Project project, VirtualFile file) {
        super(project, file);
    }

    public XmlDocument getDocument() {
        try {
            var dbf = DocumentBuilderFactory.newDefaultInstance();
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return new XmlDocument(dbf.newDocumentBuilder().parse(getVirtualFile().toFile()));
        } catch (Exception e) {
            return new XmlDocument(null);
        }
    }
}
