/*
 * Wraps a Java properties file that holds archive digests under the keys cosmic.zip and
 * webapp.zip, along with other settings such as clusterNumber, env and tenantNumber. The
 * constructor loads the file if it exists and otherwise seeds both digests with "EMPTY". Changes
 * reach disk only through save.
 */
package kd.cosmic.coding.assistant.project.init.mc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

public class UpdateMD5 {
    private final String path;
    private Properties ps = new Properties();

    /**
     * For a missing file, the "EMPTY" values exist only in memory until save is called.
     */
    public UpdateMD5(String path) throws IOException {
        this.path = path;
        File file = new File(path);
        if (file.exists()) {
            try (FileInputStream is = new FileInputStream(file)) {
                ps.load(is);
            }
        } else {
            setCosmicMD5("EMPTY");
            setWebappMD5("EMPTY");
        }
    }

    /**
     * Returns "" rather than null when the key is absent.
     */
    public String getCosmicMD5() {
        return ps.getProperty("cosmic.zip", "");
    }

    public void setCosmicMD5(String md5) {
        ps.setProperty("cosmic.zip", md5);
    }

    public String getWebappMD5() {
        return ps.getProperty("webapp.zip", "");
    }

    public void setWebappMD5(String md5) {
        ps.setProperty("webapp.zip", md5);
    }

    /**
     * Falls back to env when clusterNumber is missing or empty; returns null if both are missing.
     */
    public String getClusterNumber() {
        String clusterNumber = ps.getProperty("clusterNumber");
        if (clusterNumber == null || clusterNumber.length() == 0) {
            clusterNumber = ps.getProperty("env");
        }
        return clusterNumber;
    }

    public String getTenantNumber() {
        String tenantNumber = ps.getProperty("tenantNumber");
        if (tenantNumber == null || tenantNumber.length() == 0) {
            tenantNumber = ps.getProperty("tenantNumber");
        }
        return tenantNumber;
    }

    public void save() throws IOException {
        save(path);
    }

    /**
     * Overwrites the target file. Properties.store adds an "MD5" comment line and a timestamp
     * comment line.
     */
    public void save(String path) throws IOException {
        try (FileOutputStream os = new FileOutputStream(path)) {
            ps.store(os, "MD5");
        }
    }

    public String getValue(@NotNull String key) {
        return getValue(key, null);
    }

    public String getValue(@NotNull String key, String defaultValue) {
        return ps.getProperty(key, defaultValue);
    }
}
