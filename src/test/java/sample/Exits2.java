/*
 * Static methods that leave loops and switches through labelled breaks and continues, nested
 * switches and fall-through. Each computes its result only from its arguments, and no state is
 * shared between them.
 */
package sample;

/* Sample for the decompiler tests: labelled exits and nested switches. */
public class Exits2 {
    static String glob(char[] p) {
        StringBuffer b = new StringBuffer();
        for (int ch = 0; ch < p.length; ch++) {
            switch (p[ch]) {
                case '[':
                    // A '[' as the last char makes p[ch + 1] throw ArrayIndexOutOfBoundsException.
                    // The inner continue moves to the next for iteration, and the '!' or ']' is
                    // then copied on its own pass, so "[!a" gives "^!a". Any other char after '['
                    // drops the '['.
                    switch (p[ch + 1]) {
                        case '!': b.append('^'); continue;
                        case ']': b.append(']'); continue;
                    }
                    break;
                default:
                    b.append(p[ch]);
            }
        }
        return b.toString();
    }

    static int first(int[] a) {
        int s = 0;
        for (int i = 0; ; i++) {
            // The loop has no test, so it stops only on a 0 element and throws past the end if
            // there is none; {2, 3, 0} returns 5.
            switch (a[i]) {
                case 0: return s;
                default: s += a[i];
            }
        }
    }

    static int range(int style, int day) {
        int start = 1;
        switch (style) {
            case 1:
                // A day other than 2 or 3 leaves start at 1, and any style other than 1 gives 0.
                switch (day) {
                    case 2: start = 2; break;
                    case 3: start = day; break;
                }
                break;
            default:
                start = 0;
        }
        return start;
    }

    static int mix(int a, int b) {
        int r = 1;
        switch (a) {
            case 1:
                // Case 1 falls through into case 2. So a = 1, b = 1 gives (1 - 1) * 3 = 0; a = 1,
                // b = 2 gives 3; a = 2 gives 3; any other a keeps 1.
                switch (b) { case 1: r--; }
            case 2:
                r *= 3;
        }
        return r;
    }

    static int find(int[][] m, int t) {
        int fi = -1, fj = -1;
        search:
        for (int i = 0; i < m.length; i++)
            for (int j = 0; j < m[i].length; j++)
                if (m[i][j] == t) { fi = i; fj = j; break search; }
        // With no match this is -1 * 10 + -1 = -11; a match at row 1, column 2 gives 12.
        return fi * 10 + fj;
    }

    static String locate(int[] a, int t) {
        String res;
        // break found skips the "missing" store, so res is assigned exactly once on either path.
        found: {
            for (int i = 0; i < a.length; i++)
                if (a[i] == t) { res = "at " + i; break found; }
            res = "missing";
        }
        return res;
    }

    static int seek(int x, int[] xs) {
        int r = 0;
        // Only x = 1 searches, returning the index of 1 in xs or -1; any other x returns 0.
        switch (x) {
            case 1:
                found: {
                    for (int i = 0; i < xs.length; i++)
                        if (xs[i] == x) { r = i; break found; }
                    r = -1;
                }
                break;
        }
        return r;
    }

    static int spot(int x, int[] xs) {
        int r = 0;
        // For x = 1 a found index i gives i + 10, and no match gives -1 + 10 = 9; any other x
        // gives 3.
        switch (x) {
            case 1:
                found: {
                    for (int i = 0; i < xs.length; i++)
                        if (xs[i] == x) { r = i; break found; }
                    r = -1;
                }
                r += 10;
                break;
            default:
                r += 3;
        }
        return r;
    }

    static int triples(int n) {
        int count = 0;
        a:
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++)
                for (int k = 0; k < n; k++) {
                    // continue a moves to the next i once j exceeds i, and break a ends all three
                    // loops once i + j + k exceeds n. For n = 2 this counts 5.
                    if (j > i) continue a;
                    if (i + j + k > n) break a;
                    count++;
                }
        return count;
    }

    static int rows(int n) {
        int count = 0;
        a:
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++)
                for (int k = 0; k < n; k++) {
                    // continue a skips count += 10 for that i. Every i below n - 1 eventually
                    // meets j > i, so only the last i adds 10. For n = 2 the result is 16.
                    if (j > i) continue a;
                    count++;
                }
            count += 10;
        }
        return count;
    }

    static int rounds(int n) {
        int count = 0, i = 0;
        a:
        do {
            i++;
            for (int j = 0; j < n; j++)
                for (int k = 0; k < n; k++) {
                    // In a do-while, continue a jumps to the while (i < n) test rather than to the
                    // top, so the loop goes on only while i is below n.
                    if (j + k > i) continue a;
                    if (j * k > 6) break a;
                    count++;
                }
        } while (i < n);
        return count;
    }

    static int run(int[] a) {
        int i = 0, s = 0;
        loop:
        while (i < a.length) {
            switch (a[i++]) {
                // case 0 ends the loop and case 2 skips the doubling; case 1 and any other value
                // reach s *= 2. {1, 2, 0} gives 6, then 5, then stops.
                case 0: break loop;
                case 1: s += 3; break;
                case 2: s--; continue;
            }
            s *= 2;
        }
        return s;
    }

    static int fall(int x, boolean y) {
        int z = 0;
        switch (x) {
            case 0:
                // x = 0 with y true gives 0, and x = 0 with y false adds 10 and falls into case 1
                // for 11. x = 1 gives 1 and any other x gives 0.
                if (y) break;
                z += 10;
            case 1:
                z++;
        }
        return z;
    }
}
