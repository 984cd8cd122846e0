/*
 * Checks the tool's output modes through Run.main. -obf writes a class file back, -blocks lists
 * code as labelled blocks, -verbose, -trace and -debug mix diagnostics into the source, and -crlf
 * changes line ends. The -obf test loads the written file in its own class loader and calls into
 * it. The other tests search the printed text.
 */
package raldevel;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/* Jobs 9 to 12: the class written back (-obf), labelled blocks, diagnostics, CRLF line ends. */
public class OutputModesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void obfWritesAClassTheJvmLoadsAndRuns() throws Exception {
        // -obf writes test.obf in the working directory, and finally deletes it even when an
        // assertion fails.
        File obf = new File("test.obf");
        try {
            Run.main("-obf", Run.sample("Basics"));
            // Basics has constant fields, so their ConstantValue attributes are written too.
            File dir = tmp.newFolder("sample");
            // The copy goes under sample/ so the loader finds it by its package path.
            Files.copy(obf.toPath(), new File(dir, "Basics.class").toPath());
            // A null parent keeps the test classpath's own Basics out, so only the written file
            // can supply the class.
            URLClassLoader loader = new URLClassLoader(new URL[] { tmp.getRoot().toURI().toURL() }, null);
            Class c = loader.loadClass("sample.Basics");
            Object b = c.getConstructor(new Class[] { int.class }).newInstance(new Object[] { 3 });
            Method sum = c.getMethod("sum", new Class[] { int.class });
            // Built with 3, sum(5) must give 10.
            assertEquals(10, sum.invoke(b, new Object[] { 5 }));
            assertEquals(10, c.getField("LIMIT").get(null));
            loader.close();
        } finally {
            obf.delete();
        }
    }

    @Test
    public void blocksListsLabelledBlocksAndAnonymousClasses() {
        String out = Run.main("-blocks", Run.sample("Basics"));
        assertTrue(out, out.contains("B0:"));
        assertTrue(out, out.contains("goto B"));
        assertTrue(out, out.contains("sum("));
        // Locals declared in the head block are declared in the listing too.
        assertTrue(out, out.replaceAll("\\s+", " ").contains("public void add(Object o) { Vector L2; B0: L2= items;"));
        // A compare of two ints that jumps back keeps its goto.
        out = Run.main("-blocks", Run.sample("Loops"));
        assertTrue(out, out.contains("if (s <= 100)goto B1;"));
        // The anonymous class rendered inside a block used to clear the block's lines.
        out = Run.main("-blocks", Run.sample("Outer"));
        assertTrue(out, out.contains("run()"));
        assertFalse(out, out.contains("Exception"));
    }

    @Test
    public void diagnosticsComeWithTheWholeSource() {
        // Each case pairs an option with text its diagnostics should print.
        String[][] cases = {
            { "-verbose", "// find loops" },
            { "-trace", "before reading fields" },
            { "-debug", "// ins= " },
        };
        for (int i = 0; i < cases.length; i++) {
            String out = Run.main(cases[i][0], Run.sample("Basics"), Run.sample("Outer"));
            assertTrue(cases[i][0] + out, out.contains(cases[i][1]));
            assertTrue(cases[i][0], out.contains("check(") && out.contains("run()"));
            // A file path followed by a colon is the form the tool uses to report a failed class,
            // so neither file may fail.
            assertFalse(cases[i][0], out.contains(Run.sample("Basics") + ": ") || out.contains(Run.sample("Outer") + ": "));
        }
        // Without -verbose, the loop text must not appear.
        assertFalse(Run.main(Run.sample("Basics")).contains("// find loops"));
    }

    @Test
    public void crlfEndsEveryLineAndIsOffAgainWithout() {
        String out = Run.main("-crlf", Run.sample("Basics"), Run.sample("Outer"));
        assertTrue(out.contains("sum(") && out.contains("run()"));
        // A limit of -1 keeps trailing empty pieces; equal counts mean every \n and every \r
        // belongs to a \r\n pair.
        assertEquals(out.split("\n", -1).length, out.split("\r\n", -1).length);
        assertEquals(out.split("\r", -1).length, out.split("\r\n", -1).length);
        // -crlf must not carry over to a later run in the same JVM.
        assertFalse(Run.main(Run.sample("Outer")).contains("\r"));
    }
}
