/*
 * Stand-in for the IntelliJ platform's ProjectJdkTable: the JDKs known to the IDE are the one it
 * runs on and the JDK folders beside it (each with its "release" file).
 */
package com.intellij.openapi.projectRoots;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ProjectJdkTable {
    private static final ProjectJdkTable instance = new ProjectJdkTable();

    public static ProjectJdkTable getInstance() {
        return instance;
    }

    public Sdk[] getAllJdks() {
        List<Sdk> list = new ArrayList<>();
        File home = new File(System.getProperty("java.home")).getAbsoluteFile();
        File[] dirs = home.getParentFile().listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                File release = new File(dir, "release");
                if (release.isFile()) {
                    Properties ps = new Properties();
                    try (FileInputStream is = new FileInputStream(release)) {
                        ps.load(is);
                    } catch (Exception e) {
                        continue;
                    }
                    String version = ps.getProperty("JAVA_VERSION", "").replace("\"", "");
                    list.add(new Sdk(dir.getName(), dir.getPath(), "java version \"" + version + "\""));
                }
            }
        }
        return list.toArray(new Sdk[0]);
    }

    /** The JDK the IDE runs on. */
    public Sdk runningJdk() {
        return new Sdk("jdk-" + System.getProperty("java.version"), System.getProperty("java.home"),
                "java version \"" + System.getProperty("java.version") + "\"");
    }
}
