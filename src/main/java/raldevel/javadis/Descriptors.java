package raldevel.javadis;

/**
 * Helpers for names and type descriptors, and the text helpers of the expression code.
 */
class Descriptors {

    private static final String KEYWORDS = " abstract assert boolean break byte case catch char class const"
        + " continue default do double else enum extends final finally float for goto if implements import"
        + " instanceof int interface long native new package private protected public return short static"
        + " strictfp super switch synchronized this throw throws transient try void volatile while"
        + " true false null ";

    /** Try nesting level of the block-by-block print: class body and method body. */
    static int indentLevel = 2;

    /** Set to 2 by CodeAttribute for the block-by-block print. */
    static int printMode;

    /** n steps of StructBlock.indent. */
    static String indentOf(int n) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++)
            sb.append(StructBlock.indent);
        return sb.toString();
    }

    /**
     * The final form of an expression or statement text. It runs on parts and on whole
     * statements alike, so it must give the same text when applied twice; null drops the line.
     */
    static String simplifyExpr(boolean skipNext, String text, CodeAttribute code) {
        return text;
    }

    /** A statement line of the block-by-block print at the current try level; null for no text. */
    static String terminateLine(boolean skipNext, String text, CodeAttribute code, String terminator) {
        if (text == null)
            return null;
        text = simplifyExpr(skipNext, text, code);
        if (text == null)
            return null;
        return indentOf(indentLevel) + text + terminator;
    }

    /** "lhs= rhs", without terminator. */
    static String assignTo(String lhs, String rhs) {
        return lhs + "= " + rhs;
    }

    /** As above, with the cast rule of the array store when the value's type differs. */
    static String assignTo(String lhs, String rhs, String lhsType, String rhsType) {
        if (lhsType == null || rhsType == null || rhs.startsWith("((" + lhsType)
                || lhsType.equals("obj") || rhsType.equals("boolean")
                || rhsType.startsWith("boolean[") || lhsType.equals(rhsType))
            return assignTo(lhs, rhs);
        return lhs + "= ((" + lhsType + ")" + rhs + ")";
    }

    /** The index text of an array load whose array already carries a pending index. */
    static String arrayIndexExpr(String pending, String index) {
        return pending + "," + index;
    }

    /**
     * Makes a name legal in source. Each dotted part that is a keyword, or an identifier that
     * cannot start one, gets "obj_" (type names) or "var_" (members); a character outside printable
     * ASCII becomes _code_. Parts holding other text (expressions, "<init>") are kept, and so are
     * "this", "super" and primitive type names. Changes are reported through
     * Chars.hasIllegalIdentifiers.
     */
    static String translate(String name, boolean isType) {
        if (name == null)
            return name;
        if (isType && name.startsWith("[") && Chars.parseDescriptor(name) != null)
            name = Chars.parseDescriptor(name).name;
        String dims = "";
        while (name.endsWith("[]")) {
            name = name.substring(0, name.length() - 2);
            dims += "[]";
        }
        if (" boolean byte char short int long float double void ".indexOf(" " + name + " ") >= 0)
            return name + dims;
        StringBuffer out = new StringBuffer();
        int start = 0;
        while (true) {
            int end = name.indexOf('.', start);
            String part = end < 0 ? name.substring(start) : name.substring(start, end);
            boolean plain = part.length() > 0 && !part.equals("this") && !part.equals("super");
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (c >= ' ' && c < 127 && !Character.isJavaIdentifierPart(c))
                    plain = false;
            }
            if (plain && (KEYWORDS.indexOf(" " + part + " ") >= 0
                    || !Character.isJavaIdentifierStart(part.charAt(0)))) {
                out.append(isType ? "obj_" : "var_");
                Chars.illegalIdentifiers = true;
            }
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (!plain || c >= ' ' && c < 127) {
                    out.append(c);
                } else {
                    out.append("_" + (int) c + "_");
                    Chars.illegalIdentifiers = true;
                }
            }
            if (end < 0)
                break;
            out.append('.');
            start = end + 1;
        }
        return out.toString() + dims;
    }

    /**
     * Turns a type or class name into a descriptor: "a.B" gives "La.B;", "int[]" gives "[I".
     * A name already in descriptor form ("[I") is returned as it is; for class names
     * (isClass) primitive type names are not looked for.
     */
    static String toDescriptor(String name, boolean isClass) {
        if (name == null || name.startsWith("["))
            return name;
        String dims = "";
        while (name.endsWith("[]")) {
            name = name.substring(0, name.length() - 2);
            dims += "[";
        }
        String[] primitives = {"byte", "char", "double", "float", "int", "long", "short", "boolean", "void"};
        for (int i = 0; !isClass && i < primitives.length; i++) {
            if (primitives[i].equals(name))
                return dims + "BCDFIJSZV".charAt(i);
        }
        return dims + "L" + name + ";";
    }

    /** A "$" after the first character of the simple name marks an inner class. */
    static boolean isInnerClass(String name) {
        return name != null && name.substring(name.lastIndexOf('.') + 1).indexOf('$') > 0;
    }

    /** An inner class named by digits only after the last "$", like "Outer$1"; a local class has a name after them. */
    static boolean isAnonymous(String name) {
        if (!isInnerClass(name))
            return false;
        String simple = name.substring(name.lastIndexOf('.') + 1);
        String rest = simple.substring(simple.lastIndexOf('$') + 1);
        return rest.length() > 0 && innerName(rest).length() == 0;
    }

    /** The text after the last "$" without the digits before a local class's name: the local class's name. */
    static String innerName(String name) {
        String rest = name.substring(name.lastIndexOf('$') + 1);
        int i = 0;
        while (i < rest.length() && Character.isDigit(rest.charAt(i)))
            i++;
        return rest.substring(i);
    }

    /** A float or double literal with its suffix; NaN and the infinities as the constants of Float or Double. */
    static String floatLiteral(double value, String suffix) {
        String type = suffix.equals("f") ? "Float." : "Double.";
        if (Double.isNaN(value))
            return type + "NaN";
        if (Double.isInfinite(value))
            return type + (value > 0 ? "POSITIVE_INFINITY" : "NEGATIVE_INFINITY");
        return (suffix.equals("f") ? String.valueOf((float) value) : String.valueOf(value)) + suffix;
    }
}
