/* Stand-in for the IntelliJ platform's GitRepositoryInitializer: runs the real git in the folder. */
package com.intellij.openapi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;

import standin.host.HostLog;

public class GitRepositoryInitializer {
    private static final GitRepositoryInitializer instance = new GitRepositoryInitializer();

    public static GitRepositoryInitializer getInstance() {
        return instance;
    }

    /**
     * Failures are only logged here, where the platform's method throws a VCS exception.
     */
    public void initRepository(Project project, VirtualFile root, boolean addFilesToVcs) {
        git(root, "init");
        if (addFilesToVcs) {
            git(root, "add", ".");
        }
    }

    private static void git(VirtualFile root, String... args) {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "git";
        System.arraycopy(args, 0, cmd, 1, args.length);
        try {
            Process p = new ProcessBuilder(cmd).directory(root.toFile()).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes()).trim();
            HostLog.record("Git", String.join(" ", cmd) + " -> exit " + p.waitFor() + " " + out);
        } catch (IOException | InterruptedException e) {
            HostLog.record("Git", String.join(" ", cmd) + " failed: " + e.getMessage());
        }
    }
}
