/*
 * Holds a text pool entry: it decodes the class file's modified UTF-8 into a Java string and
 * escapes it for display. readUtf8 reads a two-byte byte count, then that many bytes, and decodes
 * one-, two- and three-byte sequences into chars. write re-encodes the text with
 * DataOutputStream.writeUTF, which uses the same length-prefixed format.
 */
package raldevel.javadis;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;

class Utf8Constant extends PoolEntry {

    String value;

    public Utf8Constant(ClassReader cr, byte tag,
                        DataInputStream input) throws IOException {
        super(cr, tag);

        // A malformed sequence is printed and swallowed, leaving value null. The entry's bytes
        // were already read in full, so reading the pool goes on at the next entry.
        try {
            value = readUtf8(input);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public static String readUtf8(DataInput in) throws IOException {
        int utfSize = in.readUnsignedShort();
        // The whole entry is read first, so a bad sequence in it leaves the stream at the next one.
        byte[] bytes = new byte[utfSize];
        in.readFully(bytes);
        in = new DataInputStream(new ByteArrayInputStream(bytes));

        // Each char uses at least one byte, so utfSize chars is always enough; strLen counts the
        // chars actually filled.
        char[] str = new char[utfSize];

        int strLen = 0;
        // Counts bytes consumed; it is checked against utfSize before the extra bytes of a
        // sequence are read.
        int count = 0;

        while (count < utfSize) {
            int c, cc, cc2;

            c = in.readUnsignedByte();

            // Dispatches on the top four bits of the lead byte, e.g. 0xC3 gives 12, a two-byte
            // sequence.
            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    /* 0xxxxxxx*/
                    count++;
                    str[strLen++] = (char) c;
                    break;

                case 12:
                case 13:
                    /* 110x xxxx   10xx xxxx*/
                    count += 2;

                    // Rejects a sequence that would run past the declared length before its
                    // trailing byte is read.
                    if (count > utfSize)
                        throw new UTFDataFormatException();
                    cc = in.readUnsignedByte();

                    if ((cc & 0xc0) != 0x80)
                        throw new UTFDataFormatException();

                    // E.g. 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9, and 0xC0 0x80 gives char 0.
                    str[strLen++] = (char) (((c & 0x1f) << 6) |
                                            (cc & 0x3f));

                    break;

                case 14:
                    /* 1110 xxxx  10xx xxxx  10xx xxxx */
                    count += 3;

                    if (count > utfSize)
                        throw new UTFDataFormatException();
                    cc = in.readUnsignedByte();
                    cc2 = in.readUnsignedByte();

                    if (((cc & 0xc0) != 0x80) ||
                        ((cc2 & 0xc0) != 0x80)) {
                        throw new UTFDataFormatException();
                    }

                    // E.g. 0xE2 0x82 0xAC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                    str[strLen++] = (char) (((c & 0x0f) << 12) |
                                            ((cc & 0x3f) << 6) |
                                            (cc2 & 0x3f));
                    break;

                // Lead bytes 0x80 to 0xBF and 0xF0 to 0xFF are rejected, since modified UTF-8
                // stores supplementary characters as two three-byte surrogates.
                default:
                    /* 10xx xxxx,  1111 xxxx */
                    throw new UTFDataFormatException();
            }
        }

        return new String(str, 0, strLen);
    }

    void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeUTF(value);
    }

    /**
     * Escapes newline, carriage return, tab, double quote and backslash so the text can go between
     * quotes as a Java literal. Other characters pass through unchanged, and null is returned when
     * decoding failed.
     */
    public String toString() {
        if (value != null) {
            StringBuffer b = new StringBuffer(value.length());

            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);

                if (c == '\n') {
                    b.append("\\n");
                } else if (c == '\r') {
                    b.append("\\r");
                } else if (c == '\t') {
                    b.append("\\t");
                } else if (c == '\"') {
                    b.append("\\\"");
                } else if (c == '\\') {
                    b.append("\\\\");
                } else {
                    b.append(c);
                }
            }
            return b.toString();
        } else {
            return value;
        }
    }
}
