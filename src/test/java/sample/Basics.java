/*
 * Holds an instance counter and a shared Vector, and a static block fills a table of squares. The
 * methods cover loops, branches, a switch, a try with finally, a lock and arithmetic, and each
 * works on its own arguments. Only parse and check change count.
 */
package sample;

import java.util.Vector;

/* Sample for the decompiler tests: fields, static initialiser, loops, conditions, switch, try, locks. */
public class Basics {
    public static final int LIMIT = 10;
    static final float RATE = 1.5f;
    static final long BIG = 1234567890123L;
    static final boolean ON = true;
    static final String NAME = "basics";
    static int[] table;
    private int count;
    protected Vector items = new Vector();

    static {
        table = new int[LIMIT];
        // Runs once when the class is initialised and stores i * i for 0 to 9, so table[3] is 9.
        for (int i = 0; i < table.length; i++)
            table[i] = i * i;
    }

    public Basics(int count) {
        this.count = count;
    }

    public int sum(int n) {
        int total = 0;
        for (int i = 0; i < n; i++) {
            total += i;
        }
        return total;
    }

    public int countDown(int n) {
        while (n > 0) {
            // Steps down by 2, so an odd start ends at -1 and an even one at 0, for example 5 -> 3
            // -> 1 -> -1; a start at or below 0 comes back unchanged.
            n = n - 2;
        }
        return n;
    }

    public String classify(int x) {
        if (x < 0)
            return "negative";
        else if (x == 0)
            return "zero";
        return "positive";
    }

    public int pick(int k) {
        switch (k) {
        case 1:
            return 10;
        case 2:
            return 20;
        case 7:
            return 70;
        default:
            return -1;
        }
    }

    public int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        } finally {
            // Runs whether parsing succeeds or fails, so count grows by one on every call,
            // including when "x" gives -1.
            count++;
        }
    }

    public void add(Object o) {
        synchronized (items) {
            items.addElement(o);
        }
    }

    public double scale(double d, long l) {
        double[] values = new double[3];
        // For d = 2 and l = 1 this stores 2 * 1.5 + 1 = 4.0, and the method returns 2.0.
        values[1] = d * RATE + l;
        return values[1] / 2;
    }

    public void check(Object o) {
        if (o == null)
            throw new IllegalArgumentException("null");
        // Count 2 becomes 7; this step is skipped when the null check throws.
        count = count * 3 + 1;
    }
}
