/*
 * Starts a server main class through run configurations in temporary projects and checks what the
 * run watcher reports. The cases are the startup notice with the browser opening the address, the
 * hints for a wrong context address, a wrong cluster or tenant code and a listen port that differs
 * from the address port, and that only application runs of projects with cosmic.properties are
 * watched. Every started process and every opened project is recorded so that tearDown can stop
 * and close them. Messages appear in the background, so they are read by polling HostLog.
 */
package kd.cosmic.coding.assistant.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intellij.openapi.project.Project;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.cosmic.coding.assistant.HostFixture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostLog;
import standin.host.HostUi;
import standin.host.PluginHost;

/** The run watcher checks 30 s after the start, then every 10 s: each scenario waits that long. */
class RunWatcherTest {
    @TempDir
    Path dir;
    /**
     * Processes are tracked here so that tearDown still stops them when an assertion fails halfway
     * through a test.
     */
    private final List<Process> started = new ArrayList<>();
    private final List<Project> opened = new ArrayList<>();

    @BeforeEach
    void setUp() {
        HostFixture.reset();
    }

    @AfterEach
    void tearDown() throws Exception {
        for (Process p : started) {
            // Each process is destroyed and awaited before projects are closed and the temporary
            // folder is removed.
            p.destroy();
            p.onExit().get();
        }
        opened.forEach(HostFixture::close);
    }

    @Test
    void tellsWhenTheServerIsUpAndOpensItsAddress() throws Exception {
        // Both the server's listen port and its contextUrl use this free port, so the watcher
        // finds the server up at the address it was given.
        int port = port();
        String url = "http://127.0.0.1:" + port + "/ierp";
        run(project("app", true), true, "-DJETTY_WEB_PORT=" + port, "-Ddomain.contextUrl=" + url);
        // Besides the notice, the Browse log shows that the address itself was opened.
        assertEquals(List.of("提示: 苍穹调试服务已启动，访问地址：<a href=\"" + url + "\">" + url + "</a> [打开/取消]"), shown());
        assertEquals(List.of(url), HostLog.of("Browse"));

        // a run of a profile alone, no run configuration selected: watched the same way
        started.get(0).destroy();
        // The first server must have fully exited, and the log must be cleared, before the second
        // run reuses the same check.
        started.get(0).onExit().get();
        HostFixture.reset();
        port = port();
        url = "http://127.0.0.1:" + port + "/ierp";
        // Unlike run(), this passes false as the last flag, which is the run without a selected
        // configuration described in the comment above.
        started.add(PluginHost.runConfiguration(project("unsaved", true), "standin.cosmic.CosmicServerMain",
                List.of("-DJETTY_WEB_PORT=" + port, "-Ddomain.contextUrl=" + url), true, false));
        // Only the count is checked because the text is the same notice as before, now with the
        // new port.
        assertEquals(1, shown().size());
        assertEquals(List.of(url), HostLog.of("Browse"));
    }

    @Test
    void showsWhatIsWrongWithTheServer() throws Exception {
        Project project = project("app", true);
        int port = port();
        String url = "http://127.0.0.1:" + port + "/ierp";
        // Every errorOf call takes a fresh port, because the process from the previous call has
        // only just been destroyed.
        assertEquals(List.of("提示: 请检查配置项 domain.contextUrl(访问地址) 是否正确!"), errorOf(project,
                "-DJETTY_WEB_PORT=" + port, "-Ddomain.contextUrl=" + url, "-Dstandin.contextPath=/"));

        port = port();
        url = "http://127.0.0.1:" + port + "/ierp";
        assertEquals(List.of("提示: 苍穹服务配置的集群编码[cosmic]或租户编码[t1]不正确，请在启动类中修改正确后再重新运行。"),
                errorOf(project, "-DJETTY_WEB_PORT=" + port, "-Ddomain.contextUrl=" + url,
                        "-Dstandin.loginMode=zk", "-DclusterName=cosmic", "-Ddomain.tenantCode=t1"));

        port = port();
        url = "http://127.0.0.1:" + (port + 1) + "/ierp";
        assertEquals(List.of("提示: 苍穹服务监听端口与苍穹访问地址的端口不相同。监听端口：" + port + "，访问地址：" + url + "，请检查！"),
                errorOf(project, "-DJETTY_WEB_PORT=" + port, "-Ddomain.contextUrl=" + url));
    }

    @Test
    void watchesOnlyApplicationRunsOfPlatformProjectsAndStopsWhenTheyEnd() throws Exception {
        Project app = project("app", true);
        Project plain = project("plain", false);
        int port = port();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.out is captured because the watcher prints its decision for each run there. The
        // finally block restores it even when a run throws.
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // A run that is not an application run should give the first decision, false.
            run(app, false);
            // watched, and ends at once (no properties): processTerminated must stop its watch
            run(app, true).onExit().get();
            // a server that is up, in a project without cosmic.properties: any watch would find it
            run(plain, true, "-DJETTY_WEB_PORT=" + port, "-Ddomain.contextUrl=http://127.0.0.1:" + port + "/ierp");
        } finally {
            System.setOut(out);
        }
        List<String> decisions = new ArrayList<>();
        // Each printed decision is the word after 判断是否是启动苍穹服务..., collected in the order the three
        // runs above were made.
        Matcher m = Pattern.compile("判断是否是启动苍穹服务\\.\\.\\.(\\w+)").matcher(log.toString(StandardCharsets.UTF_8));
        while (m.find()) {
            decisions.add(m.group(1));
        }
        // The expected decisions are false for the non-application run, true for the application
        // run of the app project and false for the plain project without cosmic.properties.
        assertEquals(List.of("false", "true", "false"), decisions);
        // Sleeping past the first check at 30 s, with a margin, gives any watch still running the
        // chance to post a message. An empty log after the flush shows that neither the ended run
        // nor the plain project was watched.
        Thread.sleep(36_000);
        HostUi.flush();
        assertEquals(List.of(), HostLog.of("Message"));
    }

    private Project project(String name, boolean cosmic) throws Exception {
        Path path = Files.createDirectories(dir.resolve(name));
        if (cosmic) {
            Files.writeString(path.resolve("cosmic.properties"), "");
        }
        Project project = HostFixture.open(path);
        opened.add(project);
        HostFixture.reset(); // opening tells that cosmic.properties names no MCServerURL
        return project;
    }

    private Process run(Project project, boolean application, String... jvm) throws Exception {
        Process p = PluginHost.runConfiguration(project, "standin.cosmic.CosmicServerMain", List.of(jvm), application, true);
        started.add(p);
        return p;
    }

    private List<String> errorOf(Project project, String... jvm) throws Exception {
        // errorOf waits for the message, then stops the process and waits for its exit. The log is
        // cleared only after the messages have been copied, so that the next call starts empty.
        Process p = run(project, true, jvm);
        List<String> shown = shown();
        p.destroy();
        p.onExit().get();
        HostFixture.reset();
        return shown;
    }

    private List<String> shown() throws Exception {
        // This polls for up to 100 × 500 ms = 50 s, which covers the first check at 30 s. The loop
        // stops as soon as any message appears.
        for (int i = 0; i < 100 && HostLog.of("Message").isEmpty(); i++) {
            Thread.sleep(500);
        }
        HostUi.flush();
        return HostLog.of("Message");
    }

    private static int port() throws Exception {
        // Binding port 0 lets the system pick a free port, which is released again when the socket
        // closes, before the server starts.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
