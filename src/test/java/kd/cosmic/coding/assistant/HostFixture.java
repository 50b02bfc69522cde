package kd.cosmic.coding.assistant;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.nio.file.Path;

import standin.host.HostLog;
import standin.host.HostUi;
import standin.portal.PortalServer;

/**
 * What the tests share: a clean host log and user inputs, projects opened and closed through the
 * host, and one replacement portal on 127.0.0.1:443 (the surefire settings map the portal names
 * to this machine and trust its certificate).
 */
public final class HostFixture {
    private static PortalServer portal;

    private HostFixture() {
    }

    public static void reset() {
        HostLog.clear();
        HostUi.inputs.clear();
        HostUi.focused = null;
    }

    public static Project open(Path dir) {
        return ProjectManager.getInstance().openProject(dir.toString());
    }

    public static void close(Project project) {
        ProjectManager.getInstance().closeProject(project);
    }

    public static synchronized PortalServer portal() throws Exception {
        if (portal == null) {
            Path dir = Path.of(System.getProperty("portal.dir", "target/portal"));
            portal = PortalServer.start(443, dir.resolve("portal.p12"), "changeit", Path.of("stubs/portal/data.json"), dir);
        }
        return portal;
    }
}
