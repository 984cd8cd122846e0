package raldevel.javadis;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Scans HTML for applet tags and their param children. Parsing state lives in the static
 * lookahead, so two parses must never run at the same time.
 */
public class AppletInfo {

    private String name;
    private String code;
    private String archive;
    private String codeBase;
    private Hashtable params;
    /**
     * Holds the next unread character, or -1 at end of stream; each helper leaves it on the first
     * character it did not consume.
     */
    static int lookahead;

    /**
     * Reads in characters while they are alphanumeric or underscores
     */
    private static String readWord(Reader in) throws IOException {
        // Returns an empty string when lookahead is not a word character, and reads nothing in
        // that case.
        StringBuffer buf = new StringBuffer();
        while ((lookahead >= 'a' && lookahead <= 'z')
            || (lookahead >= 'A' && lookahead <= 'Z')
            || (lookahead >= '0' && lookahead <= '9') || lookahead == '_') {
            buf.append((char) lookahead);
            lookahead = in.read();
        }
        return buf.toString();
    }

    public AppletInfo() {}

    /**
     * Information about one applet.
     */
    public AppletInfo(String name, String code, String archive,
                      String codeBase, Hashtable params) {
        this.name = name;
        this.code = code;
        this.archive = archive;
        this.codeBase = codeBase;
        this.params = params;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public void setCodeBase(String codeBase) {
        this.codeBase = codeBase;
    }

    public void setParams(Hashtable params) {
        this.params = params;
    }

    /**
     * Returns the applet's name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the applet's main class name.
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns the applet's archive file name.
     */
    public String getArchive() {
        return archive;
    }

    /**
     * Returns the base URL for the applet.
     */
    public String getCodeBase() {
        return codeBase;
    }

    /**
     * Returns the parameter hashtable.  Parameter names are in
     * lower case.
     */
    public Hashtable getParams() {
        return params;
    }

    private static void skipWhitespace(Reader in) throws IOException {
        while (lookahead >= 0
            && (lookahead == ' ' || lookahead == '\t'
                || lookahead == '\n' || lookahead == '\r')) {
            lookahead = in.read();
        }
    }

    /**
     * Reads in the attributes of a tag, up to the closing '&gt;'. <BR>
     * The attributes are of the form: <BR>
     * [word] = [value] <BR>
     * The value may be single-quoted, double-quoted or unquoted.
     * Attribute names are stored in lower case. <BR>
     * Whitespace is ignored leading and trailing all the above entities.
     */
    private static Hashtable readAttributes(Reader in) throws IOException {
        Hashtable attr = new Hashtable();
        skipWhitespace(in);
        // Stops at end of stream or at the closing '>', leaving lookahead on that '>'.
        while (lookahead > -1 && lookahead != '>') {
            String name = readWord(in);
            // An empty name followed by '=' is still kept, under the empty key.
            if (name.length() == 0 && lookahead != '=') {
                // skip a character that cannot start an attribute, such as '/'
                lookahead = in.read();
                skipWhitespace(in);
                continue;
            }
            // A name with no '=' is stored with an empty value, so a bare word reads as present.
            String value = "";
            skipWhitespace(in);
            if (lookahead == '=') {

                int quote = -1;
                lookahead = in.read();
                skipWhitespace(in);
                if (lookahead == '\'' || lookahead == '\"') {
                    quote = lookahead;
                    lookahead = in.read();
                }
                StringBuffer buf = new StringBuffer();
                // Stops on any value <= 0, so a NUL character ends the value as end of stream
                // does. An unquoted value ends at whitespace or '>'; a quoted one runs to its
                // matching quote, across '>' and newlines.
                while (lookahead > 0
                    && ((quote < 0 && lookahead != ' ' && lookahead != '\t'
                         && lookahead != '\n' && lookahead != '\r'
                         && lookahead != '>') || quote >= 0
                        && lookahead != quote)) {
                    buf.append((char) lookahead);
                    lookahead = in.read();
                }
                // Consumes the closing quote; when unquoted, quote is -1 and this matches only at
                // end of stream, where reading again still yields -1.
                if (lookahead == quote) {
                    lookahead = in.read();
                }
                skipWhitespace(in);
                value = buf.toString();
            }
            // A repeated attribute name keeps only its last value.
            attr.put(name.toLowerCase(), value);
            skipWhitespace(in);
        }
        return attr;
    }

    /**
     * Wraps an InputStream in a buffered reader.
     */
    private static Reader openReader(InputStream in) {
        return new BufferedReader(new InputStreamReader(in));
    }

    /**
     * Parse an HTML page from a URL, and return a list of applets info.
     * Returns a Vector containing instances of AppletInfo
     */
    private static Vector parseApplets(URL url) throws IOException {
        InputStream in = url.openConnection().getInputStream();
        try {
            return parseApplets(openReader(in));
        } finally {
            in.close();
        }
    }

    /**
     * Parse an HTML page from a Reader, and return a list of applet info.
     * Returns a Vector containing instances of AppletInfo
     */
    private static Vector parseApplets(Reader in) throws IOException {
        Vector applets = new Vector(5);

        AppletInfo info = null;
        String name = null;
        String code = null;
        String archive = null;
        String codeBase = null;
        Hashtable params = null;

        for (;;) {

            // Every pass reads a fresh character, so the character a helper left in lookahead
            // (such as '>') is dropped here.
            lookahead = in.read();
            if (lookahead == -1) {
                break;
            }
            if (lookahead == '<') {
                lookahead = in.read();
                if (lookahead == '/') {

                    lookahead = in.read();
                    String word = readWord(in);
                    if (word.equalsIgnoreCase("applet")) {
                        // A closing applet tag with no open applet carrying a code attribute is
                        // ignored.
                        if (info != null) {
                            info.setName(name);
                            info.setCode(code);
                            info.setArchive(archive);
                            info.setCodeBase(codeBase);
                            info.setParams(params);
                            applets.addElement(info);
                        }
                        info = null;
                    }
                } else {
                    String word = readWord(in);
                    if (word.equalsIgnoreCase("param")) {
                        Hashtable tmp = readAttributes(in);
                        String key = (String) tmp.get("name");
                        String val = (String) tmp.get("value");
                        // A param lacking either name or value is skipped; names are lower-cased
                        // so lookups ignore case.
                        if (key != null && val != null) {
                            if (params == null) {
                                params = new Hashtable();
                            }
                            params.put(key.toLowerCase(), val);
                        }
                    } else if (word.equalsIgnoreCase("applet")) {
                        Hashtable tmp = readAttributes(in);
                        // An applet tag without a code attribute is not recorded, and its closing
                        // tag adds nothing.
                        if (tmp.get("code") != null) {
                            info = new AppletInfo();
                            code = (String) tmp.get("code");
                            archive = (String) tmp.get("archive");
                            codeBase = (String) tmp.get("codebase");
                            name = (String) tmp.get("name");
                            params = null;
                        }
                    }
                }
            }
        }
        // Closes the reader, and so the stream given by the caller.
        in.close();
        return applets;
    }

    /**
     * Returns the applets' info given the URL string, or null on error.
     */
    public static Vector getAppletsInfo(String urlStr) {
        // Malformed URLs and read failures both give null, so null means failure and an empty
        // Vector means no applets.
        try {
            return parseApplets(new URL(urlStr));
        } catch (MalformedURLException ue) {
            return null;
        } catch (IOException ioe) {
            return null;
        }
    }

    /**
     * Returns the applets' info given a stream, or null on error.
     */
    public static Vector getAppletsInfo(DataInputStream in) {
        try {
            return parseApplets(openReader(in));
        } catch (IOException ioe) {
            try {
                in.close();
            } catch (IOException e) {
            }
            return null;
        }
    }

}
