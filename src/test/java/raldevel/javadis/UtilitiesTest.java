/*
 * Tests three javadis helpers directly. WildcardFileList expands patterns over a temporary folder,
 * AppletInfo reads applet tags from HTML, and MainRunner splits an argument string and calls a
 * class's main. For MainRunner, this test class supplies the main itself, which stores what it
 * received in a static field.
 */
package raldevel.javadis;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilitiesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns matches relative to the temporary root and sorted, so the checks do not depend on
     * expansion order; null passes through when nothing matches.
     */
    private String[] expand(String pattern) {
        String[] names = WildcardFileList.expandToArray(tmp.getRoot().getPath() + File.separator + pattern);
        if (names == null)
            return null;
        String[] rel = new String[names.length];
        for (int i = 0; i < names.length; i++)
            rel[i] = names[i].substring(tmp.getRoot().getPath().length() + 1);
        Arrays.sort(rel);
        return rel;
    }

    @Test public void wildcardsExpandFilesAndFolders() throws Exception {
        tmp.newFolder("a1");
        tmp.newFolder("b2");
        tmp.newFile("a1/X.class");
        tmp.newFile("a1/Y.class");
        tmp.newFile("a1/X$1.class");
        tmp.newFile("a1/Z.txt");
        tmp.newFile("b2/W.class");
        // * also covers the $ in X$1, while the suffix leaves out Z.txt.
        assertArrayEquals(new String[] {"a1/X$1.class", "a1/X.class", "a1/Y.class"}, expand("a1/*.class"));
        // ? matches exactly one character, so X$1.class is left out.
        assertArrayEquals(new String[] {"a1/X.class", "a1/Y.class"}, expand("a1/?.class"));
        assertArrayEquals(new String[] {"a1/Y.class", "a1/Z.txt"}, expand("a1/[YZ].*"));
        // A * in the folder part searches every subfolder.
        assertArrayEquals(new String[] {"a1/X.class", "b2/W.class"}, expand("*/[WX].class"));
        assertArrayEquals(new String[] {"a1/Y.class", "a1/Z.txt"}, expand("a1/*[YZ].*"));
        // A pattern that matches nothing gives null, not an empty array.
        assertNull(expand("a1/*.java"));
    }

    @Test public void appletTagsAreRead() {
        String html = "<html><body>\n"
            + "<APPLET code=\"p/First.class\" archive='one.jar,two.jar' name=first width=10>\n"
            + "<param name=Speed value=\"7\">\n"
            + "</APPLET>\n"
            + "<applet code=Second codebase=classes/ height=5><param name=size value=2></applet>\n"
            + "<applet width=3></applet>\n"
            + "</body></html>\n";
        Vector applets = AppletInfo.getAppletsInfo(new DataInputStream(new ByteArrayInputStream(html.getBytes())));
        // The third tag has no code attribute and is not counted.
        assertEquals(2, applets.size());
        AppletInfo a = (AppletInfo) applets.elementAt(0);
        assertEquals("p/First.class", a.getCode());
        assertEquals("one.jar,two.jar", a.getArchive());
        assertEquals("first", a.getName());
        assertNull(a.getCodeBase());
        // The param is looked up under the lower-case name speed, and its value comes without the
        // quotes.
        assertEquals("7", a.getParams().get("speed"));
        AppletInfo b = (AppletInfo) applets.elementAt(1);
        assertEquals("Second", b.getCode());
        assertEquals("classes/", b.getCodeBase());
        assertNull(b.getArchive());
        // Each applet keeps only the params inside its own tag.
        assertEquals(1, b.getParams().size());
        assertEquals(1, a.getParams().size());
    }

    static String[] received;

    public static void main(String[] args) {
        received = args;
    }

    @Test public void mainRunnerSplitsArgumentsAndCallsMain() {
        // Reset so an array left from an earlier call cannot pass the check.
        received = null;
        MainRunner.runMain("raldevel.javadis.UtilitiesTest", "-d out Foo.class");
        assertArrayEquals(new String[] {"-d", "out", "Foo.class"}, received);
        // A null argument string gives main an empty array rather than null.
        MainRunner.runMain("raldevel.javadis.UtilitiesTest", null);
        assertEquals(0, received.length);
    }
}
