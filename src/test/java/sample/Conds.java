/*
 * Builds booleans and ints from conditions, nested ternaries and assignments made inside tests.
 * mark writes into the arrays it is given and ORs into the off field.
 */
package sample;

import java.util.Map;

/* Sample for the decompiler tests: conditions stored into booleans, ternaries in ternaries and tests, stores in conditions. */
public class Conds {
    boolean off;

    void mark(boolean[] s, boolean[][] g, int[] a, Object o) {
        s[0] = a[0] > 0 && a[1] < 10;
        s[1] ^= true;
        g[0][1] = g[1][0] ? (a[0] == 2 || a[0] == 3) : a[0] == 3;
        off |= o == null;
    }

    static int fee(int x, int y) {
        // The ternary binds loosest, so x = 50, y = 0 gives 2 + 7 = 9, while any x above 100 gives
        // 1.
        return x > 100 ? 1 : 2 + (y == 0 ? 7 : y);
    }

    static int pick(boolean asc, int x, int y) {
        int r = y;
        // asc picks the comparison: true keeps the smaller of x and y, false keeps the larger, and
        // equal values return y.
        if (asc ? x < y : x > y) r = x;
        return r;
    }

    static String find(String s, String t) {
        int j;
        String r;
        if (s.length() > 0 && (j = t.indexOf('y')) >= 0) r = "j" + j;
        else r = "none";
        return r;
    }

    static boolean over(int a, int n) {
        // n is a parameter, so the pre-increment affects only this test; a = 1, n = 3 gives true.
        return a > 0 && ++n > 3;
    }

    static boolean under(int a, int n) {
        int i = 0;
        return a > 0 || (i = n++) > 3 && i < 9;
    }

    static String show(Map m, boolean c) {
        Object o = null;
        // When c is true the map is never read, so o stays null and the method returns "-null".
        String r = c ? "-" : (o = m.get("k")) != null ? o.toString() : "";
        return r + o;
    }

    static String again(Map m) {
        Object o = m;
        String r = (o = m.get(o)) != null ? o.toString() : "";
        return r;
    }
}
