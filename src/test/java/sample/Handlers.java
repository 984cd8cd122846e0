/*
 * Combines try, catch, finally and synchronized blocks with early returns. sync adds n to the
 * static nested field, and close increments it when closing the reader fails.
 */
package sample;

import java.io.*;

public class Handlers {
    static int nested;

    static String close(String s) {
        Reader r = new StringReader(s);
        StringBuffer sb = new StringBuffer();
        try {
            sb.append((char) r.read());
        } catch (IOException e) {
            try { r.reset(); } catch (IOException e2) { sb.append("?"); }
        } finally {
            // Runs after the try and any catch; a failing close only increments nested and does
            // not change the returned text.
            try { r.close(); } catch (IOException e3) { nested++; }
        }
        return sb.toString();
    }

    static int early(String a, String b) throws Exception {
        try {
            if (b.length() > 0) return b.length();
            return a.trim().length();
        } catch (RuntimeException e) {
            throw new Exception("no");
        }
    }

    static int nested(int k) {
        int r = 0;
        try {
            try {
                // k = 1 returns 7 at once. k = 0 gives 3 from the inner catch plus 100 / -3 = -33,
                // so -30. k = 3 reaches 100 / 0 and gives -9.
                if (k == 1) return 7;
                r = 10 / k;
            } catch (ArithmeticException e) {
                r = 3;
            }
            r += 100 / (k - 3);
        } catch (ArithmeticException e) {
            r = -9;
        }
        return r;
    }

    static int sync(Object lock, int n) {
        synchronized (lock) {
            // Returning from inside the block still releases the lock, and n above 3 returns 1
            // without changing nested.
            if (n > 3) return 1;
            nested += n;
        }
        return nested;
    }

    static int lastIf(int k) {
        int r = 0;
        try {
            r = 10 / (k - 2);
        } catch (ArithmeticException e) {
            r = 5;
            // For k = 2 the division by zero lands here and returns -1; any other k returns 10 /
            // (k - 2).
            if (k == 2) return -1;
        }
        return r;
    }

    static int multi(String s, int k) {
        int r = 0;
        try {
            r = Integer.parseInt(s) / k;
        } catch (NumberFormatException | ArithmeticException e) {
            r = -1;
        }
        return r;
    }
}
