package sample;

/* Sample for the decompiler tests: static field values that use fields which the static block sets later. */
public class Forwards {
    static int c;
    static int d = c++;
    static int h;
    static int e = h + 1;

    static {
        c = 7;
        h = 3;
    }
}
