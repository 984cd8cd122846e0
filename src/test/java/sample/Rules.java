/*
 * Small static helpers: linear search, filling an array with its indexes, a first name with a
 * fallback, a labelled exit from nested loops, a depth counter driven by an op code, and a
 * byte-sign test.
 */
package sample;

/* Sample for the decompiler tests: rules the source rests on. */
public class Rules {
    static final char MARK = 'x';
    static final String[] NAMES = {"a", "b"};
    int[] pair = {3, 4};

    static class Node {
        int key;

        Node(int k) {
            key = k;
        }
    }

    /**
     * Returns the first matching index, or -1 when there is no match or the array is empty.
     */
    static int find(int[] a, int v) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == v)
                return i;
        }
        return -1;
    }

    static int[] fill(int n) {
        int[] a = new int[n];
        for (int i = 0; i < n; i++)
            a[i] = i;
        return a;
    }

    /**
     * An empty array gives "none"; a null array throws NullPointerException, which this catch does
     * not take.
     */
    static String first(String[] names) {
        String found = null;
        try {
            found = names[0];
        } catch (ArrayIndexOutOfBoundsException e) {
            found = "none";
        }
        return found;
    }

    /**
     * skip(2,9): d drops to 8 (s=1), then to 7, which breaks both loops and skips the +3, so it
     * returns 1. skip(2,1) returns 1+3+3 = 7.
     */
    static int skip(int c, int d) {
        int s = 0;
        outer:
        while (c > 0) {
            c--;
            while (d > 0) {
                d--;
                if (d == 7)
                    break outer;
                s++;
            }
            s += 3;
        }
        return s;
    }

    /**
     * Op 1 lowers depth, but at 0 it returns -1 if held is set, else 0. Op 2 raises depth; other
     * ops return it unchanged.
     */
    static int depth(int op, int depth, Object held) {
        switch (op) {
        case 1:
            if (depth == 0) {
                if (held != null)
                    return -1;
                return 0;
            }
            depth--;
            break;
        case 2:
            depth++;
            break;
        }
        return depth;
    }

    static Object wrap(String text, int n) {
        // The cast keeps the low 8 bits as a signed value: 200 becomes -56 and 256 becomes 0, both
        // giving null.
        byte b = (byte) n;
        Object o = text;
        return b > 0 ? o : null;
    }
}
