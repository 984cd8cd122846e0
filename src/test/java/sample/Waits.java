package sample;

import java.util.Vector;

/* An if/else in a try with finally, whose one branch returns and whose other runs on to the end of
   the try, where javac puts its own copy of the finally. */
public class Waits {
    static int polls;
    final Vector items = new Vector();
    final StringBuffer log = new StringBuffer();

    // a wait loop, as in a blocking buffer
    Object take(int wait) {
        while (items.size() < 2) {
            try {
                if (wait <= 0)
                    items.addElement("filler");
                else
                    return "waited " + wait;
            } finally {
                polls++;
            }
        }
        return items.elementAt(0);
    }

    // in a for loop, the finally holding an if
    int scan(int[] a) {
        int sum = 0;
        for (int i = 0; i < a.length; i++) {
            try {
                if (a[i] >= 0)
                    sum += a[i];
                else
                    return -sum;
            } finally {
                if (sum > 10)
                    log.append('!');
            }
        }
        return sum;
    }

    // no loop, with code after the try
    static int once(int n, StringBuffer out) {
        try {
            if (n > 0)
                out.append(n);
            else
                return n * 3;
        } finally {
            polls--;
        }
        out.append(';');
        return out.length();
    }
}
