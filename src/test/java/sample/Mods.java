package sample;

/* Sample for the decompiler tests: varargs and bridge methods, an accessor, an anonymous class
   inside a member class. */
public class Mods implements Comparable<Mods> {
    private int key;

    public int compareTo(Mods o) {
        return key - o.key;
    }

    static int count(Object... parts) {
        return parts.length;
    }

    class Local {
        int peek() {
            return key;
        }

        Object m() {
            return new Object() {
                public String toString() {
                    return "o";
                }
            };
        }
    }
}
