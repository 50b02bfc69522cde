/*
 * Stand-in host: what the IDE would show (messages, notifications, pages opened in the browser,
 * files opened in the editor, progress texts) is printed and kept here, so a run can be read back.
 */
package standin.host;

import java.util.ArrayList;
import java.util.List;

public final class HostLog {
    private static final List<String> entries = new ArrayList<>();

    private HostLog() {
    }

    public static synchronized void record(String kind, String text) {
        String line = "[" + kind + "] " + text;
        entries.add(line);
        System.out.println(line);
    }

    public static synchronized List<String> entries() {
        return new ArrayList<>(entries);
    }

    /** Entries of one kind, without the kind prefix. */
    public static synchronized List<String> of(String kind) {
        List<String> list = new ArrayList<>();
        String prefix = "[" + kind + "] ";
        for (String e : entries) {
            if (e.startsWith(prefix)) {
                list.add(e.substring(prefix.length()));
            }
        }
        return list;
    }

    public static synchronized void clear() {
        entries.clear();
    }
}
