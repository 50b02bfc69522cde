/*
 * Tests updating a local environment. A local McServer serves a sample environment described
 * either by update.json or by update.md5, a temporary project's cosmic.properties points at it,
 * and updates download into a sibling "<name>-server" folder. The tests check which files are left
 * and that a later update fetches only changed items. Opening a project with MCServerURL set
 * downloads when needed and starts the doc server on port 2002 and a Timer thread, and the last
 * close stops both. Also covered are the reports for a missing URL and failed downloads, with the
 * old descriptors kept, hasUpdate, and UpdateJson.saveOnUpdated.
 */
package kd.cosmic.coding.assistant.project.init.mc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.cosmic.coding.assistant.HostFixture;
import kd.cosmic.coding.assistant.setting.AppSettingsState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostLog;
import standin.host.HostUi;
import standin.host.PluginHost;
import standin.mc.McServer;
import standin.mc.SampleEnv;

class EnvironmentUpdateTest {
    private static final String ACTION = "kd.cosmic.UpdateEnvAction";
    /**
     * The same message is expected when a project opens without a URL and when an empty URL is
     * typed into the dialog.
     */
    private static final String NO_URL = "更新环境失败: 项目配置文件cosmic.properties中没有设置MCServerURL。";
    /** What an update leaves beside update.json / update.md5: named jars only, static files unpacked. */
    private static final List<String> ENV = List.of("mservice-cosmic/lib/biz/kd-biz-core-1.0.0.jar",
            "mservice-cosmic/lib/biz/kd-biz-form-1.0.0.jar", "mservice-cosmic/lib/bos/kd-bos-mvc-1.0.0.jar",
            "mservice-cosmic/lib/cus/kd-cus-demo-1.0.0.jar", "mservice-cosmic/lib/trd/kd-trd-json-1.0.0.jar",
            "static-file-service/index.html", "static-file-service/js/app.js");

    @TempDir
    Path root;
    /**
     * Servers are stopped after each test so their ports and folders are released.
     */
    private final List<McServer> servers = new ArrayList<>();

    @BeforeEach
    void setUp() {
        HostFixture.reset();
        // Unpacking uses one fixed charset in every test.
        AppSettingsState.getInstance().unzipperCharset = "UTF-8";
    }

    @AfterEach
    void tearDown() {
        servers.forEach(McServer::stop);
    }

    @Test
    void updateEnvDownloadsTheJsonLayoutThenOnlyTheChangedItem() throws Exception {
        String url = serve("srv", true);
        // MCServerURL starts empty, so the update takes the URL typed into the dialog.
        Path app = project("app", "MCServerURL=", true);
        assertTrue(update(app, url).isEnabled());

        // The typed URL is written back into cosmic.properties.
        assertEquals(url, props(app).getProperty("MCServerURL"));
        assertEquals(List.of("更新环境-app [服务地址:, OK, Cancel]"), HostLog.of("Dialog"));
        assertEquals(List.of("正在更新app环境"), HostLog.of("Task"));
        assertEquals(with("update.json"), files(root.resolve("app-server")));

        // Only kd-biz-core.zip is changed on the server, while two jars are deleted locally. After
        // the next update the changed core jar is back but the unchanged bos jar stays missing,
        // which shows that only changed items are fetched.
        SampleEnv.changeMd5(root.resolve("srv"), "biz", "kd-biz-core.zip");
        Path lib = root.resolve("app-server/mservice-cosmic/lib");
        Files.delete(lib.resolve("biz/kd-biz-core-1.0.0.jar"));
        Files.delete(lib.resolve("bos/kd-bos-mvc-1.0.0.jar"));
        update(app, url);
        assertTrue(Files.exists(lib.resolve("biz/kd-biz-core-1.0.0.jar")));
        assertFalse(Files.exists(lib.resolve("bos/kd-bos-mvc-1.0.0.jar")));
    }

    @Test
    void updateEnvUnpacksTheMd5LayoutAndSkipsItWhenUnchanged() throws Exception {
        String url = serve("srv", false);
        Path app = project("app", "MCServerURL=", true);
        update(app, url);
        Path home = root.resolve("app-server");
        // The md5 layout leaves the same files, with update.md5 in place of update.json.
        assertEquals(with("update.md5"), files(home));

        Files.delete(home.resolve("mservice-cosmic/lib/cus/kd-cus-demo-1.0.0.jar"));
        // Nothing on the server changed, so this update is skipped and the deleted jar is not
        // restored.
        update(app, url);
        assertFalse(Files.exists(home.resolve("mservice-cosmic/lib/cus/kd-cus-demo-1.0.0.jar")));
    }

