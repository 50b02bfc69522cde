/*
 * Builds a type-ahead search string in static state shared by all callers. A key pressed within
 * one second of the previous key extends the string, and a longer gap restarts it. Each press
 * hands the current string to the callback.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.updown;

import kd.cosmic.coding.assistant.util.callback.Callback;

public class PressedSearchKey {
    private static long last;
    private static String key = "";

    public static void onKeyPress(char ch, Callback<String> search) {
        long ts = System.currentTimeMillis();
        // Example: 'a', then 'b' 400 ms later, gives "ab"; 'c' 1500 ms after that gives "c".
        if (key.isEmpty() || ts - last > 1000) {
            key = String.valueOf(ch);
        } else {
            key += String.valueOf(ch);
        }
        last = ts;
        search.callback(key);
    }

    public static String getKey() {
        return key;
    }

    public static void reset() {
        key = "";
    }
}
