/*
 * Maps a decimal id string to another decimal id by XOR-ing its long value with a fixed mask,
 * except one reserved value; input that fails to parse as a long, null included, comes back
 * unchanged.
 */
package ru.ok.androidtv.ids;

import java.util.regex.Pattern;

public class IdEncoder {

    private static final Pattern pattern = Pattern.compile("\\{([^}]*)\\}");

    public static String encodeId(String id) {
        try {
            return Long.toString(parseId(id));
        } catch (Exception e) {
            return id;
        }
    }

    public static long parseId(String id) {
        return transformId(Long.parseLong(id));
    }

    // XOR-masks the id; one reserved id is passed through unchanged
    public static long transformId(long id) {
        if (id != 265224201205L) {
            return 0x0000003DC09823F5L ^ id;
        }
        return id;
    }
}
