/* Stand-in for the IntelliJ platform's Url. */
package com.intellij.util;

public class Url {
    private final String url;

    Url(String url) {
        this.url = url;
    }

    public String toExternalForm() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
