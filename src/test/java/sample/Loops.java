/*
 * Static methods that sum array elements or indexes in nested loops, each leaving a different way:
 * a return from while (true), a do loop, a labelled break and labelled continues.
 */
package sample;

/* Sample for the decompiler tests: loops nested in while (true) and do loops, a continue of an outer loop. */
public class Loops {
    /**
     * Each pass adds 0+…+(n-1); with n=5 each pass adds 10, so it returns 110 after eleven passes.
     */
    static int forInWhileTrue(int n) {
        int s = 0;
        while (true) {
            for (int j = 0; j < n; j++)
                s += j;
            if (s > 100)
                return s;
        }
    }

    /**
     * Pass i adds a[i..end], so a[j] is counted j+1 times: {1,2} gives 1+2+2 = 5. An empty array
     * still runs the body once and returns 0.
     */
    static int forInDo(int[] a) {
        int i = 0;
        int s = 0;
        do {
            for (int j = i; j < a.length; j++)
                s += a[j];
            i++;
        } while (i < a.length);
        return s;
    }

    /**
     * i is the pass number from 1. For {2,5}, pass 1 adds 7 and pass 2 finds a[0]==2, so it
     * returns 7+2 = 9.
     */
    static int labelled(int[] a) {
        int i = 0;
        int s = 0;
        outer:
        while (true) {
            i++;
            for (int j = 0; j < a.length; j++) {
                if (a[j] == i)
                    break outer;
                s += a[j];
            }
            if (s > 1000)
                break;
        }
        return s + i;
    }

    /**
     * A negative element ends that inner scan, and i must be raised before the continue. For
     * {1,-1}, each pass adds 1, which returns 2.
     */
    static int continueOuter(int[] a) {
        int i = 0, s = 0;
        outer:
        while (i < a.length) {
            int j = 0;
            while (j < a.length) {
                j++;
                if (a[j - 1] < 0) { i++; continue outer; }
                s += a[j - 1];
            }
            i++;
        }
        return s;
    }

    /**
     * Here i rises at the top, so the continue needs no increment. For {1,-1}, each pass adds
     * 1+100, which returns 202.
     */
    static int continueOuterLast(int[] a) {
        int i = 0, s = 0;
        outer:
        while (i < a.length) {
            i++;
            int j = 0;
            while (j < a.length) {
                j++;
                if (a[j - 1] < 0) { s += 100; continue outer; }
                s += a[j - 1];
            }
        }
        return s;
    }
}
