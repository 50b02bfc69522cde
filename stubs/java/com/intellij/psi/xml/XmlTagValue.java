/* Stand-in for the IntelliJ platform's XmlTagValue. */
package com.intellij.psi.xml;

public class XmlTagValue {
    private final String text;

    XmlTagValue(String text) {
        this.text = text;
    }

    public String getTrimmedText() {
        return text.trim();
    }
}
