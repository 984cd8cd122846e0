package sample;

import java.util.Vector;

/* Loops that come first in a synchronized block, so their head follows the monitorenter. */
public class Guards {
    final Vector queue = new Vector();
    boolean done;

    // a wait loop, the whole block
    void await() throws InterruptedException {
        synchronized (queue) {
            while (queue.isEmpty() && !done)
                queue.wait(50);
        }
    }

    // a do-while with statements after it in the block
    static int drain(int[] cells) {
        int taken = 0;
        synchronized (cells) {
            do {
                taken += cells[0];
                cells[0] /= 2;
            } while (cells[0] > 0);
            cells[0] = -taken;
        }
        return taken;
    }

    // a loop that returns from inside the block, in an outer loop
    static int locate(char[][] rows, char c) {
        for (int r = 0; r < rows.length; r++) {
            int k = 0;
            synchronized (rows[r]) {
                while (k < rows[r].length) {
                    if (rows[r][k] == c)
                        return r * 100 + k;
                    k++;
                }
            }
        }
        return -1;
    }

    public static void main(String[] args) throws InterruptedException {
        Guards g = new Guards();
        g.queue.addElement("x");
        g.await();
        int[] cells = { 12 };
        System.out.println(drain(cells) + " " + cells[0] + " " + locate(new char[][] { "ab".toCharArray(), "cd".toCharArray() }, 'd'));
    }
}
