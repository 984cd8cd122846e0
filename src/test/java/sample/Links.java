package sample;

/* Sample for the decompiler tests: interface calls with wide arguments, ints built from conditions,
   rows of a boolean grid and string += on an element chosen by a side effect. */
public class Links {
    interface Meter {
        double scale(double d);
        long shift(long a, int b);
    }

    static String read(Meter m) {
        double d = m.scale(m.scale(0.5));
        long l = m.shift(9L, 2);
        return d + " " + l;
    }

    static int mask(boolean[] on) {
        int bits = 0;
        for (int i = 0; i < on.length; i++)
            bits = bits << 1 | (on[i] ? 1 : 0);
        int odd = bits ^ (on.length > 3 ? 1 : 0);
        int lead = 0;
        lead |= on[0] ? 1 : 0;
        lead |= on[1] ? 2 : 0;
        return bits + odd + lead;
    }

    static int filled(int n) {
        boolean[][] cells = new boolean[n][n];
        cells[0][n - 1] = true;
        int count = 0;
        for (int r = 0; r < n; r++) {
            boolean[] row = cells[r];
            boolean last = row[n - 1];
            if (last)
                count++;
        }
        return count;
    }

    static String mark(String[] words, int i) {
        words[i++] += "*";
        return words[0] + i;
    }

    String name = "n";
    static Links last = new Links();

    static Links last() {
        return last;
    }

    static String rename() {
        last().name += "!";
        return last.name;
    }
}
