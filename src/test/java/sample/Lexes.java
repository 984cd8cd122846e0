/*
 * Exercises nested control flow over shared static state: tags reads text one char at a time
 * through next() and stops only when a '<' is followed by '/'. parse and first wrap
 * Integer.parseInt in nested try blocks and append a letter to log. mask ORs a flag bit into an
 * int. main calls tags first, so log starts with its '<' marks and the later calls append after
 * them.
 */
package sample;

/* A reading loop left only by return whose switch holds another switch, a try with catch and
   finally around a try/catch that returns, and an int parameter joined with | to a ?: of ints. */
public class Lexes {
    static String text = "a<b<";
    static int at;
    static StringBuilder log = new StringBuilder();

    static int next() {
        // At the end of text this yields '/', so with "a<b<" the last '<' is followed by '/' and
        // tags returns.
        return at < text.length() ? text.charAt(at++) : '/';
    }

    /**
     * For "a<b<": 'a' matches no case, "<b" logs '<', and the final '<' reads the end marker '/'
     * and returns.
     */
    static void tags() {
        while (true) {
            int c = next();
            switch (c) {
                case '<':
                    c = next();
                    switch (c) {
                        case '/':
                            return;
                        default:
                            log.append('<');
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * parse(null) throws NullPointerException from trim; the inner catch takes only
     * NumberFormatException, so the outer catch gives -2. The finally appends 'f' on each of the
     * three returns.
     */
    static int parse(String s) {
        try {
            try {
                return Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        } catch (RuntimeException e) {
            return -2;
        } finally {
            log.append('f');
        }
    }

    /**
     * For {"a", "9"}, "a" logs 's' and "9" returns 9. A null array fails at a.length and gives -2.
     * Each call appends 'l' once.
     */
    static int first(String[] a) {
        try {
            for (int i = 0; i < a.length; i++) {
                try {
                    return Integer.parseInt(a[i]);
                } catch (NumberFormatException e) {
                    log.append('s');
                }
            }
            return -1;
        } catch (RuntimeException e) {
            return -2;
        } finally {
            log.append('l');
        }
    }

    static int mask(int base, boolean on) {
        // mask(4, true) is 4|1 = 5, returned as 50.
        int r = base | (on ? 1 : 0);
        return r * 10;
    }

    public static void main(String[] args) {
        tags();
        // Operands are evaluated left to right and log is read last, so this prints "7 -1 -2 9 -2
        // 50 <fffsll".
        System.out.println(parse("7") + " " + parse("x") + " " + parse(null) + " " + first(new String[] { "a", "9" }) + " " + first(null) + " " + mask(4, true) + " " + log);
    }
}
