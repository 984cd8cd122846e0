package sample;

/* Class-level declarations: final fields, static initialisers, a nested and an anonymous class,
   and a one-letter class name. */
import java.util.Comparator;

public class Decls {
    static final Comparator ORDER = new Comparator() {
        public int compare(Object a, Object b) {
            return ((Decls) a).key - ((Decls) b).key;
        }
    };
    static int[] table = new int[3];
    static {
        table[0] = 5;
        J.count = 2;
    }
    final int key;
    final int size = 3;

    Decls(int key) {
        this.key = key;
    }

    static class Tax {
        static double rate = 0.25;
    }

    int twice() {
        return new J(key).n * 2;
    }
}

class J {
    static int count;
    int n;

    J(int n) {
        this.n = n;
    }
}
