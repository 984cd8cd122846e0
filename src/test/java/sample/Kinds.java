package sample;

import java.util.Comparator;

/* Sample for the decompiler tests: an anonymous class with no outer instance, a local class, a
   local holding an anonymous instance, a bridge method and a static array constant. */
public class Kinds {
    static int[] VALS = {3, -4, 5};
    static Base PLUS = new Base("plus") {
        int ap(int a) { return a + 1; }
    };

    static abstract class Base {
        String n;
        Base(String n) { this.n = n; }
        abstract int ap(int a);
        Object make() { return n; }
    }

    static class Sub extends Base {
        Sub() { super("sub"); }
        int ap(int a) { return a; }
        String make() { return "sub"; }
    }

    static int local(int x) {
        class Acc {
            int total;
            void add(int v) { total += v; }
        }
        Acc acc = new Acc();
        acc.add(x);
        return acc.total;
    }

    static Comparator held() {
        Comparator byHash = new Comparator() {
            public int compare(Object a, Object b) { return a.hashCode() - b.hashCode(); }
        };
        return byHash;
    }
}
