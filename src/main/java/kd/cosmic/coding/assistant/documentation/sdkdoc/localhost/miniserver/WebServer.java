/*
 * Runs a small blocking HTTP server: start binds a server socket, accepts connections in a loop
 * and hands each one to a pool of four threads. There handle parses a Request and writes a
 * Response through the shared RequestHandler. The static instance points at the live server, and
 * constructing a new server shuts the previous one down first. shutdown closes the socket, which
 * ends the accept loop, and also stops the pool and disposes the handler.
 */
package kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.miniserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * web服务器
 * 
 */
public final class WebServer {
    
    public static final String CHARSET = "UTF-8";
    public static Date startTime;
    public static Date startTimeNextDay;
    
    public static final int CACHE_MAX_FILESIZE = 1024 * 1024;
    
    private static WebServer instance;
    public static WebServer get() {
        return instance;
    }
    
    private final int threadSize = 4;
    private final int threadPoolQueueSize = 100;
    
    private int port;
    private ServerSocket ss;
    /**
     * Fixed pool of four threads with a queue of 100; when the queue is full, CallerRunsPolicy
     * runs the task on the accepting thread, which delays the next accept until that task
     * finishes.
     */
    private ExecutorService es = new ThreadPoolExecutor(threadSize, threadSize, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(threadPoolQueueSize), new ThreadPoolExecutor.CallerRunsPolicy());
    /**
     * Lets shutdown's cleanup run only once, although both the accept loop and outside callers
     * invoke it.
     */
    private AtomicBoolean shutdown = new AtomicBoolean();
    private final RequestHandler requestHandler;
    
    public WebServer(RequestHandler requestHandler, int port) {
        this.requestHandler = requestHandler;
        this.port = port;
        int round = 0;
        // Makes up to eleven attempts, 200 ms apart, to shut down the previous instance; shutdown
        // clears instance, so the loop normally ends after one round, and if instance is still set
        // afterwards the constructor throws.
        while (instance != null) {
            if (round++ > 10) {
                throw new IllegalStateException("Previous server instance still running.");
            }
            try {
                instance.shutdown();
                Thread.sleep(200);
            } catch (Exception e) {
                // ignore
            }
        }

        startTime = new Date();
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(startTime);
        // Adding one day rolls over month ends, so the 31st becomes the 1st of the next month.
        gc.add(Calendar.DAY_OF_MONTH, 1);
        startTimeNextDay = gc.getTime();
        instance = this;
    }
    
    public int getPort() {
        return port;
    }
    
    private static String getLocalIP() {
        try {
            return Inet4Address.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
        }
        return "localhost";
    }

    public void start() {
        try {
            // Backlog of 4 on every IPv4 interface; a bind failure, such as a port already in use,
            // is logged and rethrown with the port.
            ss = new ServerSocket(port, 4, InetAddress.getByName("0.0.0.0"));
            ServerLogger.info("SDK document server started:" + "\r\n\t" +
                    "requestHandler=" + requestHandler.getClass().getName() +
                    "\r\n\t" +
                    "address=http://" + getLocalIP() + ":" + port);
        } catch (IOException e) {
            ServerLogger.error(e);
            throw new RuntimeException(e.getMessage() + ", port=" + port, e);
        }

        // accept blocks until a connection arrives or shutdown closes the socket, which makes it
        // throw SocketException and ends the loop; the shutdown call after the loop then does
        // nothing if shutdown already ran.
        while (!shutdown.get()) {
            try {
                Socket socket = ss.accept();
                es.submit(() ->
                    handle(socket)
                );
            } catch (SocketException e) {
                // ignore
                break;
            } catch (Exception e) {
                ServerLogger.error(e);
                break;
            }
        }
        shutdown();
    }
    
    public void shutdown() {
        if (shutdown.compareAndSet(false, true)) {
            ServerLogger.info("shutdown...");
            try {
                if (ss != null) {
                    ss.close();
                }
            } catch (IOException e) {
                // ignore
            }
            // Stops taking new tasks, while connections already queued are still handled.
            es.shutdown();
            requestHandler.dispose();
            instance = null;
            ServerLogger.info("SDK document server stopped.");
        }
    }
    
    private void handle(Socket socket) {
        try {
            try (InputStream input = socket.getInputStream()) {
                try (OutputStream output = socket.getOutputStream()) {
                    Request request = new Request(input);
                    request.parse();
                    String uri = request.getUri();
                    // A request line without two spaces yields a null uri, and the socket is
                    // closed without any reply.
                    if (uri == null) {
                        return;
                    }
                    new Response(output, request, requestHandler).response();
                }
            }
        } catch (Exception e) {
            ServerLogger.error(e);
        } finally {
            // The socket is closed in every case after the streams, so each connection serves
            // exactly one request.
            try {
                socket.close();
            } catch (IOException e) {
                ServerLogger.error(e);
            }
        }
    }
}
