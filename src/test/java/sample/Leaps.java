/*
 * Static methods that drive loops with switch, labelled break and continue, and a catch inside a
 * loop; each works only on its arguments.
 */
package sample;

/* Sample for the decompiler tests: loops and jumps. */
public class Leaps {
    static int sum(int[] a) {
        int s = 0;
        int i = 0;
        while (i < a.length)
            s += a[i++];
        return s;
    }

    static int cases(int n) {
        int s = 0;
        for (int i = 0; i < n; i++) {
            switch (i % 3) {
                case 0: s += 10; break;
                // case 1 skips s++, case 0 adds 11 in all and case 2 adds 1, so n = 3 gives 11 + 0
                // + 1 = 12.
                case 1: continue;
            }
            s++;
        }
        return s;
    }

    static int skip(int n) {
        int s = 0;
        for (int i = 0; i < n; i++) {
            switch (i % 4) {
                case 0: s += 3; break;
                // case 2 skips the +5, case 3 subtracts 1 first, and case 1 just adds 5; n = 4
                // gives 8 + 5 + 0 + 4 = 17.
                case 2: continue;
                case 3: s -= 1;
            }
            s += 5;
        }
        return s;
    }

    static int words(String t) {
        int i = 0, n = 0;
        while (i < t.length()) {
            switch (t.charAt(i++)) {
                // Spaces add nothing and every other char adds 11, so "a b" gives 22.
                case ' ': continue;
                default: n++;
            }
            n += 10;
        }
        return n;
    }

    static int fall(int k, int x) {
        int s = 0;
        switch (k) {
            // k = 1 with x above 3 gives 10, and otherwise falls into case 2 for 110; k = 2 gives
            // 100.
            case 1: s += 10; if (x > 3) break;
            case 2: s += 100;
        }
        return s;
    }

    static int outer(int lim) {
        int a = 0;
        outer:
        while (a < lim) {
            a++;
            int b = 0;
            while (b < a) {
                b++;
                // break outer leaves both loops with a as it stands; lim 20 stops at a = 8 because
                // 8 * 7 = 56.
                if (a * b > 50) break outer;
            }
        }
        return a;
    }

    static int find(int[][] g, int v) {
        int at = -1;
        search:
        for (int i = 0; i < g.length; i++) {
            for (int j = 0; j < g[i].length; j++) {
                if (g[i][j] == v) {
                    at = i * 10 + j;
                    break search;
                }
            }
        }
        return at;
    }

    static int parse(String[] xs) {
        int errors = 0;
        for (int i = 0; i < xs.length; i++) {
            try {
                Integer.parseInt(xs[i]);
            } catch (NumberFormatException e) {
                errors++;
                // The catch lets the loop go on after one bad string, and the second bad one stops
                // it, so the result is at most 2.
                if (errors > 1) break;
            }
        }
        return errors;
    }

    static int scan(int n) {
        int s = 0;
        outer:
        for (int i = 0; i < n; i++) {
            for (int j = 3; j < 6; j++) {
                // An i ending in digit 3, 4 or 5 is skipped without adding, and the plain break
                // ends the outer loop once s passes 300.
                if (i % 10 == j) continue outer;
            }
            s += i;
            if (s > 300) break;
        }
        return s;
    }

    static String marks(int[] v) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        loop:
        while (i < v.length) {
            switch (v[i++]) {
                // {1, 1, 0, 1} gives "x|x|" because the 0 ends the loop before the last element.
                case 0: break loop;
                default: sb.append('x');
            }
            sb.append('|');
        }
        return sb.toString();
    }

    static int thirds(int n) {
        int s = 0;
        for (int i = 0; i < n; i++) {
            s += 3;
            // s grows by 3 on every pass, so n = 4 returns 12 and any n of 0 or below returns 0.
            if (s % 3 == 0) continue;
        }
        return s;
    }
}