    @Test
    void openingProjectsStartsServicesDownloadsWhenNeededAndTheLastCloseStopsThem() throws Exception {
        String url = serve("srv", true);
        // The Timer- threads that exist before any project opens are recorded, so that new ones
        // can be told apart.
        Set<Thread> before = timers();
        Project plain = HostFixture.open(Files.createDirectories(root.resolve("plain")));
        // A project without cosmic.properties starts neither the doc server nor a timer within 500
        // ms.
        Thread.sleep(500);
        assertFalse(docServer(false));
        assertEquals(before, timers());

        // Opening alone is enough to download into fresh-server, with no action run, and to add
        // exactly one timer thread.
        Project fresh = HostFixture.open(project("fresh", "MCServerURL=" + url, false));
        assertEquals(List.of("正在更新fresh环境"), HostLog.of("Task"));
        assertEquals(with("update.json"), files(root.resolve("fresh-server")));
        assertTrue(docServer(true));
        Set<Thread> started = timers();
        started.removeAll(before);
        assertEquals(1, started.size());

        // Backslashes are turned into slashes because Properties.load reads a backslash as an
        // escape.
        String home = root.resolve("fresh-server").toString().replace('\\', '/');
        // With cosmicHome pointing at fresh-server there is no second download task and no
        // ready-server folder is created.
        Project ready = HostFixture.open(project("ready", "MCServerURL=" + url + "\ncosmicHome=" + home, false));
        assertEquals(1, HostLog.of("Task").size());
        assertFalse(Files.exists(root.resolve("ready-server")));

        HostFixture.close(fresh);
        HostFixture.close(ready);
        // The plain project is still open, so the doc server stays up. Only the close of plain,
        // the last open project, stops it.
        assertTrue(docServer(true));
        HostFixture.close(plain);
        assertFalse(docServer(false));
        Thread timer = started.iterator().next();
        // The timer thread must end within 5 s of that last close.
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    @Test
    void reportsMissingUrlAndFailedDownloadsAndPutsTheLastConfigBack() throws Exception {
        Path notGradle = project("plain", "MCServerURL=", false);
        Project p = HostFixture.open(notGradle);
        // Opening a project whose MCServerURL is empty reports the message at once, and the action
        // comes back disabled.
        assertEquals(List.of(NO_URL), HostLog.of("Message"));
        assertFalse(PluginHost.runAction(ACTION, p, null, false).isEnabled());
        docServer(true);
        HostFixture.close(p);

        Path app = project("app", "MCServerURL=", true);
        // An empty typed URL gives the same message and starts no task.
        update(app, "");
        assertEquals(List.of(NO_URL), HostLog.of("Message"));
        assertEquals(List.of(), HostLog.of("Task"));

        // The static-file-service and mservice-cosmic/lib folders mark the home as initialised, so
        // opening the project downloads nothing. Both descriptors hold old values.
        Path home = Files.createDirectories(root.resolve("app-server/static-file-service")).getParent();
        Files.createDirectories(home.resolve("mservice-cosmic/lib")); // inited: opening downloads nothing
        Files.writeString(home.resolve("update.md5"), "cosmic.zip=old\n");
        String json = "{\"webapp\":{\"path\":\"/w\",\"files\":{\"static-a.zip\":\"0ld\"}}}";
        Files.writeString(home.resolve("update.json"), json);
        // No server listens on the free port, so the connection is refused. A notification is
        // raised and both descriptors keep their old content.
        update(app, "http://127.0.0.1:" + freePort() + "/appstore/dev_env");
        assertEquals(List.of("ERROR 更新app环境失败: Connection refused (kingdee.cosmic.notification.group.name)"),
                HostLog.of("Notification"));
        assertEquals("cosmic.zip=old\n", Files.readString(home.resolve("update.md5")));
        assertEquals(json, Files.readString(home.resolve("update.json")));

        String url = serve("srv", true);
        // Deleting one zip from the server makes its download fail with 404. update.json must
        // still hold the old "0ld" value, and no update.json.last may be left behind.
        Files.delete(root.resolve("srv/appstore/dev_env/appstore/bos/kd-bos-mvc.zip"));
        update(app, url);
        assertTrue(HostLog.of("Notification").get(0).contains("Request failed with status 404"));
        assertTrue(Files.readString(home.resolve("update.json")).contains("\"0ld\""));
        assertFalse(Files.exists(home.resolve("update.json.last")));
    }

    @Test
    void hasUpdateComparesTheServersDescriptorWithTheLocalOneAndLeavesTheLocalOne() throws Exception {
        // Both layouts are checked, each in its own folders: srv-false with app-false, and
        // srv-true with app-true.
        for (boolean json : new boolean[]{false, true}) {
            String url = serve("srv-" + json, json);
            Path app = project("app-" + json, "MCServerURL=", true);
            update(app, url);
            Project p = HostFixture.open(app);
            try {
                // Straight after an update the local descriptor matches the server's, so no update
                // is reported.
                assertFalse(MCClient.hasUpdate(p));
                if (json) {
                    SampleEnv.changeMd5(root.resolve("srv-true"), "biz", "kd-biz-core.zip");
                    Path jar = root.resolve("app-true-server/mservice-cosmic/lib/biz/kd-biz-core-1.0.0.jar");
                    Files.delete(jar);
                    // The server's md5 is changed and the local jar is deleted before this check.
                    // The update that follows brings the jar back.
                    assertTrue(MCClient.hasUpdate(p));
                    update(app, url);
                    assertTrue(Files.exists(jar));
                }
            } finally {
                HostFixture.close(p);
            }
        }
    }

    @Test
    void savingTheLastDescriptorTakesTheNewCustomLibList() throws Exception {
        Path last = Files.writeString(root.resolve("last.json"), "{}");
        Path now = Files.writeString(root.resolve("now.json"),
                "{\"app_env\":{\"CUSLIBS\":\"cus.xml\"}}");
        // Starting from an empty descriptor, saveOnUpdated takes CUSLIBS from the new one, so
        // getCusLibs returns just cus.xml.
        UpdateJson lastEnv = new UpdateJson(last.toString());
        lastEnv.saveOnUpdated(new UpdateJson(now.toString()));
        assertEquals(List.of("cus.xml"), List.of(lastEnv.getCusLibs()));
    }

    /** Opens the project, types the URL into the 更新环境 dialog and runs the action, then closes the project. */
    private Presentation update(Path dir, String typedUrl) throws Exception {
        Project p = HostFixture.open(dir);
        // The reset comes after opening so that messages raised while opening are not counted. The
        // preset input answers the 服务地址 field of the dialog.
        HostFixture.reset();
        HostUi.inputs.put("服务地址", typedUrl);
        try {
            return PluginHost.runAction(ACTION, p, null, false);
        } finally {
            docServer(true); // let the doc server come up, so closing really stops it
            HostFixture.close(p);
        }
    }

    private String serve(String name, boolean json) throws Exception {
        Path dir = root.resolve(name);
        if (json) {
            SampleEnv.makeJson(dir);
        } else {
            SampleEnv.makeMd5(dir);
        }
        // Port 0 lets the server take any free port. The URL returned adds SampleEnv.ENV_PATH to
        // that port.
        McServer s = McServer.start(dir, 0);
        servers.add(s);
        return "http://127.0.0.1:" + s.port() + SampleEnv.ENV_PATH;
    }

    private Path project(String name, String properties, boolean gradle) throws Exception {
        Path dir = Files.createDirectories(root.resolve(name));
        // The given line is the only content of cosmic.properties. settings.gradle is written only
        // when gradle is true.
        Files.writeString(dir.resolve("cosmic.properties"), properties + "\n");
        if (gradle) {
            Files.writeString(dir.resolve("settings.gradle"), "rootProject.name='" + name + "'\n");
        }
        return dir;
    }

    private static Properties props(Path dir) throws Exception {
        Properties ps = new Properties();
        try (var in = Files.newBufferedReader(dir.resolve("cosmic.properties"))) {
            ps.load(in);
        }
        return ps;
    }

    private static List<String> with(String config) {
        // ENV is sorted, and update.json or update.md5 sorts after static-file-service, so this
        // list equals the sorted output of files().
        List<String> list = new ArrayList<>(ENV);
        list.add(config);
        return list;
    }

    private static List<String> files(Path dir) throws Exception {
        try (Stream<Path> s = Files.walk(dir)) {
            // Paths use forward slashes and are sorted, so the comparison does not depend on the
            // platform or the order of the walk.
            return s.filter(Files::isRegularFile).map(f -> dir.relativize(f).toString().replace('\\', '/'))
                    .sorted().collect(Collectors.toList());
        }
    }

    /** Whether the SDK doc server on port 2002 answers, after waiting up to 5 s for it to be up (or down). */
    private static boolean docServer(boolean up) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            boolean answers;
            try {
                // Any failure to fetch counts as the server not answering.
                answers = PluginHost.fetch("http://localhost:2002/sdk/x/@CLEARCACHE").endsWith("Cache cleared!");
            } catch (Exception e) {
                answers = false;
            }
            // This polls 50 × 100 ms. It returns true once the server answers when up is true.
            // After the timeout it returns !up, so assertTrue(docServer(true)) fails when the
            // server never came up.
            if (answers == up) {
                return answers;
            }
            Thread.sleep(100);
        }
        return !up;
    }

    private static Set<Thread> timers() {
        // java.util.Timer names its threads Timer-N by default, which is what this filter matches.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
                .collect(Collectors.toSet());
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
