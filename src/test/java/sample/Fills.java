package sample;

/* Arrays with an initializer stored in a field of another object, in a static field of another class or
   of the superclass, or in a local of a static initializer. */
public class Fills {
    int[] f;
    static Fills first = new Fills();
    static int[] own;

    static {
        first.f = new int[] { 7, 8 };
        Tally.t = new int[] { 9 };
        own = new int[] { 10, 11 };
        int[] kept = new int[] { 12 };
        first.f = kept;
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

    static void setOther() {
        Tally.t = new int[] { 3, 4 };
    }
}

class Tally {
    static int[] t;
}

class Tallies extends Tally {
    static {
        t = new int[] { 1, 2 };
    }
}
