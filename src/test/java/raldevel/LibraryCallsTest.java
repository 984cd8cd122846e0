/*
 * Drives the tool from outside its package, as a host program would, through MainRunner and
 * ClassReader. MainRunner runs a class's main in-process from one argument string. ClassReader has
 * its options, console, output buffer or output folder set before read_class is called, and then
 * its output, file name and class-file parts are read back. One test serves class bytes from a
 * local HttpServer acting as a proxy. Another compiles a class with the system Java compiler to
 * get a newer constant pool. The rest read sample classes from the build folder through Run.
 */
package raldevel;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import raldevel.javadis.ClassReader;
import raldevel.javadis.DisassemblerException;
import raldevel.javadis.Displayable;
import raldevel.javadis.FieldInfo;
import raldevel.javadis.MainRunner;
import raldevel.javadis.MethodInfo;
import raldevel.javadis.PoolEntry;
import raldevel.javadis.RawAttribute;

/* Jobs 13 to 16: the public calls a host program makes, from outside the package. */
public class LibraryCallsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /* A main without parameters beside the real one; runMain must call the one taking String[]. */
    public static class Target {
        /**
         * Static, so it keeps the array from the last main call for the test to inspect.
         */
        static String[] got;
        public static void main() { got = new String[0]; }
        public static void main(String[] args) { got = args; }
    }

    static class Console implements Displayable {
        /**
         * Collects everything the reader sends to its console so the test can search it.
         */
        StringBuffer text = new StringBuffer();
        public void write(String s) { text.append(s); }
    }

    @Test
    public void runMainRunsTheToolInProcess() throws Exception {
        File out = tmp.newFolder("out");
        // All arguments travel as one space-separated string that runMain splits before calling
        // the tool's main.
        MainRunner.runMain("raldevel.Decompiler", "-d " + out.getPath() + " " + Run.sample("Basics"));
        String src = new String(Files.readAllBytes(new File(out, "sample/Basics.java").toPath()));
        assertTrue(src, src.contains("package sample;") && src.contains("sum("));
        MainRunner.runMain(Target.class.getName(), "a b");
        // The split of "a b" must reach main as exactly two elements.
        assertArrayEquals(new String[] { "a", "b" }, Target.got);
    }

    @Test
    public void hostGetsTextDiagnosticsAndFileName() throws Exception {
        ClassReader r = new ClassReader(Run.sample("Basics"));
        // As the later calls show, the first four options are the suffix, the output folder, the
        // proxy host and the proxy port. Here no folder is given and both proxy strings are empty,
        // so source stays in the buffer.
        ClassReader.set_classreader_options(r, ".java", null, "", "", false, false, false, null);
        Console console = new Console();
        r.set_console(console);
        StringBuffer text = new StringBuffer();
        r.setOutputBuffer(text);
        r.read_class(true);
        assertTrue(r.getOutput(), r.getOutput().contains("package sample;") && r.getOutput().contains("sum("));
        // Source goes to the output buffer, while the class header line goes to the console.
        assertTrue(console.text.toString(), console.text.toString().contains("// Class sample.Basics"));

        File dir = tmp.newFolder("src");
        r = new ClassReader(Run.sample("Outer"));
        // With a folder and the suffix .txt, source is written to sample/Outer.txt under it, with
        // the inner class inside.
        ClassReader.set_classreader_options(r, ".txt", dir.getPath(), "", "", true, true, false, null);
        r.set_console(console);
        r.read_class(true);
        // Built with File.separator because get_output_file is compared as a platform path string.
        File written = new File(dir, "sample" + File.separator + "Outer.txt");
        assertEquals(written.getPath(), r.get_output_file());
        assertTrue(new String(Files.readAllBytes(written.toPath())).contains("Inner"));
    }

    @Test
    public void hostReadsAUrlThroughItsProxy() throws Exception {
        // A one-element array lets the anonymous handler change the count.
        final int[] asked = new int[1];
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                asked[0]++;
                // Only the path of the requested URI is used to find the file, under the build's
                // class folder.
                byte[] b = Files.readAllBytes(new File(Run.CLASSES, x.getRequestURI().getPath()).toPath());
                x.sendResponseHeaders(200, b.length);
                x.getResponseBody().write(b);
                x.close();
            }
        });
        proxy.start();
        try {
            // Nothing listens on port 1, so only the proxy can answer.
            URL url = new URL("http://127.0.0.1:1/sample/Basics.class");
            // The URL's text serves as the reader's name, and the URL itself is where bytes are
            // read from.
            ClassReader r = new ClassReader(url.toString(), url);
            ClassReader.set_classreader_options(r, ".java", null, "127.0.0.1",
                String.valueOf(proxy.getAddress().getPort()), false, false, false, null);
            r.setOutputBuffer(new StringBuffer());
            r.read_class(true);
            // Exactly one request reached the proxy for the whole class.
            assertEquals(1, asked[0]);
            assertTrue(r.getOutput(), r.getOutput().contains("sum("));
        } finally {
            proxy.stop(0);
        }
    }

    @Test
    public void classNameFromBytes() throws Exception {
        byte[] b = Files.readAllBytes(new File(Run.sample("Outer$Inner")).toPath());
        // The name comes from the class bytes alone, dotted with $ kept. Text that is not a class
        // file, or a stream cut off after two bytes, gives null rather than an exception.
        assertEquals("sample.Outer$Inner", ClassReader.getClassNameFromStream(new ByteArrayInputStream(b)));
        assertNull(ClassReader.getClassNameFromStream(new ByteArrayInputStream("not a class".getBytes())));
        assertNull(ClassReader.getClassNameFromStream(new ByteArrayInputStream(new byte[] { (byte) 0xCA, (byte) 0xFE })));
    }

    /* A lambda puts constant pool entries of Java 7 and later in the class, which are not read:
       the host gets one exception naming the file, and the tool goes on with the next argument. */
    @Test
    public void newerPoolEntryStopsTheClassWithItsName() throws Exception {
        File dir = tmp.newFolder("lambda");
        File src = new File(dir, "Lambda.java");
        Files.write(src.toPath(), "public class Lambda { Runnable r = () -> { }; }".getBytes());
        // Needs a JDK, because getSystemJavaCompiler returns null on a runtime without a compiler.
        javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d",
            dir.getPath(), src.getPath());
        String lambda = new File(dir, "Lambda.class").getPath();
        ClassReader r = new ClassReader(lambda);
        r.setOutputBuffer(new StringBuffer());
        // fail sits inside the try, so returning normally fails the test; fail's AssertionError is
        // not a DisassemblerException and is not caught.
        try {
            r.read_class(true);
            fail(r.getOutput());
        } catch (DisassemblerException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(lambda + " (constant pool tag "));
        }
        // Given two files, the tool prints one line for the failed class and then the full source
        // of Basics.
        String out = Run.main(lambda, Run.sample("Basics"));
        assertTrue(out, out.startsWith("// " + lambda + ": raldevel.javadis.DisassemblerException: " + lambda
            + " (constant pool tag "));
        assertTrue(out, out.contains("sum("));
    }

    @Test
    public void readClassWithoutSourceIsQuietAndInspectable() throws Exception {
        ClassReader r = new ClassReader(Run.sample("Outer"));
        // System.out is captured to show that read_class(false) prints nothing; it is restored in
        // finally even if reading throws.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            r.read_class(false);
        } finally {
            System.setOut(old);
        }
        assertEquals("", buf.toString());
        assertEquals("sample.Outer", r.getClassName());
        FieldInfo[] fields = r.getFields();
        MethodInfo[] methods = r.getMethods();
        PoolEntry[] pool = r.getConstants();
        RawAttribute[] attrs = r.getAttributes();
        assertEquals("value", fields[0].getDescriptor());
        assertEquals(3, methods.length);
        assertEquals("task", methods[1].toString());
        // Bit 1 of the access flags is the JVM's public flag, and Outer lists no interfaces.
        assertEquals(1, r.getAccessFlags() & 1);
        assertEquals(0, r.getInterfaceIndexes().length);
        assertTrue(pool.length > 10);
        assertTrue(attrs.length >= 1);
    }
}
