package sample;

/* A local set before a try, set again in it and read in its finally or catch, a value kept at the
   end of a try for the next pass, a finally that holds a try/finally with code after it, and a
   catch's parameter whose slot a later local takes. */
public class Releases {
    static StringBuilder log = new StringBuilder();

    static String open(int n) throws Exception {
        if (n < 0) throw new Exception("none");
        return "r" + n;
    }

    static String take(int n) {
        String c = null;
        try {
            c = open(n);
            return c + ":ok";
        } catch (Exception e) {
            return "busy";
        } finally {
            if (c != null) log.append("free ").append(c);
        }
    }

    static String chain(String[] in) {
        StringBuilder sb = new StringBuilder();
        String prev = "start";
        for (int i = 0; i < in.length; i++) {
            try {
                String d = in[i].trim();
                sb.append(d).append(prev);
                prev = d;
            } catch (RuntimeException e) {
                return sb.append('!').toString();
            }
        }
        return sb.toString();
    }

    static void parse(String[] in) {
        for (int i = 0; i < in.length; i++) {
            String n = null;
            try {
                n = in[i].substring(1);
                log.append(Integer.parseInt(n));
            } catch (RuntimeException e) {
                log.append(n == null ? "short" : "nan");
            }
        }
    }

    static void close(int n) {
        try {
            log.append(10 / n);
        } finally {
            try {
                log.append(10 / (n - 1));
            } finally {
                log.append('b');
            }
            log.append('a');
        }
    }

    static String[] names = new String[4];

    static String cached(int k) {
        String s;
        synchronized (log) {
            try {
                s = names[k];
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new IllegalArgumentException("bad " + k);
            }
            if (s == null) {
                StringBuilder d = new StringBuilder("d");
                s = d.append(k).toString();
                names[k] = s;
            }
        }
        return s;
    }
}
