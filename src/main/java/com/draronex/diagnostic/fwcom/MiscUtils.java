package com.draronex.diagnostic.fwcom;

import android.text.TextUtils;

import java.util.Locale;

public final class MiscUtils {

    private MiscUtils() {
    }

    /**
     * Sleeps without throwing; an interrupt ends the sleep early and stays set on the thread.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * True for a non-empty string of ASCII digits only.
     */
    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares dotted versions part by part as numbers, so "4.0.10" is above "4.0.9" and "1.2"
     * equals "1.2.0". Non-digit characters in a part are ignored and a missing or empty version is
     * the lowest. Returns a negative number, zero or a positive number.
     */
    public static int numericVersionCompare(String left, String right) {
        boolean leftEmpty = TextUtils.isEmpty(left);
        boolean rightEmpty = TextUtils.isEmpty(right);
        if (leftEmpty || rightEmpty) {
            return leftEmpty == rightEmpty ? 0 : (leftEmpty ? -1 : 1);
        }
        String[] l = left.trim().split("\\.");
        String[] r = right.trim().split("\\.");
        int count = Math.max(l.length, r.length);
        for (int i = 0; i < count; i++) {
            long lv = i < l.length ? versionPart(l[i]) : 0;
            long rv = i < r.length ? versionPart(r[i]) : 0;
            if (lv != rv) {
                return lv < rv ? -1 : 1;
            }
        }
        return 0;
    }

    private static long versionPart(String part) {
        long value = 0;
        boolean any = false;
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (c >= '0' && c <= '9') {
                value = value * 10 + (c - '0');
                any = true;
            }
        }
        return any ? value : 0;
    }

    /**
     * Formats the low 32 bits as a dotted IPv4 address, most significant byte first:
     * 0xC0A80001 gives "192.168.0.1".
     */
    public static String longToIP(long ip) {
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d",
                (ip >> 24) & 0xFF, (ip >> 16) & 0xFF, (ip >> 8) & 0xFF, ip & 0xFF);
    }

    /**
     * Swaps the two parts of a culture name and keeps the separator: "zh-CN" gives "CN-zh" and
     * "CN-zh" gives "zh-CN". A name without a separator comes back unchanged.
     */
    public static String reverseCulture(String culture) {
        if (TextUtils.isEmpty(culture)) {
            return culture;
        }
        int index = culture.indexOf('-');
        if (index < 0) {
            index = culture.indexOf('_');
        }
        if (index <= 0 || index == culture.length() - 1) {
            return culture;
        }
        return culture.substring(index + 1) + culture.charAt(index) + culture.substring(0, index);
    }
}
