/*
 * Static helpers where ternaries, compound assignments and increments inside larger expressions
 * decide the result, so left-to-right evaluation matters. The static block makes n 105.
 */
package sample;

/* Sample for the decompiler tests: ternaries, increments in place, boolean & | ^, member classes, arrays. */
public class Terms {
    static class Cell {
        int v;
        Cell(int w) { v = w; }
    }

    static int n = 100;
    static { n += 5; }

    /**
     * weight(3,5): a is neither greater than b nor 0, so b is used: 100-10 = 90.
     */
    static int weight(int a, int b) {
        return 100 - (a > b || a == 0 ? a : b) * 2;
    }

    static int pick(int i, int m) {
        return (i == 0 || i == m) ? 5 : (i > 1 ? 6 : 7);
    }

    static String rank(int s, boolean b) {
        return s > 90 ? "top" : b && s > 40 ? "l+" : "l";
    }

    static char digit(char[] out, boolean c) {
        out[0] = c ? '1' : '0';
        return out[0];
    }

    static int merge(int[] a, int[] out) {
        int i = 0, k = 0;
        while (i < a.length) {
            out[k++] = a[i] > 0 ? a[i++] : -a[i++];
        }
        // Each pass raises i and k once, so they end equal and --k is taken: length-1, or -1 when
        // a is empty.
        return i < k ? ++i : --k;
    }

    static int[] wrap(int r) {
        return r < 0 ? null : new int[] { r, r };
    }

    /**
     * With j=2: a[2]=a[1] and j is 1; r = 1 + 4*2 = 9, since the left j is read before j += 3;
     * this returns 9+1-7 = 3.
     */
    static int order(int[] a, int j) {
        a[j] = a[--j];
        int r = j + (j += 3) * 2;
        return r + (j > 2 ? 1 : 0) - (r = 7);
    }

    /**
     * later(0,true,true): r = 0+1+4 = 5 with i=4; s = 2+8+5 = 15; this returns 2 + 18*2 + 10 = 48.
     */
    static int later(int i, boolean c, boolean d) {
        int r = i + (c && d ? 1 : 2) + (i += 4);
        int s = (c ? 2 : i++) + (r += 3) + (i = 5);
        return (c ? 2 : i++) + (s += 3) * 2 + (i += 5);
    }

    static long count(long i, boolean c) {
        // count(3,true) returns 34 and count(3,false) returns 23.
        long r = c ? i++ : 2;
        return r * 10 + i;
    }

    static int loop(int i, boolean c, boolean d) {
        int t = 0;
        while (i < 20) {
            t += (c && d ? 1 : 2) + (i += 4);
        }
        return t;
    }

    static int keep(int i, boolean c) {
        int j = 0;
        // keep(4,true) is 10 with j untouched; keep(4,false) is 44.
        int r = c ? 1 : (j = i);
        return r * 10 + j;
    }

    /**
     * drain(2,true): the loop adds 2+1 and ends with j=0, i=-1; +1 makes 4, and 4 - 10 + 0 + 0 =
     * -6.
     */
    static int drain(int i, boolean c) {
        int j, s = 0;
        while ((j = i--) > 0) s += j;
        s += c ? 1 : ((j = i) > 2 ? 2 : 3);
        return s + i * 10 + (j = ++i) + j;
    }

    static boolean both(int a, int b) {
        // & evaluates both comparisons; after ^= true, t is false only when both are positive.
        boolean t = a > 0 & b > 0;
        t ^= true;
        return t;
    }

    static Object[] rows(boolean z, Cell a) {
        Cell[] cs;
        if (z) cs = new Cell[] { a };
        else cs = new Cell[0];
        Object[] m = { cs, new int[] { 7 } };
        return m;
    }

    interface Sink {
        void take(Cell c);
    }
}
