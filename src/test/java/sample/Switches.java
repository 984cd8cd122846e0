/*
 * Loops around switches that leave only by return: heading steps through the array by its own
 * running sum, caseReturns reads codes until -1, and oneCase finds the first zero.
 */
package sample;

/* Sample for the decompiler tests: switches inside loops. */
public class Switches {
    /**
     * For {0,1}: s goes 7, 8, 15, 16, 23, read at index s % 2 each time, so it returns 23.
     */
    static int heading(int[] a) {
        int s = 0;
        while (true) {
            switch (a[s % a.length]) {
                case 0:
                    s += 7;
                    break;
                case 1:
                    s++;
                    break;
                default:
                    s += 2;
            }
            if (s > 20)
                return s;
        }
    }

    /**
     * For {10,3,-1}, this returns 101. Without a -1, i runs past the end and throws
     * ArrayIndexOutOfBoundsException.
     */
    static int caseReturns(int[] codes) {
        int i = 0;
        int n = 0;
        while (true) {
            switch (codes[i++]) {
                case -1:
                    return n;
                case 10:
                    n += 100;
                    break;
                default:
                    n++;
            }
        }
    }

    /**
     * Returns the index of the first 0, and overruns the array like caseReturns when there is
     * none.
     */
    static int oneCase(int[] a) {
        int i = 0;
        while (true) {
            switch (a[i]) {
                case 0:
                    return i;
                default:
                    i++;
            }
        }
    }
}
