/*
 * Contract between WebServer and its content: request returns the body text for a parsed request,
 * and dispose is called once when the server shuts down.
 */
package kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.miniserver;

public interface RequestHandler {
    String request(Request req);
    void dispose();
}
