/*
 * Callback interface whose single method receives a URLConnection to act on.
 */
package kd.cosmic.coding.assistant.util.devportal;

import java.net.URLConnection;

public interface HttpRequestBackHandler {
    void handle(URLConnection con);
}
