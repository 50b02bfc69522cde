/*
 * On JVM shutdown, deletes every directory under the plugin's store root except the one for the
 * running plugin version.
 */
package kd.cosmic.coding.assistant.store;

import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 退出时清除其它插件版本的存储目录
 */
public class ClearHistoryStoreVersionFile {
    private static final AtomicBoolean registered = new AtomicBoolean();

    public static void clearOnExit() {
        // compareAndSet ensures at most one shutdown hook is added, however often this method is
        // called.
        if (registered.compareAndSet(false, true)) {
            Runtime.getRuntime().addShutdownHook(new Thread(ClearHistoryStoreVersionFile::clear));
        }
    }

    static void clear() {
        File current = StoreUtil.getVersionDir();
        File[] dirs = StoreUtil.getRootDir().listFiles(File::isDirectory);
        if (dirs != null) {
            for (File dir : dirs) {
                // Directories are matched by name only. Plain files in the root are never listed,
                // so they stay.
                if (!dir.getName().equals(current.getName())) {
                    FileUtil.del(dir);
                }
            }
        }
    }
}
