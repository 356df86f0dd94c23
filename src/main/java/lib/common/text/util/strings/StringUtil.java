package lib.common.text.util.strings;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
