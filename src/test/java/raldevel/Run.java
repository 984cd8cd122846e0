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

    /* the sample compiled as javac does by default, without the table of local variables */
    public static String plain(String name) {
        File dir = new File("target/plain");
        dir.mkdirs();
        javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-nowarn",
            "-d", dir.getPath(), "src/test/java/sample/" + name + ".java");
        return new File(dir, "sample/" + name + ".class").getPath();
    }
}
