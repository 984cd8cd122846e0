package raldevel;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/* Jobs 3 and 4: source into files (-d, -flat, -s, -y, the overwrite prompt, the refused target)
   and wildcard arguments. */
public class FilesAndWildcardsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Decodes as UTF-8 so the checks do not depend on the platform's default charset.
     */
    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private static int count(String text, String part) {
        int n = 0;
        // Overlapping hits are counted too, because each search resumes one character past the
        // last hit: in "aaa", "aa" is found at 0 and then at 1, so n is 2.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
            n++;
        return n;
    }

    /* Runs main with the given text on standard input. */
    private static String answer(String input, String... args) {
        // The old stream is kept so the finally block can restore it; otherwise later tests would
        // read this fake input.
        InputStream old = System.in;
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        try {
            return Run.main(args);
        } finally {
            System.setIn(old);
        }
    }

    @Test public void writesSourceIntoPackageFolders() throws IOException {
        File dir = tmp.newFolder("out");
        // Without -flat, each package level becomes a folder, so sample.Basics lands at
        // out/sample/Basics.java.
        Run.main("-d", dir.getPath(), Run.sample("Basics"));
        String src = read(new File(dir, "sample/Basics.java"));
        assertTrue(src, src.contains("package sample;"));
        assertTrue(src, src.matches("(?s).*class\\s+Basics.*"));
    }

    @Test public void flatFileWithOtherSuffix() throws IOException {
        File dir = tmp.newFolder("out");
        // With -flat the package and class are joined with dots into one file name, and -s
        // replaces the .java suffix.
        Run.main("-d", dir.getPath(), "-flat", "-s", ".txt", Run.sample("Basics"));
        assertTrue(read(new File(dir, "sample.Basics.txt")).contains("package sample;"));
        assertFalse(new File(dir, "sample").exists());
    }

    /* -flat into a folder not made yet; a named inner-class file gives one line naming its outer class. */
    @Test public void newFolderAndInnerClassFile() throws IOException {
        // The folder is only named here, not created, so the run itself must make it.
        File dir = new File(tmp.getRoot(), "fresh");
        Run.main("-d", dir.getPath(), "-flat", Run.sample("Basics"));
        assertTrue(read(new File(dir, "sample.Basics.java")).contains("package sample;"));
        String inner = Run.sample("Outer$Inner");
        // Run on its own, the inner class prints nothing but this single line, compared after
        // trimming its line end.
        assertEquals("// " + inner + " is written with its outer class " + Run.sample("Outer"), Run.main(inner).trim());
    }

    @Test public void existingFileIsOverwrittenOnlyAfterYesOrWithY() throws IOException {
        File dir = tmp.newFolder("out");
        File f = new File(dir, "sample/Basics.java");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "old".getBytes());
        // The reply n keeps the old text, and the prompt names the file by its absolute path.
        String out = answer("n\n", "-d", dir.getPath(), Run.sample("Basics"));
        assertTrue(out, out.contains("Overwrite " + f.getAbsolutePath() + " ? [y/n]"));
        assertEquals("old", read(f));
        answer("y\n", "-d", dir.getPath(), Run.sample("Basics"));
        assertTrue(read(f).contains("package sample;"));

        Files.write(f.toPath(), "old".getBytes());
        // With -y no prompt is printed even though standard input is empty, and the file is
        // replaced.
        out = answer("", "-y", "-d", dir.getPath(), Run.sample("Basics"));
        assertFalse(out, out.contains("Overwrite"));
        assertTrue(read(f).contains("package sample;"));
    }

    /* A class name cannot lead out of the folder (each '/' of it becomes a '.', then a folder
       level), but a suffix with "../" in it or a package folder that links elsewhere can. */
    @Test public void targetOutsideTheFolderIsRefused() throws IOException {
        File dir = tmp.newFolder("out");
        // The suffix makes the path out/sample/Basics/../../../x.java, which resolves to the
        // temporary root itself, outside out.
        String out = Run.main("-d", dir.getPath(), "-s", "/../../../x.java", Run.sample("Basics"));
        assertTrue(out, out.contains("Cannot create file: "));
        assertFalse(new File(tmp.getRoot(), "x.java").exists());
        // An empty out shows that not even the sample package folder was made.
        assertEquals(0, dir.list().length);

        File elsewhere = tmp.newFolder("elsewhere");
        // Where the file system cannot make symbolic links, the test returns early and the link
        // half is skipped.
        try {
            Files.createSymbolicLink(new File(dir, "sample").toPath(), elsewhere.toPath());
        } catch (UnsupportedOperationException | IOException e) {
            return;
        }
        // The package folder sample now links to elsewhere, so the target leaves out although its
        // name stays inside it.
        out = Run.main("-d", dir.getPath(), Run.sample("Basics"));
        assertTrue(out, out.contains("Cannot create file: "));
        assertEquals(0, elsewhere.list().length);
    }

    /* Outer$Inner and Outer$1 match too, but come only inside Outer. */
    @Test public void wildcardTakesEachTopLevelClassOnce() {
        // Exactly two package lines mean Basics and Outer are each printed once, with Inner
        // appearing inside Outer.
        String out = Run.main(new File(Run.CLASSES, "sample/[BO]*.class").getPath());
        assertEquals(out, 2, count(out, "package sample;"));
        assertTrue(out, out.matches("(?s).*class\\s+Basics.*"));
        assertTrue(out, out.matches("(?s).*class\\s+Inner.*"));
    }

    @Test public void wildcardInFolderPartWithQuestionMarkAndSet() {
        // The ? and the set [e] in the folder part must still find the sample folder, and [AB]*
        // then leaves one class.
        String out = Run.main(new File(Run.CLASSES, "s?mpl[e]/[AB]*.class").getPath());
        assertEquals(out, 1, count(out, "package sample;"));
        assertTrue(out, out.matches("(?s).*class\\s+Basics.*"));
    }

    @Test public void patternMatchingNothingGivesOneMessage() throws IOException {
        // The folder is new and empty, so the pattern matches nothing and the run prints one line.
        String pattern = new File(tmp.newFolder("empty"), "*.class").getPath();
        assertEquals("// no file matches " + pattern, Run.main(pattern).trim());
    }
}
