package raldevel.javadis;

/**
 * Result of Chars.parseDescriptor: the Java type name of a field descriptor, such as
 * "int", "java.lang.String" or "int[][]".
 */
class FieldSignature {
    String name;
}
