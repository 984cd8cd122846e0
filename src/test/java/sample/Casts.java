/*
 * Static helpers that narrow, cast and compare values, each using only its arguments or constants.
 */
package sample;

/* Sample for the decompiler tests: casts, literals and comparisons. */
public class Casts {
    static int narrow(int i) {
        byte k = (byte) i;
        // The byte cast wraps around, so i = 200 gives -56, plus char 201, which makes 145.
        return k + (char) (i + 1);
    }

    static int pick(int[] arr, int i) {
        return (i < 3 && arr[i++] > 0) ? 1 : 2;
    }

    static Object jagged(int n) {
        int[][] t = new int[n][];
        t[0] = null;
        return n > 1000 ? int[].class : String.class;
    }

    static boolean greater(float a, float b) {
        return a > b;
    }

    static boolean notANumber() {
        // Any comparison with NaN is false, so this returns false.
        return greater(Float.NaN, 1.5f);
    }

    static int text() {
        return "d\u00e9j\u00e0".length();
    }
}
