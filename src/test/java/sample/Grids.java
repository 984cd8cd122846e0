/*
 * Assigns arrays inside expressions and loops. tally stores a new array into the map the first
 * time a key is used, and keep overwrites the static saved field on every call.
 */
package sample;

import java.util.Map;

public class Grids {
    static int[] saved;

    static int tally(Map m, String k) {
        int[] counts = (int[]) m.get(k);
        // A missing key gets a new int[4] stored under it, so the result is 4 unless the map
        // already holds an int[] of another length for k.
        if (counts == null) m.put(k, counts = new int[4]);
        return counts.length;
    }

    static int keep(int n) {
        int[] x = saved = new int[] { n };
        int[] y;
        // Operands are evaluated left to right, so y is assigned before its second read; n = 2
        // gives 2 + 2 + 2 = 6.
        return x[0] + (y = new int[n]).length + y.length;
    }

    static long wide(long n) {
        long[] w;
        long s = (w = new long[] { n, n })[1];
        return s + w.length;
    }

    static String rows() {
        String[][] names = { { "a", "b" }, { "c" } };
        String[] n = names[0];
        return n[1] + names[1][0];
    }

    static int count(int n) {
        Integer count = 0;
        // count is a boxed Integer, so each increment unboxes it, adds one and boxes it again.
        for (int i = 0; i < n; i++) count++;
        return count;
    }

    static boolean ends(String str, String suffix, boolean ic) {
        int off = str.length() - suffix.length();
        return str.regionMatches(ic, off, suffix, 0, suffix.length());
    }

    static int squeeze(char[] b, char ch) {
        int size = b.length;
        for (int i = 0; i < size; i++) {
            if (b[i] == ch) {
                int start = i;
                // i runs to the first char after the run of ch, and the outer i++ then steps past
                // it. For "aabba" with ch 'b', size drops by 2 to 3.
                while (++i < size) {
                    if (b[i] != ch) break;
                }
                int len = i - start;
                size -= len;
            }
        }
        return size;
    }
}
