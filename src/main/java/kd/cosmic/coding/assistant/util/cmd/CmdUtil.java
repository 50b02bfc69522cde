/*
 * Runs a command line and returns its combined output as text.
 */
package kd.cosmic.coding.assistant.util.cmd;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 命令行工具类
 */
public class CmdUtil {

    /**
     * 执行命令, 返回标准输出
     */
    public static String exec(String cmd) throws IOException, InterruptedException {
        // The command is split into arguments on runs of whitespace. Stderr is merged into stdout,
        // so a single read drains both.
        Process p = new ProcessBuilder(cmd.split("\\s+")).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), Charset.defaultCharset());
        p.waitFor();
        return out;
    }
}
