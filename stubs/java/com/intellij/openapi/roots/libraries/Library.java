/*
 * Stand-in for the IntelliJ platform's Library: the .jar files under the project's cosmic home
 * (its configured home, else the "<project>-server" folder beside it).
 */
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;
import com.kingdee.kddt.project.CosmicHomeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Library {
    private final Project project;

    public Library(Project project) {
        this.project = project;
    }

    /**
     * Scans the disk on every call and sorts by path; IntelliJ returns the roots stored in the
     * library.
     */
    public VirtualFile[] getFiles(OrderRootType type) {
        String home = CosmicHomeUtil.getCosmicHome(project.getBasePath());
        if (home == null || home.isBlank()) {
            home = project.getBasePath() + "-server";
        }
        List<VirtualFile> jars = new ArrayList<>();
        collect(new File(home), jars);
        jars.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        return jars.toArray(new VirtualFile[0]);
    }

    private static void collect(File dir, List<VirtualFile> jars) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, jars);
            } else if (f.getName().endsWith(".jar")) {
                jars.add(new VirtualFile(f));
            }
        }
    }
}
