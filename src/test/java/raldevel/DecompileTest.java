package raldevel;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/* Jobs 1 and 2: a class file, and its inner classes, written back as Java source. */
public class DecompileTest {
    static String basics, outer, rules;

    @BeforeClass public static void decompile() {
        basics = flat(Run.main(Run.sample("Basics")));
        outer = flat(Run.main(Run.sample("Outer")));
        rules = flat(Run.main(Run.sample("Rules")));
    }

    /* the output with every run of white space made one space */
    static String flat(String s) {
        return s.replaceAll("\\s+", " ");
    }

    static void has(String text, String part) {
        assertTrue("missing: " + part + "\nin: " + text, text.indexOf(part) >= 0);
    }

    @Test public void classFileToSource() {
        has(basics, "package sample; import java.util.Vector; public class Basics {");
        has(basics, "public static final int LIMIT= 10; static final float RATE= 1.5f; "
            + "static final long BIG= 1234567890123l; static final boolean ON= true; "
            + "static final String NAME= \"basics\"; static int[] table; private int count; protected Vector items;");
        has(basics, "static { table= new int[10];");
        has(basics, "public Basics(int count1) { items= new Vector(); count= count1; }");
        has(basics, "values[1]= ((d * 1.5d) + ((double)l)); return (values[1] / 2.0d);");
        has(basics, "if (o == null) { throw new IllegalArgumentException(\"null\"); } count= ((count * 3) + 1);");
        assertEquals(-1, basics.indexOf("Ignoring attribute"));
    }

    @Test public void innerAndAnonymousClassesInsideTheirOuterClass() {
        has(outer, "public class Outer { int value; ");
        has(outer, "class Inner { Inner() { } int twice() {");
        has(outer, "public Runnable task() { return ((Runnable)new Runnable() { public void run() {");
        assertEquals("the anonymous class only inline", -1, outer.indexOf("class obj_1"));
        assertEquals("no unrelated nested class", outer.indexOf("class Inner"), outer.lastIndexOf("class Inner"));
    }

    @Test public void loopsAndConditions() {
        has(basics, "int total= 0; int i; for (i= 0; (i < n); i++) { total= (total + i); } return total;");
        has(basics, "for (i= 0; (i < table.length); i++) { table[i]= (i * i); }");
        has(basics, "while (n > 0) { n= (n - 2); } return n;");
        has(basics, "if (x < 0) { return \"negative\"; } if (x != 0) { return \"positive\"; } return \"zero\";");
    }

    @Test public void labelledBreak() {
        has(rules, "int s= 0; Label_0: { while (c > 0) { for (c--; (d > 0) ; s++) { d--; "
            + "if (d == 7) { break Label_0; } } s += 3; } } /* end Label */ return s;");
    }

    @Test public void switchCases() {
        has(basics, "switch (k) { case 1: return 10; case 2: return 20; case 7: return 70; default: return -1; }");
        has(rules, "case 1: if (depth != 0) { depth--; } else if (held != null) { return -1; } else { return 0; } break;");
    }

    @Test public void tryCatchFinallyAndSynchronized() {
        has(basics, "try { int L2= Integer.parseInt(s);");
        has(basics, "catch (NumberFormatException e) { int L3= -1;");
        has(basics, "finally { count= (count + 1); }");
        has(basics, "synchronized (items) { items.addElement(o); }");
    }

    @Test public void membersAndLocalsOfStaticCode() {
        has(rules, "static final char MARK= 'x'; static final String[] NAMES= { \"a\", \"b\", };");
        has(rules, "public Rules() { pair= new int[] { 3, 4, }; }");
        has(rules, "static class Node { int key; Node(int k) { key= k; } }");
        has(rules, "for (i= 0; (i < a.length); i++) { if (a[i] == v) { return i; } } return -1;");
        has(rules, "b= n; o= text;");
        has(rules, "int[] a= new int[n]; int i; for (i= 0; (i < n); i++) { a[i]= i; } return a;");
        assertTrue(rules, rules.matches(".*try \\{ (found\\d*)= names\\[0\\]; \\} "
            + "catch \\(ArrayIndexOutOfBoundsException e\\) \\{ \\1= \"none\"; \\} return \\1;.*"));
    }

    @Test public void expressionsInPlace() {
        String values = flat(Run.main(Run.sample("Values")));
        has(values, "int[] a= { 1, 2, }; int x= 5; return (x + a[0]);");
        has(values, "return new int[] { n, 9, }; } static String format(String s, int n) { "
            + "return String.format(\"%s %d\", new Object[] { s, Integer.valueOf(n), }); }");
        has(values, "items[size++]= o; int was= count++; int now= ++count; return (was + now); } "
            + "int element() { return (arr[1]++ + --arr[2]); }");
        has(values, "(a > 0) || ((last= box[0]) > 0)");
    }
}
