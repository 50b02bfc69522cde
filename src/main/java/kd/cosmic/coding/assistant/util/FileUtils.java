/*
 * Reads and writes whole files as UTF-8 strings through java.nio Files.
 */
package kd.cosmic.coding.assistant.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件读写工具类, UTF-8
 */
public class FileUtils {

    public static String readString(File file) throws IOException {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    public static void writeString(String path, String content) throws IOException {
        // Creates or truncates the file. The parent directory must already exist.
        Files.writeString(new File(path).toPath(), content, StandardCharsets.UTF_8);
    }
}
