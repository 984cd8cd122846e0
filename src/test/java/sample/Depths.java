/*
 * Passes values read from arrays, a list or a negation into helper calls. filled also stores its
 * new array in o.f before sum reads it.
 */
package sample;

import java.util.List;

/* Values found deeper on the stack, past a call, a negation or an array in between. */
public class Depths {
    int[] f;

    static void take(boolean flag, int k, boolean c) { System.out.println(flag + " " + k + " " + c); }
    static String pad(String s, int n) { return s + n; }
    static String pad(String s, long n) { return s + n; }
    static int sum(int n, int[] a) { return n + a[0] + a.length; }

    static void calls(String s, int[] w, boolean[] z) {
        boolean flag = z[0];
        int k = w[0];
        take(flag, k, s.isEmpty());
    }

    static String sizes(String s, List list, long m) {
        // -m is a long, so the second call binds to the long overload of pad.
        return pad(s, list.size()) + pad(s, -m);
    }

    static String cut(String[] w) {
        CharSequence cs = w[0];
        StringBuilder sb = new StringBuilder();
        sb.append(cs, 0, w.length);
        return sb.toString();
    }

    static int filled(Depths o, int n) {
        // For n = 5 the array {5, 2} gives 5 + 5 + 2 = 12.
        return sum(n, o.f = new int[] { n, 2 });
    }
}
