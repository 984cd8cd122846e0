package raldevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/* Test helper: runs the tool's main in-process and returns what it printed. */
public class Run {
    /* the folder the build compiles the sample classes into */
    public static final File CLASSES = new File("target/test-classes");

    public static String main(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Decompiler.main(args);
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    public static String sample(String name) {
        return new File(CLASSES, "sample/" + name + ".class").getPath();
    }
}
