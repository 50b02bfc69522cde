/* Stand-in for the IntelliJ platform's HttpRequests, over java.net. */
package com.intellij.util.io;

public class HttpRequests {
    public static RequestBuilder request(String url) {
        return new RequestBuilder(url);
    }
}
