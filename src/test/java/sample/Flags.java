package sample;

/* Sample for the decompiler tests: booleans from 0 and 1, side effects in a ternary, empty rows, NaN fields. */
public class Flags {
    static final float NAN = Float.NaN;
    static final double INF = Double.NEGATIVE_INFINITY;
    static int cnt;

    static boolean flip(boolean[] ba, boolean b, boolean c) {
        ba[1] = !ba[0];
        boolean r = b;
        r &= c;
        r |= !c;
        return r;
    }

    static String side(int p) {
        return p < 3 ? "L" + (cnt++) : "x";
    }

    static Object[] rows() {
        int[][] t = {{}, {1}};
        Object[] os = {new int[2], t};
        return os;
    }
}
