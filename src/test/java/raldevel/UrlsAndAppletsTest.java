/*
 * Serves the temporary folder over HTTP from two local servers, one acting as the web site and one
 * as the proxy. The tool is run on class URLs and applet pages to check that Outer and its inner
 * classes are fetched and printed together. Both servers start on free ports before each test and
 * stop after it. The Folder handlers count requests, so a test can tell which server was asked.
 * outerClasses puts the three Outer class files in place, and page wraps applet markup in a
 * minimal HTML page.
 */
package raldevel;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/* Jobs 7 and 8: a class from a URL (through a proxy when given) and the applets of an HTML page. */
public class UrlsAndAppletsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer web, proxy;
    private Folder webFiles, proxyFiles;
    private String base;

    /* Serves the temp folder by request path and counts the requests. The proxy gets absolute
       URIs, whose path names the same file. */
    static class Folder implements HttpHandler {
        final File root;
        /**
         * Incremented per request, whether or not the file exists.
         */
        int count;
        Folder(File root) { this.root = root; }
        public void handle(HttpExchange x) throws IOException {
            count++;
            File f = new File(root, x.getRequestURI().getPath());
            byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
            // A missing file gets 404 with length -1, meaning no body; a found file gets 200 and
            // its exact byte length.
            x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null)
                x.getResponseBody().write(b);
            x.close();
        }
    }

    private static HttpServer serve(Folder h) throws IOException {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", h);
        s.start();
        return s;
    }

    @Before public void start() throws IOException {
        web = serve(webFiles = new Folder(tmp.getRoot()));
        proxy = serve(proxyFiles = new Folder(tmp.getRoot()));
        base = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
    }

    @After public void stop() {
        web.stop(0);
        proxy.stop(0);
    }

    /* Copies the Outer classes into dir/sample. */
    private void outerClasses(String dir) throws IOException {
        // An empty dir puts the classes in sample directly under the temporary root.
        File to = new File(tmp.getRoot(), dir + "/sample");
        to.mkdirs();
        for (String n : new String[] {"Outer", "Outer$Inner", "Outer$1"})
            Files.copy(new File(Run.sample(n)).toPath(), new File(to, n + ".class").toPath());
    }

    private File page(String name, String body) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), ("<html><body>\n" + body + "\n</body></html>\n").getBytes());
        return f;
    }

    private static void assertOuterWithInner(String out) {
        assertTrue(out, out.contains("// Class sample.Outer\n"));
        assertTrue(out, out.contains("class  Inner") && out.contains("twice()"));
        assertFalse(out, out.contains("insert_inner_class") || out.contains("cannot open"));
    }

    @Test public void classUrlWithItsInnerClassNextToIt() throws IOException {
        outerClasses("");
        assertOuterWithInner(Run.main(base + "sample/Outer.class"));
        // One request per class file: Outer and its two inner classes.
        assertEquals(3, webFiles.count);
    }

    @Test public void appletPageFileNamesClassNextToIt() throws IOException {
        outerClasses("");
        // The page is a local file, and code's slash path is found beside it in the temporary
        // root.
        File f = page("page.html", "<applet code=\"sample/Outer.class\" width=9 height=9></applet>");
        assertOuterWithInner(Run.main(f.getPath()));
    }

    @Test public void proxyIsUsedWhenGiven() throws IOException {
        outerClasses("");
        // -proxy takes host:port; all three requests must reach the proxy and none the web server.
        String out = Run.main("-proxy", "127.0.0.1:" + proxy.getAddress().getPort(), base + "sample/Outer.class");
        assertOuterWithInner(out);
        assertEquals(3, proxyFiles.count);
        assertEquals(0, webFiles.count);
    }

    @Test public void appletFromItsArchive() throws IOException {
        // Basics exists only inside this jar, so finding it proves the class came from the archive
        // next to the page in lib.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(tmp.newFolder("lib"), "app.jar")))) {
            z.putNextEntry(new ZipEntry("sample/Basics.class"));
            z.write(Files.readAllBytes(new File(Run.sample("Basics")).toPath()));
        }
        page("lib/page.html", "<applet code=sample.Basics.class archive=\"app.jar\"></applet>");
        String out = Run.main(base + "lib/page.html");
        assertTrue(out, out.contains("// Class sample.Basics\n"));
        assertFalse(out, out.contains("cannot open"));
    }

    @Test public void appletFromItsCodebase() throws IOException {
        outerClasses("classes");
        // The tags are upper case and CODE has no .class ending, while CODEBASE names the folder
        // that holds sample/Outer.class.
        page("page.html", "<APPLET CODE=\"sample.Outer\" CODEBASE=\"classes\"><param name=a value=b></APPLET>");
        assertOuterWithInner(Run.main(base + "page.html"));
    }

    @Test public void unreachableUrlOrPageWithoutAppletsGivesOneMessage() throws IOException {
        int closed;
        // Binding and then closing a socket yields a port that nothing is likely to be listening
        // on.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closed = s.getLocalPort();
        }
        String url = "http://127.0.0.1:" + closed + "/sample/Outer.class";
        String out = Run.main(url);
        assertTrue(out, out.startsWith("// cannot open " + url));
        // The failure produces a single line of output.
        assertEquals(out, 1, out.split("\n").length);
        page("empty.html", "<p>no applet here</p>");
        // A page with no applet tags yields one line naming its URL.
        assertEquals("// no applets in " + base + "empty.html", Run.main(base + "empty.html").trim());
    }
}
