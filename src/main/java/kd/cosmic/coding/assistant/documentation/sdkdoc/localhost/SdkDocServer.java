/*
 * Starts and stops one shared WebServer that serves SdkDocRequestHandler on port, with the class
 * lock and the startup flag preventing a second start.
 */
package kd.cosmic.coding.assistant.documentation.sdkdoc.localhost;

import kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.miniserver.WebServer;

/**
 * SDK帮助文档辅助http服务器
 * <p>
 * 访问地址: http://127.0.0.1:2002/sdk
 *
 */
public class SdkDocServer {
    
    private static boolean startup = false;
    private static WebServer server;
    public static int port = 2002;
    
    public static synchronized void startServer() {
        if (!startup) {
            startup = true;
            // The server runs on its own thread because start blocks in its accept loop; server
            // stays null until that thread has built it.
            new Thread(() -> {
                server = new WebServer(new SdkDocRequestHandler(), port);
                server.start();
            }).start();
        }
    }
    
    public static synchronized void stopServer() {
        if (startup) {
            if (server != null) {
                server.shutdown();
            }
            startup = false;
        }
    }
}
