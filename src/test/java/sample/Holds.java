package sample;

/* A loop with no normal exit that returns from inside a synchronized block: javac splits the
   monitor's range around the return, and the second piece covers its own handler too. */
public class Holds {
    static int slot(String[] names, String key) {
        synchronized (names) {
            for (int at = 0; ; at += 2)
                if (names[at].equals(key)) return at;
        }
    }

    static long first(Object lock, long[] v, long over) {
        synchronized (lock) {
            int k = 0;
            while (true) {
                if (v[k] > over) return v[k] * 2;
                k++;
            }
        }
    }

    public static void main(String[] args) {
        System.out.println(slot(new String[] { "a", "b", "c" }, "c") + " " + first(args, new long[] { 1, 8, 3 }, 5));
    }
}
