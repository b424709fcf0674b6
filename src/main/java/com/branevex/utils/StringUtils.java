package com.branevex.utils;

/**
 * Null-safe string checks shared by the whole app.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * Empty as above, or the placeholder "unknown" (any case) that parsed fields carry when the
     * message did not name them.
     */
    public static boolean isEmptyOrUnknown(CharSequence s) {
        return isEmpty(s) || "unknown".equalsIgnoreCase(s.toString().trim());
    }

    /**
     * Doubles each single quote, so the text can sit inside a '...' SQL literal.
     */
    public static String escapeSQL(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("'", "''");
    }

    /**
     * "hello world" becomes "Hello world"; null and "" come back as given.
     */
    public static String capitalizeFirstLetter(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * The number of single-character insertions, deletions and substitutions that turn s into t.
     * A null string counts as empty.
     */
    public static int getLevenshteinDistance(CharSequence s, CharSequence t) {
        if (s == null) {
            s = "";
        }
        if (t == null) {
            t = "";
        }
        int n = s.length();
        int m = t.length();
        if (n == 0) {
            return m;
        }
        if (m == 0) {
            return n;
        }
        int[] prev = new int[m + 1];
        int[] cur = new int[m + 1];
        for (int j = 0; j <= m; j++) {
            prev[j] = j;
        }
        for (int i = 1; i <= n; i++) {
            cur[0] = i;
            char si = s.charAt(i - 1);
            for (int j = 1; j <= m; j++) {
                int cost = si == t.charAt(j - 1) ? 0 : 1;
                cur[j] = Math.min(Math.min(cur[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
            }
            int[] swap = prev;
            prev = cur;
            cur = swap;
        }
        return prev[m];
    }
}
