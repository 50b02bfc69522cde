/*
 * Makes an eight-character id from a random UUID, producing one base-62 character for each
 * 4-hex-digit group.
 */
package kd.cosmic.coding.assistant.util.id;

import java.util.UUID;

public class ShortUUID {

    private static char[] chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    public static String gen(){
        StringBuilder sb = new StringBuilder(8);
        String uuid = UUID.randomUUID().toString().replace("-", "");
        for (int i = 0; i < 8; i++) {
            // For example, group 00ff is 255, and 255 % 62 = 7, which gives '7'.
            int v = Integer.parseInt(uuid.substring(i*4, i*4 + 4), 16);
            sb.append(chars[v % 62]);
        }
        return sb.toString();
    }

}
