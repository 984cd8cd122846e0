package sample;

/* Arrays with an initializer stored in a field of another object. */
public class Fills {
    int[] f;
    static Fills first = new Fills();

    static {
        first.f = new int[] { 7, 8 };
    }

    static Fills make() { return new Fills(); }
    static int sum(int n, int[] a) { return n + a[0] + a.length; }

    static void set(Fills o) {
        o.f = new int[] { 1, 2 };
    }

    static void setMade() {
        make().f = new int[] { 3, 4 };
    }

    static int filled(Fills o, int n) {
        return sum(n, o.f = new int[] { n, 2 });
    }

    void own() {
        f = new int[] { 5, 6 };
    }
}
