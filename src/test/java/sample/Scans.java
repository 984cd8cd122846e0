package sample;

/* Loops whose first test leaves with code of its own, while their other exits leave past that code. */
public class Scans {
    // the first test's exit adds to hits, the other breaks and the loop's test leave without it
    static int seek(String[] words, String key) {
        int n = 0, hits = 0;
        do {
            if (words[n].equals(key)) {
                hits += 10;
                break;
            }
            if (words[n].length() > 6) {
                hits += 3;
                break;
            }
            n++;
        } while (n < words.length && hits < 50);
        return hits * 100 + n;
    }

    // the loop is in a for and code follows it there
    static long total(long[][] rows, long cap) {
        long sum = 0;
        for (int r = 0; r < rows.length; r++) {
            int c = 0;
            do {
                if (rows[r][c] > cap) {
                    sum -= rows[r][c];
                    break;
                }
                if (rows[r][c] < 0)
                    break;
                sum += rows[r][c++];
            } while (c < rows[r].length);
            sum *= 2;
        }
        return sum;
    }

    // the first test's exit code ends in an if, and nothing follows the loop
    static void mark(StringBuffer log, char[] s, char stop) {
        int i = 0;
        do {
            if (s[i] == stop) {
                log.append('=');
                if (i > 0)
                    log.append(s[i - 1]);
                break;
            }
            if (s[i] == ' ') {
                log.append('_');
                break;
            }
            i++;
        } while (i < s.length);
    }

    public static void main(String[] args) {
        String[] w = { "ab", "cd", "efghijk", "x" };
        System.out.println(seek(w, "cd") + " " + seek(w, "x") + " " + seek(new String[] { "a", "b" }, "z"));
        long[][] rows = { { 1, 9, 2 }, { 3, -1, 4 }, { 5, 6 } };
        System.out.println(total(rows, 8) + " " + total(rows, 5));
        StringBuffer log = new StringBuffer();
        mark(log, "ab;c d".toCharArray(), ';');
        mark(log, "ab c;d".toCharArray(), ';');
        mark(log, "abc".toCharArray(), ';');
        System.out.println(log);
    }
}
