package sample;

/* Sample for the decompiler tests: static fields whose values store into other static fields. */
public class Statics {
    static int c;
    static int d = c++;
    static int k;
    static int e = k += 2;
    static long m;
    static long n = m = next();

    static long next() {
        return 6L;
    }
}
