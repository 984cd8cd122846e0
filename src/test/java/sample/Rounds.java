/*
 * Loops inside try/finally, where every pass appends a letter to the shared log, including the
 * pass that breaks or continues. main runs count, pairs and skip on {2, 0, 3} and prints their
 * results, then log.
 */
package sample;

public class Rounds {
    static StringBuffer log = new StringBuffer();

    /**
     * For length 3, three passes raise n and the fourth breaks; the finally runs all four times:
     * "cccc", returning 3.
     */
    static int count(int[] a) {
        int n = 0;
        while (true) {
            try {
                if (n >= a.length)
                    break;
                n++;
            } finally {
                log.append('c');
            }
        }
        return n;
    }

    /**
     * The inner loop adds 0..a[i]-1, so {2,0,3} gives 1+0+3 = 4. Each inner pass logs 'j' and each
     * outer pass logs 'i': "jjjijijjjjii".
     */
    static int pairs(int[] a) {
        int sum = 0, i = 0;
        for (;;) {
            try {
                if (i >= a.length)
                    break;
                int j = 0;
                while (true) {
                    try {
                        if (j >= a[i])
                            break;
                        sum += j;
                        j++;
                    } finally {
                        log.append('j');
                    }
                }
                i++;
            } finally {
                log.append('i');
            }
        }
        return sum;
    }

    /**
     * i=1 continues, 2 and 3 are added, and 4 breaks for length 3: this returns 5 with four 's'.
     */
    static int skip(int[] a) {
        int sum = 0, i = 0;
        while (true) {
            try {
                i++;
                if (i < 2)
                    continue;
                if (i > a.length)
                    break;
                sum += i;
            } finally {
                log.append('s');
            }
        }
        return sum;
    }

    public static void main(String[] args) {
        int[] a = { 2, 0, 3 };
        // Prints "3 4 5 ccccjjjijijjjjiissss".
        System.out.println(count(a) + " " + pairs(a) + " " + skip(a) + " " + log);
    }
}
