/*
 * Three static methods of one shape. A first loop with a compound test can leave the labelled
 * block early, then a second loop can too, and s is reset to 0 if neither does. t is true for
 * positive x, so the t calls in the tests are true here.
 */
package sample;

/* Sample for the decompiler tests: loops with a short-circuit test that leave a labelled block,
   each followed by another loop. */
public class Labels {
    static boolean t(int x) {
        return x > 0;
    }

    static int both(int s, int n) {
        out: {
            while (s < n && t(1)) {
                s += 2;
                // s = 1, n = 10 goes 3, 5, 7 and leaves with 7. s = 0 goes 2 up to 10, the second
                // loop does not run, and the result is 0.
                if (s == 7) break out;
            }
            while (s < n) {
                s++;
                if (s == 9) break out;
            }
            s = 0;
        }
        return s;
    }

    static int either(int s, int n) {
        out: {
            // s == 20 keeps the loop running even when s is not below n, but s then becomes 22 and
            // the next test fails.
            while ((s < n || s == 20) && t(1)) {
                s += 2;
                if (s == 7) break out;
            }
            while (s < n) {
                s++;
                if (s == 9) break out;
            }
            s = 0;
        }
        return s;
    }

    static int three(int s, int n) {
        out: {
            while (s < n && t(3) && t(1)) {
                s += 2;
                if (s == 7) break out;
            }
            while (s < n) {
                s++;
                if (s == 9) break out;
            }
            s = 0;
        }
        return s;
    }
}
