/*
 * Normalizes paths to forward slashes and matches them against wildcard patterns. Each pattern is
 * compiled to a regular expression once and cached in a concurrent map shared by all callers.
 */
package kd.cosmic.coding.assistant.build;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class PathMatcher {
    private static final Map<String, Pattern> patternMap = new ConcurrentHashMap<>();

    /**
     * Backslashes become slashes and doubled slashes collapse, e.g. "a\b//c" gives "a/b/c".
     * Existing directories gain a trailing slash, so the result depends on the disk.
     */
    public static String formatPath(String path) {
        String ret = path.replace('\\', '/').replace("//", "/");
        if (!ret.endsWith("/") && new File(ret).isDirectory()) {
            ret += "/";
        }
        return ret;
    }

    /**
     * An empty pattern matches nothing, and the whole path must match, not just part of it.
     */
    public static boolean isMatch(String pattern, String path) {
        if ( pattern.length() == 0 ) {
            return false;
        }

        Pattern p = patternMap.get(pattern);
        if (p == null) {
            String regex = maskPathPattern(pattern);
            p = Pattern.compile(regex);
            patternMap.put(pattern, p);
        }
        return p.matcher(path).matches();
    }

    private static String maskPathPattern(String pattern) {
        StringBuilder sb = new StringBuilder(pattern.length() * 2);
        char[] chs = pattern.toCharArray();
        for (int i=0, n=chs.length; i<n; i++) {
            char ch = chs[i];
            switch (ch) {
                case '$':
                case '.':
                case '[':
                case ']':
                case '(':
                case ')':
                case '{':
                case '}':
                case '+':
                case '^':
                case '|':
                    sb.append('\\').append(ch);
                    break;

                case '*':
                    if (i + 1 < n && chs[i + 1] == '*') {
                        sb.append(".*");
                        i++;
                        if (i + 1 < n && chs[i + 1] == '/') {
                            i++;
                        }
                    }
                    else {
                        sb.append("[^/]*");
                    }
                    break;

                case '?':
                    sb.append('.');
                    break;

                default:
                    sb.append(ch);
                    break;
            }
        }
        return sb.toString();
    }
}
