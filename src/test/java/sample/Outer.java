package sample;

/* Sample for the decompiler tests: a member class and an anonymous class. */
public class Outer {
    int value = 3;

    class Inner {
        int twice() {
            return value * 2;
        }
    }

    public Runnable task() {
        return new Runnable() {
            public void run() {
                value++;
            }
        };
    }

    public int inner() {
        return new Inner().twice();
    }
}
