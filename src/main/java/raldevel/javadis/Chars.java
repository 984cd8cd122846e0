package raldevel.javadis;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;

/**
 * Output settings shared by the reader classes, and the descriptor and access-flag text helpers.
 */
class Chars {

    static boolean showComments;
    static boolean omitHeader;
    static boolean showFlags;
    static boolean showAttributes;
    static boolean writeToFile;
    static boolean flatNames;
    static boolean overwriteAll;
    static String outputSuffix = ".java";
    static String outputDirectory = null;
    static String proxyHost = null;
    static String proxyPort = null;

    static boolean analyzeCode;
    static boolean traceAttributes;
    static boolean traceMethods;
    static boolean showLineNumbers;
    static boolean indentLabels;
    static boolean emitLocals;

    /** Ends every output line; "\r\n" when CRLF line ends are asked for. */
    static String NEWLINE = "\n";

    /** Set by Descriptors when it had to change a name. */
    static boolean illegalIdentifiers;

    static void setEmitLocals(boolean b) {
        emitLocals = b;
    }

    static String header() {
        return omitHeader ? "" : "// Decompiled by raldevel.Decompiler";
    }

    /** Class modifiers, each followed by a space. */
    static String accessModifiers(int flags) {
        int f = flags & (Modifier.PUBLIC | Modifier.PRIVATE | Modifier.PROTECTED | Modifier.STATIC
                | Modifier.FINAL | Modifier.ABSTRACT);
        if ((flags & Opcodes.ACC_INTERFACE) != 0)
            f &= ~Modifier.ABSTRACT;
        return withSpace(Modifier.toString(f));
    }

    /** Field and method modifiers, each followed by a space. */
    static String accessString(int flags) {
        return withSpace(Modifier.toString(flags & 0x0dff));
    }

    private static String withSpace(String s) {
        return s.length() == 0 ? s : s + " ";
    }

    /** True when names were changed since the last call. */
    static boolean hasIllegalIdentifiers() {
        boolean b = illegalIdentifiers;
        illegalIdentifiers = false;
        return b;
    }

    /** Splits a method descriptor into Java type names; null when it is not one. */
    static MethodSignature parseMethodSignature(String desc) {
        if (desc == null || !desc.startsWith("("))
            return null;
        MethodSignature sig = new MethodSignature();
        int i = 1;
        while (i < desc.length() && desc.charAt(i) != ')') {
            int end = descriptorEnd(desc, i);
            if (end < 0)
                return null;
            sig.addParam(typeName(desc.substring(i, end)));
            i = end;
        }
        if (i >= desc.length())
            return null;
        sig.returnType = typeName(desc.substring(i + 1));
        return sig;
    }

    /** The Java type name of a field descriptor; null when it does not parse. */
    static FieldSignature parseDescriptor(String desc) {
        if (desc == null || descriptorEnd(desc, 0) != desc.length())
            return null;
        FieldSignature sig = new FieldSignature();
        sig.name = typeName(desc);
        return sig;
    }

    /** Index just after the field descriptor starting at i, or -1. */
    private static int descriptorEnd(String desc, int i) {
        while (i < desc.length() && desc.charAt(i) == '[')
            i++;
        if (i >= desc.length())
            return -1;
        if (desc.charAt(i) == 'L') {
            int end = desc.indexOf(';', i);
            return end < 0 ? -1 : end + 1;
        }
        return "BCDFIJSZV".indexOf(desc.charAt(i)) < 0 ? -1 : i + 1;
    }

    private static String typeName(String desc) {
        int dims = 0;
        while (desc.charAt(dims) == '[')
            dims++;
        String s;
        switch (desc.charAt(dims)) {
            case 'B': s = "byte"; break;
            case 'C': s = "char"; break;
            case 'D': s = "double"; break;
            case 'F': s = "float"; break;
            case 'I': s = "int"; break;
            case 'J': s = "long"; break;
            case 'S': s = "short"; break;
            case 'Z': s = "boolean"; break;
            case 'V': s = "void"; break;
            default: s = desc.substring(dims + 1, desc.length() - 1);
        }
        for (int i = 0; i < dims; i++)
            s += "[]";
        return s;
    }

    static void writeAttributes(DataOutputStream out, RawAttribute[] a) throws IOException {
        if (a == null) {
            out.writeShort(0);
            return;
        }
        out.writeShort(a.length);
        for (int i = 0; i < a.length; i++)
            a[i].write(out);
    }
}
