package sample;

/* Loops left by break from several branches, and loops whose body tests with || a conditional expression. */
public class Descents {
    static class Cell {
        String name;
        Cell low, high;

        Cell(String name) {
            this.name = name;
        }
    }

    Cell top;
    int count;
    StringBuffer trail = new StringBuffer();

    // each branch that hangs the new cell leaves the loop
    void hang(String name) {
        Cell c = top;
        if (c == null) {
            top = new Cell(name);
        } else {
            while (true) {
                int d = name.compareTo(c.name);
                if (d < 0) {
                    if (c.low == null) {
                        c.low = new Cell(name);
                        trail.append('<');
                        break;
                    }
                    c = c.low;
                } else {
                    if (c.high == null) {
                        c.high = new Cell(name);
                        trail.append('>');
                        break;
                    }
                    c = c.high;
                }
            }
        }
        count++;
    }

    // two variables, a test with &&, and a body that tests with || a conditional expression
    static boolean mirrored(char[] s, boolean strict) {
        for (int i = 0, j = s.length - 1; i < j && s[i] != '#'; i++, j--) {
            if (s[i] == ' ' || (strict ? s[i] != s[j] : Character.toLowerCase(s[i]) != Character.toLowerCase(s[j])))
                return false;
        }
        return true;
    }

    // the same body in a loop with a test made with ||
    static int weigh(int[] w, int limit) {
        int k = 0, sum = 0;
        while (k < w.length || sum < limit) {
            if (k >= w.length || (sum > 100 ? w[k] < 0 : w[k] == 0))
                return -1;
            sum += w[k];
            k++;
        }
        return sum;
    }

    // three exits from a loop that goes back from two places
    static String probe(int[] a, int t) {
        int i = 0;
        String r;
        do {
            if (a[i] == t) { r = "at " + i; break; }
            if (a[i] > t) { if (i > 8) { r = "far"; break; } i += 2; }
            else { if (a[i] < 0) { r = "neg"; break; } i++; }
        } while (true);
        return r + "!";
    }

    // a loop that starts with a test made with || and breaks from three branches
    static int scan(long[] v, long t) {
        int n = 0;
        long s = 0;
        while (true) {
            if (n >= v.length || v[n] == t) { s += 100; break; }
            if (v[n] > t) { if (s < -50) { s = -s; break; } s -= v[n]; }
            else { if (v[n] == 0) { s *= 3; break; } s += v[n]; }
            n++;
        }
        return (int) s + n;
    }
}
