/*
 * Try/finally and try/catch shapes whose finally or catch does real work: closing a reader,
 * logging by value, or looping over the log. trim and part shorten the shared static log. shut
 * counts closes in head and large totals in drain.
 */
package sample;

import java.io.*;

public class Shuts {
    static StringBuffer log = new StringBuffer();
    static int shut;

    /**
     * Returns the first char code of s, or -1 for an empty string; the finally closes the reader
     * after read() has produced the value.
     */
    static int head(String s) throws IOException {
        Reader r = null;
        try {
            r = new StringReader(s);
            return r.read();
        } finally {
            // r stays null if the constructor throws, so close and shut++ are skipped.
            if (r != null) {
                shut++;
                r.close();
            }
        }
    }

    /**
     * Unparsable input logs '!' and keeps n at 0, which then logs "small"; size("25") logs
     * "large".
     */
    static long size(String s) {
        long n = 0;
        try {
            n = Long.parseLong(s);
        } catch (NumberFormatException e) {
            log.append('!');
        } finally {
            if (n < 10)
                log.append("small");
            else
                log.append("large");
        }
        return n;
    }

    /**
     * sign(0) throws before v--, logs 'e' then "plus", and returns 0; sign(-1) logs "minus" and
     * returns -2.
     */
    static int sign(int v) {
        try {
            if (v == 0)
                throw new IllegalStateException();
            v--;
        } catch (IllegalStateException e) {
            log.append('e');
        } finally {
            log.append(v < 0 ? "minus" : "plus");
        }
        return v;
    }

    /**
     * For {1,3,2,8,4}: 3 is skipped and 8 breaks, so this returns 3. The finally still logs a[i]
     * stars for each visited element: 14 stars.
     */
    static int sum(int[] a) {
        int s = 0;
        for (int i = 0; i < a.length; i++) {
            try {
                if (a[i] == 3)
                    continue;
                if (a[i] == 8)
                    break;
                s += a[i];
            } finally {
                for (int j = 0; j < a[i]; j++)
                    log.append('*');
            }
        }
        return s;
    }

    /**
     * After each element, log is cut to its last five chars.
     */
    static int trim(int[] a) {
        int s = 0;
        for (int i = 0; i < a.length; i++) {
            try {
                s += a[i];
            } finally {
                while (log.length() > 5)
                    log.deleteCharAt(0);
            }
        }
        return s;
    }

    /**
     * A zero divisor leaves s at 0 and cuts log to its last two chars; part(5) is 2.
     */
    static int part(int s) {
        try {
            s = 10 / s;
        } catch (ArithmeticException e) {
            while (log.length() > 2)
                log.deleteCharAt(0);
        }
        return s;
    }

    /**
     * For {"abc","defghi",null}: n becomes 3 and logs '.', then 9 raises shut, and null breaks
     * after raising shut again; this returns 9.
     */
    static int drain(String[] q) {
        int n = 0, i = 0;
        while (i < q.length) {
            try {
                if (q[i] == null)
                    break;
                if (q[i].length() == 0)
                    continue;
                n += q[i].length();
            } finally {
                if (n > 8)
                    shut++;
                else
                    log.append('.');
            }
            i++;
        }
        return n;
    }
}
