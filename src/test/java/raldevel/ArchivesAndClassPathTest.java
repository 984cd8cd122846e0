package raldevel;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/* Jobs 5 and 6: every top-level class of a jar or zip, and a class by name from the class path,
   each with its inner classes. */
public class ArchivesAndClassPathTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /* An archive of the sample classes whose names start with prefix, plus extra entries given
       as name and content. */
    private File archive(String name, String prefix, String... extra) throws IOException {
        File f = new File(tmp.getRoot(), name);
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
        for (File c : new File(Run.CLASSES, "sample").listFiles())
            if (c.getName().startsWith(prefix)) {
                z.putNextEntry(new ZipEntry("sample/" + c.getName()));
                z.write(Files.readAllBytes(c.toPath()));
            }
        for (int i = 0; i < extra.length; i += 2) {
            z.putNextEntry(new ZipEntry(extra[i]));
            z.write(extra[i + 1].getBytes());
        }
        z.close();
        return f;
    }

    private static void assertOuterWithInner(String out) {
        assertTrue(out, out.matches("(?s).*class\\s+Outer.*"));
        assertTrue(out, out.matches("(?s).*class\\s+Inner.*"));
        assertFalse(out, out.contains("not found"));
    }

    @Test public void everyTopLevelClassOfAJar() throws IOException {
        String out = Run.main(archive("sample.jar", "").getPath());
        assertTrue(out, out.matches("(?s).*class\\s+Basics.*"));
        assertOuterWithInner(out);
        assertEquals(out, 4, out.split("package sample;", -1).length - 1);
    }

    /* Inner classes of a packaged class are looked up as sample.Outer$Inner, not
       sample.sample.Outer$Inner. */
    @Test public void classByNameFromTheClassPath() {
        assertOuterWithInner(Run.main("sample.Outer"));
    }

    @Test public void nameInNeitherGivesOneMessage() {
        assertEquals("// class sample.Nowhere not found", Run.main("sample.Nowhere").trim());
    }

    /* The upper-case suffix still finds the inner classes in the same archive. */
    @Test public void archiveEntryThatIsNoClassFileGivesOneMessage() throws IOException {
        File zip = archive("MIXED.ZIP", "Outer", "sample/Bad.class", "not a class");
        String out = Run.main(zip.getPath());
        assertTrue(out, out.contains("// sample/Bad.class in " + zip.getPath() + " is not a class file"));
        assertEquals(out, 1, out.split("Bad", -1).length - 1);
        assertOuterWithInner(out);
    }
}
