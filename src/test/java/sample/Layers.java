/*
 * Nests try, catch, finally and synchronized blocks inside each other and inside loops, and leaves
 * them with return, break and continue. Several methods append to the static log buffer in their
 * finally blocks, so log grows across calls.
 */
package sample;

/* Tries nested where an enclosing try begins, and jumps out of tries in loops. */
public class Layers {
    static StringBuffer log = new StringBuffer();

    static int divide(int a, int b) {
        int r = 0;
        try {
            try {
                r = a / b;
            } catch (ArithmeticException e) {
                r = -1;
            }
            r++;
        } catch (IllegalStateException e) {
            r += 1000;
        } catch (RuntimeException e) {
            r = -5;
        }
        return r;
    }

    static String wrap(String s) {
        try {
            try {
                // substring(2, 1) has a begin above its end, so it always throws. The inner catch
                // turns that into an IllegalStateException, and the outer catch returns its
                // message, which is s.
                return s.substring(2, 1);
            } catch (StringIndexOutOfBoundsException e) {
                throw new IllegalStateException(s);
            }
        } catch (IllegalStateException e) {
            return e.getMessage();
        }
    }

    static int count(Object lock, int n) {
        int r = 0;
        while (n-- > 0) {
            synchronized (lock) {
                try {
                    // continue still runs the finally and releases the lock, so log gets every n.
                    // n = 4 sums 3, 1 and 0 for r = 4 and appends "3210".
                    if (n == 2) continue;
                    r += n;
                } finally {
                    log.append(n);
                }
            }
        }
        return r;
    }

    static int options(String[] args) {
        int n = 0, i;
        for (i = 0; i < args.length; i++) {
            try {
                if ("-v".equals(args[i])) {
                    n++;
                } else if ("-w".equals(args[i])) {
                    n += 2;
                } else {
                    // The first argument that is neither flag stops the loop with i at its index,
                    // so {"-v", "x"} returns 1 + 1 = 2.
                    break;
                }
            } catch (IndexOutOfBoundsException e) {
                return -1;
            }
        }
        return n + i;
    }

    static int pick(int[] v) {
        int s = 0;
        for (int i = 0; i < v.length; i++) {
            try {
                switch (v[i]) {
                case 1: s += 1; break;
                // continue skips s *= 2, but the finally still appends 'p'. {1, 2} gives (0 + 1) *
                // 2 = 2, then 4.
                case 2: s += 2; continue;
                default: s += 10;
                }
            } finally {
                log.append('p');
            }
            s *= 2;
        }
        return s;
    }

    static int skip(int[] v) {
        int s = 0;
        for (int i = 0; i < v.length; i++) {
            try {
                try {
                    // A zero skips the 'z' but both finally blocks still run and append "io"; a
                    // nonzero element appends "izo".
                    if (v[i] == 0) continue;
                    s += v[i];
                } finally {
                    log.append('i');
                }
                log.append('z');
            } finally {
                log.append('o');
            }
        }
        return s;
    }

    static int rows(int[] v) {
        int s = 0;
        outer:
        for (int i = 0; i < v.length; i++) {
            try {
                for (int j = 0; j < v[i]; j++) {
                    // continue outer runs the finally before skipping s += 100. {2, 5} adds 1 and
                    // 100, then 0 + 1 + 2 before j reaches 3, for 104.
                    if (j == 3) continue outer;
                    s += j;
                }
            } finally {
                log.append('f');
            }
            s += 100;
        }
        return s;
    }
}
