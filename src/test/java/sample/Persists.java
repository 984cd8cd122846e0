package sample;

/* Retry loops: a try whose body breaks or returns after its work, whose catch runs on to the next
   pass, and whose finally holds an if, so that javac's copies of the finally branch. */
public class Persists {
    final StringBuffer log = new StringBuffer();

    void attempt(int k) {
        if (k % 4 != 3)
            throw new IllegalArgumentException("k " + k);
    }

    int untilDone(int first) {
        int misses = 0;
        while (true) {
            try {
                attempt(first + misses);
                break;
            } catch (IllegalArgumentException e) {
                misses++;
            } finally {
                if (misses > 2)
                    log.append('m');
            }
        }
        return misses;
    }

    String upTo(int first, int most) {
        int i;
        for (i = 0; i < most; i++) {
            try {
                attempt(first * 2 + i);
                log.append('+');
                break;
            } catch (RuntimeException e) {
                log.append('-');
            } finally {
                if (i % 2 == 0)
                    log.append('e');
                else
                    log.append('o');
            }
        }
        return log.toString() + i;
    }

    long answer(long seed) {
        long turns = 0;
        while (true) {
            try {
                attempt((int) (seed + turns));
                return seed * 10 + turns;
            } catch (IllegalArgumentException e) {
                turns += 1;
            } finally {
                if (turns > 1 && seed > 0)
                    log.append('a');
            }
        }
    }

    public static void main(String[] args) {
        Persists r = new Persists();
        for (int k = 0; k < 4; k++)
            System.out.println(r.untilDone(k) + " " + r.upTo(k, 3) + " " + r.answer(k));
    }
}
