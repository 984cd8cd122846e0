/*
 * Assignments and try/finally shapes writing into instance fields, arrays and the shared static
 * log. add folds booleans into total, bump and chain store through arrays, and inner, skip and
 * nested mix finally with catch or continue.
 */
package sample;

import java.io.*;
import java.util.*;

public class Writes {
    int total = 1, k = 3;
    static int calls;
    static StringBuffer log = new StringBuffer();

    Writes add(boolean v) {
        // Starting at 1 with k 3, add(false) gives 4 and a chained add(true) gives 12.
        total = total * k + (v ? 0 : 1);
        return this;
    }

    static void bump(int[] a, int[] b, double[] d) {
        // b[0] gets the old a[0] plus one while a[0] itself rises by one; d[1] gets the old d[0].
        b[0] = a[0]++ + 1;
        d[1] = d[0]++;
    }

    static int chain(int[] a) {
        int x, y;
        // Assigned right to left: with calls at 0, a[0], y and x all become 1, returning 2.
        x = y = a[0] = ++calls;
        return x + y;
    }

    /**
     * inner(2) is 120; the finally's +100 runs before any exception would reach the outer catch.
     */
    static int inner(int n) {
        int res = 0;
        try {
            try {
                res = n * 10;
            } finally {
                res += 100;
            }
        } catch (RuntimeException e) {
            res = -1;
        }
        return res;
    }

    /**
     * For {"1","ab","x","5"}: 1 becomes 3; "ab" continues past the *3; "x" breaks. This returns 3,
     * logging 'f' three times.
     */
    static int skip(String[] xs) {
        int s = 0;
        for (int i = 0; i < xs.length; i++) {
            try {
                s += Integer.parseInt(xs[i]);
            } catch (NumberFormatException e) {
                if (xs[i].length() > 1) continue;
                break;
            } finally {
                log.append('f');
            }
            s *= 3;
        }
        return s;
    }

    /**
     * Appends "abc": the inner finally's 'c' follows 'b'.
     */
    static void nested() {
        try {
            log.append('a');
        } finally {
            try {
                log.append('b');
            } finally {
                log.append('c');
            }
        }
    }

    /**
     * Writes nothing to sw, so this returns "3 " + the first element of v + " ".
     */
    static String receivers(Vector v) throws IOException {
        int[] a = new int[3];
        StringBuffer sb = new StringBuffer();
        sb.append(a.length);
        Enumeration en = v.elements();
        sb.append(en.nextElement());
        StringWriter sw = new StringWriter();
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(sw);
        } finally {
            if (out != null) out.close();
        }
        return sb + " " + sw;
    }
}
