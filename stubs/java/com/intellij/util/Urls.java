/* Stand-in for the IntelliJ platform's Urls. */
package com.intellij.util;

public class Urls {
    public static Url newFromEncoded(String url) {
        return new Url(url);
    }
}
