/*
 * Small methods whose increments and assignments happen inside the expression that uses them, over
 * static counters and an instance array.
 */
package sample;

/* Sample for the decompiler tests: values used where they are made. */
public class Values {
    static Object[] items = new Object[4];
    static int size;
    static int count;
    static int last;
    int[] arr = new int[3];
    int hits;

    static int skip() {
        int[] a = {1, 2};
        int x = 5;
        return x + a[0];
    }

    static int[] two(int n) {
        return new int[] {n, 9};
    }

    static String format(String s, int n) {
        return String.format("%s %d", s, n);
    }

    /**
     * With count at 0: was is 0 and now is 2, so this returns 2 and count ends at 2.
     */
    static int steps(Object o) {
        items[size++] = o;
        int was = count++;
        int now = ++count;
        return was + now;
    }

    /**
     * With arr {0,0,0}: 0 + -1 returns -1 and leaves {0,1,-1}.
     */
    int element() {
        return arr[1]++ + --arr[2];
    }

    /**
     * arr[0] rises and falls back through self(), hits rises by 1, and this returns 1.
     */
    int once() {
        int i = 0;
        arr[i++]++;
        self().arr[0]--;
        self().hits++;
        return i;
    }

    Values self() {
        return this;
    }

    static boolean pick(int a, int[] box) {
        // Short-circuit: last takes box[0] only when a ≤ 0.
        return a > 0 || (last = box[0]) > 0;
    }
}
