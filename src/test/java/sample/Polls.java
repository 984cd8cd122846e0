/*
 * Simulates polling a file. open fails while polls % 3 is below 2, pause throws once polls passes
 * 7, and each loop test advances the shared polls counter. out collects the messages. implies and
 * accepted build booleans with ?: and also record into out.
 */
package sample;

/* A catch's parameter in a loop and a later local in its slot, in a try with catches, and
   booleans chosen by ?: from other booleans. */
public class Polls {
    static int polls;
    static StringBuilder out = new StringBuilder();

    static String open(String name) throws java.io.IOException {
        if (polls % 3 < 2) throw new java.io.IOException(name);
        return name;
    }

    static void pause() throws InterruptedException {
        if (polls > 7) throw new InterruptedException("stop");
    }

    static boolean newer(long last) { return last % 3 == 0; }

    static void tail(String name) {
        String reader = null;
        try {
            long last = 0;
            // polls++ is tested before reader, so the pass that ends this loop still spends a
            // poll.
            while (polls++ < 10 && reader == null) {
                try {
                    reader = open(name);
                } catch (java.io.IOException e) {
                    out.append("missing ");
                }
                if (reader == null) pause();
                else last = reader.length();
            }
            // Appends last when it is divisible by 3 and raises it each pass, until polls reaches
            // 10 or pause throws and "stop" is appended below.
            while (polls++ < 10) {
                boolean newer = newer(last);
                if (newer) out.append(last);
                last++;
                pause();
            }
        } catch (InterruptedException e) {
            out.append(e.getMessage());
        } catch (Exception e) {
            out.append("failed");
        }
    }

    /**
     * Only a false a gives true: for a true, t is b, and t && !a is false.
     */
    static boolean implies(boolean a, boolean b) {
        boolean t = a ? b : true;
        return t && !a;
    }

    /**
     * both equals a && b, so the result is 0 only for odd m with m ≤ 1. accepted(1) appends
     * "falsefalse" and returns 0; accepted(3) returns 1.
     */
    static int accepted(int m) {
        boolean a = m % 2 == 1, b = m > 1;
        boolean ok = a ? b : true;
        boolean both = b ? a : false;
        out.append(ok).append(both);
        return both == a ? 1 : 0;
    }
}
