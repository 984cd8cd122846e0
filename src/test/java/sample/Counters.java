package sample;

/* Sample for the decompiler tests: increments and compound assignments used as values. */
public class Counters {
    static long total = 7;
    int n;

    static String size(int x) {
        return x > 0 ? (x > 10 ? "big" : "mid") : "neg";
    }

    static long wide(long l, char c) {
        long a = 1 + l++;
        char b = c--;
        return a + l + b;
    }

    static int twice(int[] ia, Counters k) {
        ia[k.n++] += 10;
        k.self().n *= 3;
        long a = 1 + total++;
        return (int) a;
    }

    Counters self() {
        return this;
    }
}
