/*
 * Loops whose try/catch decides when to stop: retry raises tries until the division succeeds, stop
 * and skip sum quotients and treat a zero divisor differently, and counts tallies words in a
 * TreeMap.
 */
package sample;

import java.util.*;

/* Sample for the decompiler tests: break and continue out of a try or catch in a loop, and a loop body ending in a call. */
public class Retries {
    /**
     * retry(2) divides at once and returns 500; retry(0) fails once, then 100/-1 gives -10+1 = -9.
     */
    static int retry(int n) {
        int tries = 0;
        int r;
        while (true) {
            try {
                r = 100 / (n - tries);
                break;
            } catch (ArithmeticException e) {
                tries++;
            }
        }
        return r * 10 + tries;
    }

    /**
     * For {5,0,4}: 20, then the zero adds 1000 and breaks, returning 1020.
     */
    static int stop(int[] d) {
        int s = 0;
        for (int i = 0; i < d.length; i++) {
            try {
                s += 100 / d[i];
            } catch (ArithmeticException e) {
                s += 1000;
                break;
            }
        }
        return s;
    }

    /**
     * For {5,0,4}: 12+1, the zero skips the s++, then 15+1, giving 29.
     */
    static int skip(int[] d) {
        int s = 0;
        for (int i = 0; i < d.length; i++) {
            try {
                s += 60 / d[i];
            } catch (ArithmeticException e) {
                continue;
            }
            s++;
        }
        return s;
    }

    /**
     * TreeMap keeps the keys sorted, and a repeat replaces the Integer with one larger:
     * ["b","a","b"] gives {a=1, b=2}.
     */
    static Map counts(List words) {
        Map m = new TreeMap();
        for (Iterator it = words.iterator(); it.hasNext();) {
            String w = (String) it.next();
            Integer c = (Integer) m.get(w);
            m.put(w, c == null ? new Integer(1) : new Integer(c.intValue() + 1));
        }
        return m;
    }
}
