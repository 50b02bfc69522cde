/*
 * Extracts every entry of a zip file into an output directory. Entry names are decoded with the
 * charset from the application settings, and progress and cancellation go through an optional
 * indicator.
 */
package kd.cosmic.coding.assistant.util.zip;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kd.cosmic.coding.assistant.setting.AppSettingsState;

/**
 * 解压zip文件, 文件名字符集取自设置
 */
public class Unzipper {

    public static void unzip(String zip, String outDir, ProgressIndicator pi, Project project) throws IOException {
        // The canonical form lets the containment check below compare fully resolved paths.
        File out = new File(outDir).getCanonicalFile();
        Charset charset = Charset.forName(AppSettingsState.getInstance().unzipperCharset);
        try (ZipFile zipFile = new ZipFile(zip, charset)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(out, entry.getName()).getCanonicalFile();
                // Rejects any entry whose resolved path lands outside the output directory, such
                // as ../x, before anything is written for it.
                if (!file.toPath().startsWith(out.toPath())) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (pi != null) {
                    // checkCanceled throws when the run is cancelled, stopping mid-archive with
                    // the earlier entries already written.
                    pi.checkCanceled();
                    pi.setText("解压: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created here because a file entry can appear without a directory
                // entry before it.
                file.getParentFile().mkdirs();
                try (InputStream is = zipFile.getInputStream(entry)) {
                    // Existing files with the same path are overwritten.
                    Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
