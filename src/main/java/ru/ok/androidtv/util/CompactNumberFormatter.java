/*
 * Formats a count compactly: values below 1000 as they are, then whole thousands with K and whole
 * millions with M, each after a sign prefix.
 */
package ru.ok.androidtv.util;

public class CompactNumberFormatter {

    public static  final String formatCount(long value) {

        String prefix;

        if (value >= 0) {
            prefix = " ";
        } else if (value > -9200000000000000000L) {
            value = -value;
            prefix = "-";
        } else {
            return "-9.2E";
        }

        // Division truncates: 1500 gives " 1 K" and -2500000 gives "-2 M".
        if (value < 1000) {
            return prefix + String.valueOf(value);
        } else if (1000 <= value && value < 1000000) {
            return prefix + value / 1000 + " K";
        } else {
            return prefix + value / 1000000 + " M";
        }
    }
}
