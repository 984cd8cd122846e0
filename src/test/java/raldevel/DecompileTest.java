package raldevel;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/* Jobs 1 and 2: a class file, and its inner classes, written back as Java source. */
public class DecompileTest {
    static String basics, outer, rules, mods;

    /**
     * JUnit requires this method to be static because it runs before any instance exists. If one
     * of these calls throws, JUnit fails every test in the class, since the fields those tests
     * read are never set.
     */
    @BeforeClass public static void decompile() {
        basics = flat(Run.main(Run.sample("Basics")));
        outer = flat(Run.main(Run.sample("Outer")));
        rules = flat(Run.main(Run.sample("Rules")));
        mods = flat(Run.main(Run.sample("Mods")));
    }

    /* the output with every run of white space made one space */
    static String flat(String s) {
        // The regex \s+ matches newlines and tabs as well as spaces. For example, "int total= 0;\n
        // int i;" becomes "int total= 0; int i;". Expected strings must therefore use exactly one
        // space wherever the output has any white space, as in "Inner() { }".
        return s.replaceAll("\\s+", " ");
    }

    static void has(String text, String part) {
        // indexOf does a plain substring search, so regex characters in part need no escaping. The
        // failure message shows both the missing fragment and the whole flattened output, which
        // makes it easy to see how close the output came.
        assertTrue("missing: " + part + "\nin: " + text, text.indexOf(part) >= 0);
    }

    /**
     * Each has call checks one independent fragment. The order of the calls does not force the
     * fragments to appear in that order in the output.
     */
    @Test public void classFileToSource() {
        has(basics, "package sample; import java.util.Vector; public class Basics {");
        has(basics, "public static final int LIMIT= 10; static final float RATE= 1.5f; "
            + "static final long BIG= 1234567890123l; static final boolean ON= true; "
            + "static final String NAME= \"basics\"; static int[] table; private int count; protected Vector items;");
        has(basics, "static { table= new int[10];");
        has(basics, "public Basics(int count1) { items= new Vector(); count= count1; }");
        has(basics, "values[1]= ((d * 1.5d) + ((double)l)); return (values[1] / 2.0d);");
        has(basics, "if (o == null) { throw new IllegalArgumentException(\"null\"); } count= ((count * 3) + 1);");
        // indexOf returns -1 only when the phrase appears nowhere in the output. assertEquals
        // reports the position where it was found when the check fails.
        assertEquals(-1, basics.indexOf("Ignoring attribute"));
    }

    @Test public void innerAndAnonymousClassesInsideTheirOuterClass() {
        has(outer, "public class Outer { int value; ");
        has(outer, "class Inner { Inner() { } int twice() {");
        has(outer, "public Runnable task() { return new Runnable() { public void run() {");
        assertEquals("the anonymous class only inline", -1, outer.indexOf("class obj_1"));
        // If "class Inner" occurs at most once, its first and last positions are equal. Together
        // with the check on 232, which requires it to be present, the output holds exactly one
        // declaration of Inner.
        assertEquals("no unrelated nested class", outer.indexOf("class Inner"), outer.lastIndexOf("class Inner"));
    }

    /**
     * In the expected text, the condition of a for loop has its own parentheses, as in "(i < n)",
     * while a while or if condition does not. That is the output's own format, so these strings
     * must copy it character for character.
     */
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

    @Test public void loopsNestedInWhileTrue() {
        String loops = flat(Run.main(Run.sample("Loops")));
        // The inner loop appears as a while loop nested in while (true), and the outer loop ends
        // with an if that breaks out of it.
        has(loops, "while (true) { j= 0; while (j < n) { s= (s + j); j++; } if (s > 100) { break; } } return s;");
        has(loops, "while (true) { j= i; while (j < a.length) { s= (s + a[j]); j++; } i++; if (i >= a.length) { break; } } return s;");
        // Label numbers are not fixed, so (Label_\d+) captures whichever number the output uses
        // and \1 requires the break to name that same label. The leading and trailing .* let
        // matches, which must match the whole string, act as a search. No (?s) flag is needed
        // because flat has already turned every newline into a space.
        assertTrue(loops, loops.matches(".*int s= 0; (Label_\\d+): \\{ while \\(true\\) \\{ i\\+\\+; for \\(j= 0; "
            + "\\(j < a.length\\); j\\+\\+\\) \\{ if \\(a\\[j\\] == i\\) \\{ break \\1; \\}.*"));
        has(loops, "{ break; } } } /* end Label */ return (s + i);");
        // One pattern holds both methods, so it also requires continueOuter to come before
        // continueOuterLast, and each body to start with the cannot-analyze message instead of
        // statements.
        assertTrue(loops, loops.matches(".*continueOuter\\(int\\[\\] a\\) \\{ // WingDis cannot analyze control flow.*"
            + "continueOuterLast\\(int\\[\\] a\\) \\{ // WingDis cannot analyze control flow.*"));
    }

    @Test public void switchCases() {
        // The case labels must come out in ascending key order, with the default last.
        has(basics, "switch (k) { case 1: return 10; case 2: return 20; case 7: return 70; default: return -1; }");
        // Checks that a case body with nested if and else branches ends in its own break.
        has(rules, "case 1: if (depth != 0) { depth--; } else if (held != null) { return -1; } else { return 0; } break;");
    }

    /**
     * Switches inside loops: a case that breaks out of the switch must print as break, while a
     * case that leaves the loop must print as break to the loop's label or as continue. The
     * pattern at 270 expects case -1 to leave the labelled loop and case 10 to continue it.
     */
    @Test public void switchesInLoops() {
        String sw = flat(Run.main(Run.sample("Switches")));
        has(sw, "int s= 0; while (true) { switch (a[(s % a.length)]) { case 0: s += 7; break; case 1: s++; break; "
            + "default: s += 2; break; } if (s > 20) { break; } } return s;");
        assertTrue(sw, sw.matches(".*(Label_\\d+): while \\(true\\) \\{ switch \\(codes\\[i\\+\\+\\]\\) \\{ "
            + "case -1: break \\1; case 10: n \\+= 100; continue; default: n\\+\\+; break; \\} \\} return n;.*"));
        // Here the only case that leaves the loop is case 0. default prints an increment and a
        // plain break out of the switch, and the loop continues.
        assertTrue(sw, sw.matches(".*(Label_\\d+): while \\(true\\) \\{ switch \\(a\\[i\\]\\) \\{ "
            + "case 0: break \\1; default: i\\+\\+; break; \\} \\} return i;.*"));
    }

    /**
     * The check at 280 ties the three separate fragments above it together into one sequence: try
     * body, catch, then finally, with the temporaries L2 and L3 kept as locals.
     */
    @Test public void tryCatchFinallyAndSynchronized() {
        has(basics, "try { int L2= Integer.parseInt(s);");
        has(basics, "catch (NumberFormatException e) { int L3= -1;");
        has(basics, "finally { count++; }");
        has(basics, "parseInt(s); return L2; } catch (NumberFormatException e) { int L3= -1; return L3; } finally { count++; }");
        has(basics, "synchronized (items) { items.addElement(o); }");
    }

    @Test public void membersAndLocalsOfStaticCode() {
        // Array initializers in the output end each element with a comma, including the last one,
        // as in { "a", "b", }.
        has(rules, "static final char MARK= 'x'; static final String[] NAMES= { \"a\", \"b\", };");
        has(rules, "public Rules() { pair= new int[] { 3, 4, }; }");
        has(rules, "static class Node { int key; Node(int k) { key= k; } }");
        has(rules, "for (i= 0; (i < a.length); i++) { if (a[i] == v) { return i; } } return -1;");
        has(rules, "b= ((byte)n); o= text;");
        has(rules, "int[] a= new int[n]; int i; for (i= 0; (i < n); i++) { a[i]= i; } return a;");
        // The local's name may carry a number suffix, so (found\d*) captures the name and \1
        // requires the same name in the handler and in the return.
        assertTrue(rules, rules.matches(".*try \\{ (found\\d*)= names\\[0\\]; \\} "
            + "catch \\(ArrayIndexOutOfBoundsException e\\) \\{ \\1= \"none\"; \\} return \\1;.*"));
    }

    /**
     * Expects the synthetic accessor access$000 to be printed under that name as an ordinary
     * static method, and, at 300, the anonymous class inside the member class to appear only
     * inline, as at 234.
     */
    @Test public void methodModifiersAccessorsAndAnonymousClassInMemberClass() {
        has(mods, "static int count(Object[] parts)");
        has(mods, "public int compareTo(Object ");
        has(mods, "static int access$000(Mods x0) { return x0.key; }");
        has(mods, "Object m() { return new Object() { public String toString()");
        assertEquals(-1, mods.indexOf("class obj_1"));
    }

    @Test public void classLevelDeclarations() {
        String decls = flat(Run.main(Run.sample("Decls")));
        // The final field key has no initializer in the declaration, while size keeps = 3. The
        // anonymous Comparator is assigned inside the static block.
        has(decls, "final int key; final int size= 3; static { ORDER= new Comparator() { public int compare(");
        has(decls, "table= new int[3]; table[0]= 5; J.count= 2; }");
        has(decls, "static class Tax { static double rate= 0.25d; Tax() { } }");
        has(decls, "Decls(int key1) { key= key1; }");
        has(decls, "return (new J(key).n * 2);");
        // If J were imported, the output would contain "import J". Its absence is checked over the
        // whole output.
        assertEquals("no import of a class of the same package", -1, decls.indexOf("import J"));
    }

    @Test public void castsLiteralsAndComparisons() {
        String casts = flat(Run.main(Run.sample("Casts")));
        has(casts, "int k= ((byte)i); return (k + ((char)(i + 1)));");
        // The expected spacing inside the conditional expressions, "( (" and "?2:1", is the
        // output's own and must be copied exactly.
        has(casts, "return ( ( (i >= 3) || (arr[i++] <= 0))?2:1);");
        has(casts, "int[][] t= new int[n][];");
        has(casts, "(n <= 1000) ? String.class : int[].class");
        has(casts, "( (!(a > b)) ? false : true )");
        has(casts, "return greater(Float.NaN, 1.5f);");
        // The string literal must keep its non-ASCII characters as written, and the check on 322
        // requires that the text _233_ appears nowhere in the output.
        has(casts, "return \"déjà\".length();");
        assertEquals(-1, casts.indexOf("_233_"));
    }

    @Test public void expressionsInPlace() {
        String values = flat(Run.main(Run.sample("Values")));
        // Here the array initializer stays inside the local declaration, int[] a= { 1, 2, };,
        // while 328 expects new int[] { ... } when the array is returned or passed as an argument.
        has(values, "int[] a= { 1, 2, }; int x= 5; return (x + a[0]);");
        has(values, "return new int[] { n, 9, }; } static String format(String s, int n) { "
            + "return String.format(\"%s %d\", new Object[] { s, Integer.valueOf(n), }); }");
        // Both post-increment and pre-increment of a field must appear inside the expressions that
        // use them, not as separate statements.
        has(values, "items[size++]= o; int was= count++; int now= ++count; return (was + now); } "
            + "int element() { return (arr[1]++ + --arr[2]); }");
        has(values, "(a > 0) || ((last= box[0]) > 0)");
        has(values, "int i= 0; arr[i++]++; self().arr[0]--; self().hits++; return i;");
    }

    @Test public void incrementsCompoundAssignmentsBooleansAndRows() {
        String counters = flat(Run.main(Run.sample("Counters")));
        // No line of the Counters output may contain "ins= ", an assignment to a local named ins.
        assertEquals(-1, counters.indexOf("ins= "));
        has(counters, "{ return ( (x <= 0) ? \"neg\" : ( (x <= 10) ? \"mid\" : \"big\" ) ); }");
        has(counters, "{ long a= ((long)1 + l++); int b= ((int)c--); return");
        has(counters, "{ ia[k.n++] += 10; k.self().n *= 3; long a= ((long)1 + total++);");
        String flags = flat(Run.main(Run.sample("Flags")));
        // Float.NaN and Double.NEGATIVE_INFINITY must print as named constants, not as numeric
        // literals.
        has(flags, "static final float NAN= Float.NaN; static final double INF= Double.NEGATIVE_INFINITY;");
        has(flags, "ba[1]= ( (ba[0]) ? false : true ); boolean r= b; r= (r & c); r= (r | ( (c) ? false : true ));");
        has(flags, "return ( (p >= 3) ? \"x\" : new StringBuilder().append(\"L\").append(cnt++).toString() );");
        has(flags, "int[][] t= { new int[0], { 1, }, }; Object[] os= { new int[2], t, };");
    }

    @Test public void exceptionsInLoopsAndHandlers() {
        // Retries and Handlers cover try statements inside loops. A break, continue or return
        // inside a catch must stay inside that handler in the output.
        String retries = flat(Run.main(Run.sample("Retries")));
        has(retries, "while (true) { try { r= (100 / (n - tries)); break; } catch (ArithmeticException e) { tries++; } }");
        has(retries, "catch (ArithmeticException e) { s += 1000; break; } } return s;");
        has(retries, "catch (ArithmeticException e) { continue; } s++; } return s;");
        has(retries, "while (it.hasNext()) { String w= ((String)it.next()); c= ((Integer)m.get(w)); m.put(w, ");
        String h = flat(Run.main(Run.sample("Handlers")));
        has(h, "static String close(String s) { Reader r; StringBuffer sb; r= new StringReader(s);");
        // The nested handler's parameter gets a numbered name, e2 and later e3, so that it does
        // not clash with the outer e.
        has(h, "catch (java.io.IOException e) { try { r.reset(); } catch (java.io.IOException e2) { sb.append(\"?\"); }");
        has(h, "finally { try { r.close(); } catch (java.io.IOException e3");
        has(h, "{ nested= (nested + 1); } } return sb.toString();");
        has(h, "try { if (b.length() <= 0) { return a.trim().length(); } return b.length(); } catch (RuntimeException e)");
        has(h, "try { try { if (k == 1) { return 7; } r= (10 / k); } catch (ArithmeticException e) { r= 3; } "
            + "r= (r + (100 / (k - 3))); } catch (ArithmeticException e) { r= -9; }");
        has(h, "synchronized (lock) { if (n > 3) { return 1; } nested= (nested + n); } return nested;");
        has(h, "catch (ArithmeticException e) { r= 5; if (k == 2) { return -1; } } return r;");
        // Two exception types that share one handler must print as a single multi-catch clause
        // joined by |.
        has(h, "try { r= (Integer.parseInt(s) / k); } catch (NumberFormatException | ArithmeticException ");
        // Text containing "in bp_seq" must be absent from the output.
        assertEquals(-1, h.indexOf("in bp_seq"));
    }

    @Test public void anonymousLocalClassesBridgesAndBlocks() {
        String kinds = flat(Run.main(Run.sample("Kinds")));
        has(kinds, "static Base PLUS= new Base(\"plus\") {");
        has(kinds, "Base(String n1) { n= n1; }");
        has(kinds, "static class Acc { int total;");
        has(kinds, "Acc acc= new Acc();");
        has(kinds, "Comparator byHash= new ");
        has(kinds, "String make() { return \"sub\"; } }");
        // The -blocks argument is passed to Run.main before the class path. The expected text then
        // holds markers such as B0: and B1: in the middle of a single statement.
        has(flat(Run.main("-blocks", Run.sample("Kinds"))), "B0: VALS= new int[] { 3, B1: -4,");
    }

    @Test public void loopsAndJumps() {
        String j = flat(Run.main(Run.sample("Leaps")));
        has(j, "int i= 0; while (i < a.length) { s= (s + a[i++]); } return s;");
        // A case that continues the loop, followed by a case that falls through into default:
        // break.
        has(j, "case 1: continue; case 0: s += 10; default: break; } s++; } return s;");
        has(j, "case 0: s += 3; break; case 3: s--; default: case 1: break; } s += 5; } return s;");
        has(j, "switch (t.charAt(i++)) { case 32: continue; default: n++;");
        has(j, "case 1: s += 10; if (x > 3) { break; } case 2: s += 100;");
        // Both patterns require a labelled block around a while loop, with a break inside it to
        // the same captured label.
        assertTrue(j, j.matches(".*(Label_\\d+): \\{ while \\(a < lim\\).*break \\1;.*"));
        assertTrue(j, j.matches(".*(Label_\\d+): \\{ while \\(i < g.length\\).*at= \\(\\(i \\* 10\\) \\+ j\\); break \\1;.*"));
        has(j, "catch (NumberFormatException e) { errors++; if (errors > 1) { break; } } } return errors;");
        has(j, "scan(int n) { // WingDis cannot analyze control flow");
        // The increment part of the for loop is a call, sb.append(...), not a counter update, and
        // case 0 leaves the loop through the captured label.
        assertTrue(j, j.matches(".*(Label_\\d+): for \\(i= 0; \\(i < v.length\\); sb.append\\(\\(\\(char\\)'\\|'\\)\\)\\) \\{ "
            + "switch \\(v\\[i\\+\\+\\]\\) \\{ case 0: break \\1; default: sb.append.*"));
        // An if whose branches end empty must still print, as "{ }" with no space before the
        // brace, because the output formats it that way.
        has(j, "s += 3; if ((s % 3) != 0){ } } return s;");
    }

    @Test public void ternariesIncrementsBooleansMemberClassesAndArrays() {
        // Terms covers nested conditional expressions whose parts contain side effects such as
        // i++, j += 3 and r= 7. These must print in the order they are evaluated, inside a single
        // expression.
        String ops = flat(Run.main(Run.sample("Terms")));
        has(ops, "return (100 - (( ( (a > b) || (a == 0))?a:b) * 2));");
        has(ops, "return ( ( (i == 0) || (i == m))?5:( (i <= 1) ? 7 : 6 ));");
        has(ops, "return ((s <= 90)?( ( (b == false) || (s <= 40))?\"l\":\"l+\"):\"top\");");
        has(ops, "out[0]= ( (c == false) ? '0' : '1' );");
        has(ops, "int k= 0; while (i < a.length) { out[k++]= ((a[i] <= 0)?(-a[i++]):a[i++]); } return ((i >= k)?--k:++i);");
        has(ops, "return ((r >= 0)?new int[] { r, r, }:null);");
        has(ops, "{ a[j]= a[--j]; int r= (j + ((j += 3) * 2)); return ((r + ( (j <= 2) ? 0 : 1 )) - (r= 7)); }");
        has(ops, "int r= ((i + ( ( (c == false) || (d == false))?2:1)) + (i += 4)); r += 3; int s= ((((c == false)?i++:2) + r) + (i= 5)); "
            + "s += 3; return ((((c == false)?i++:2) + (s * 2)) + (i += 5));");
        has(ops, "long r; r= ((c == false)?2L:i++); return ((r * 10L) + i);");
        has(ops, "int j= 0; r= ((c == false)?(j= i):1); return ((r * 10) + j);");
        has(ops, "int t= 0; while (i < 20) { i += 4; t= (t + (( ( (c == false) || (d == false))?2:1) + i)); }");
        has(ops, "j= i--; if (j <= 0) { break; } s= (s + j); } s= (s + ( (c == false) ? ( ((j= i) <= 2) ? 3 : 2 ) : 1 )); "
            + "return (((s + (i * 10)) + (j= ++i)) + j);");
        has(ops, "boolean t= (( (a <= 0) ? false : true ) & ( (b <= 0) ? false : true )); t= (t ^ true);");
        // Member classes used as parameter types are written with their outer class, as
        // Terms.Cell.
        has(ops, "void take(Terms.Cell cell1);");
        has(ops, "cs= new Cell[] { a, }; } Object[] m= { cs, new int[] { 7, }, };");
        // Two writes to the same static field in a static block must both stay in the block and
        // must not be merged into one initializer.
        has(ops, "static int n; static { n= 100; n= (n + 5); }");
    }

    @Test public void storesFinallyCopiesAndReceivers() {
        String w = flat(Run.main(Run.sample("Writes")));
        has(w, "total= ((total * k) + ( (v == false) ? 1 : 0 )); return");
        has(w, "b[0]= (a[0]++ + 1); d[1]= d[0]++; }");
        has(w, "int y= (a[0]= ++calls); int x= y;");
        // A finally block that changes res after the try must keep += 100 inside the finally, not
        // copy it into each path out of the try.
        has(w, "res= (n * 10); } finally { res += 100; } }");
        has(w, "catch (NumberFormatException e) { if (xs[i].length() > 1) { continue; } break; } finally {");
        has(w, "log.append(((char)'a')); } finally { try { log.append(((char)'b')); } finally {");
        has(w, "int[] a= new int[3]; StringBuffer sb= new StringBuffer(); sb.append(a.length); Enumeration en=");
        has(w, "try { out= new BufferedWriter(");
    }

    /**
     * Layers: a try that starts where another try starts prints nested, and the handlers at 432 of
     * the inner and outer try keep their own parameters, e and e1, e2.
     */
    @Test public void triesNestedAtTheirStartAndJumpsOutOfTriesInLoops() {
        String l = flat(Run.main(Run.sample("Layers")));
        has(l, "try { try { r= (a / b); } catch (ArithmeticException e) { r= -1; } r++; } "
            + "catch (IllegalStateException e1) { r += 1000; } catch (RuntimeException e2) { r= -5; }");
        has(l, "try { try { return s.substring(2, 1); } catch (StringIndexOutOfBoundsException e) { "
            + "throw new IllegalStateException(s); } } catch (IllegalStateException e1) { return e1.getMessage(); }");
        has(l, "synchronized (lock) { try { if (n != 2) { r= (r + n); } else { } } finally { log.append(n); } }");
        has(l, "if (\"-v\".equals(args[i])) { n++; } else if (\"-w\".equals(args[i])) { n += 2; } else { break; } } "
            + "catch (IndexOutOfBoundsException e) { return -1; }");
        has(l, "case 2: s += 2; continue; default: s += 10; break; }");
        // For skip and rows, the expected output is the cannot-analyze message in place of a body.
        has(l, "skip(int[] v) { // WingDis cannot analyze control flow");
        has(l, "rows(int[] v) { // WingDis cannot analyze control flow");
    }

    @Test public void booleansTernariesStoresInConditionsArraysAndLocals() {
        String a = flat(Run.main(Run.sample("Grids")));
        has(a, "counts= new int[4]; m.put(k, counts); }");
        // The assignment to saved stays inside the declaration of x, since the value is both
        // stored and used.
        has(a, "int[] x= (saved= new int[] { n, }); int[] y= new int[n]; return ((x[0] + y.length) + y.length);");
        has(a, "long[] w= new long[] { n, n, }; long s= w[1];");
        has(a, "String[] n= names[0]; return new StringBuilder().append(n[1]).append(names[1][0]).toString();");
        has(a, "count= Integer.valueOf((count.intValue() + 1)); } return count.intValue();");
        has(a, "int off= (str.length() - suffix.length()); return str.regionMatches(ic, off, suffix, 0, suffix.length());");
        has(a, "int len; int start= i; while (true) { i++;");
        String c = flat(Run.main(Run.sample("Conds")));
        // ! ( ... || ... ) and s[1] ^= true are the forms this output uses for a negated test and
        // for toggling a boolean.
        has(c, "s[0]= ! ( (a[0] <= 0) || (a[1] >= 10)); s[1] ^= true; "
            + "g[0][1]= ((g[1][0] == false)?( (a[0] != 3) ? false : true ): ( (a[0] == 2) || (a[0] == 3))); off |= ( (o != null) ? false : true );");
        has(c, "return ((x <= 100)?(2 + ((y != 0)?y:7)):1);");
        has(c, "int r= y; if (asc == false) { if (x <= y) { return r; } } else if (x >= y) { return r; } r= x; return r;");
        // The assignment j= t.indexOf(121) stays inside the second test of the ||, so it runs only
        // when the first test is false.
        has(c, "int j; String r; if ( (s.length() <= 0) || ((j= t.indexOf(121)) < 0)) { r= \"none\";");
        has(c, "return ((boolean)! ( (a <= 0) || (++n <= 3)));");
        has(c, "return ((boolean) ( (a > 0) || ( ((i= n++) > 3) && (i < 9))));");
        has(c, "String r= ( (c == false) ? ( ((o= m.get(\"k\")) == null) ? \"\" : o.toString() ) : \"-\" ); "
            + "return new StringBuilder().append(r).append(o)");
        has(c, "String r= ( ((o1= m.get(o)) == null) ? \"\" : o1.toString() ); return r;");
    }

    @Test public void labelledExitsAndNestedSwitches() {
        // Exits2 covers nested switches and labelled exits. In 468, the inner switch's cases must
        // continue the outer loop, while the outer default only breaks the switch.
        String x = flat(Run.main(Run.sample("Exits2")));
        has(x, "case 91: switch (p[(ch + 1)]) { default: continue; case 33: b.append(((char)'^')); continue; "
            + "case 93: b.append(((char)']')); continue; } default: b.append(p[ch]); break; } } return b.toString();");
        assertTrue(x, x.matches(".*int i= 0; (Label_\\d+): while \\(true\\) \\{ switch \\(a\\[i\\]\\) \\{ case 0: break \\1; "
            + "default: s= \\(s \\+ a\\[i\\]\\); i\\+\\+; break; \\} \\} return s;.*"));
        // The inner switch ends with its own break, so the case that contains it does not fall
        // into the outer default.
        has(x, "case 3: start= day; break; default: break; } break; default: start= 0; break; } return start;");
        has(x, "case 1: switch (b) { case 1: r--; default: break; } case 2: r= (r * 3); default: break; } return r;");
        assertTrue(x, x.matches(".*(Label_\\d+): \\{ while \\(i < m.length\\) \\{ for \\(j= 0; \\(j < m\\[i\\].length\\); j\\+\\+\\) \\{ "
            + "if \\(m\\[i\\]\\[j\\] == t\\) \\{ fi= i; fj= j; break \\1; \\} \\} i\\+\\+; \\} \\} /\\* end Label \\*/ return.*"));
        assertTrue(x, x.matches(".*(Label_\\d+): \\{ int i; for \\(i= 0; \\(i < a.length\\); i\\+\\+\\) \\{ if \\(a\\[i\\] == t\\) \\{ "
            + "res= [^;]*; break \\1; \\} \\} res= \"missing\"; \\} /\\* end Label \\*/ return res;.*"));
        has(x, "spot(int x, int[] xs) { int r= 0; switch (x) {");
        assertTrue(x, x.matches(".*(Label_\\d+): \\{ switch \\(x\\) \\{ case 1: int i= 0; while \\(i < xs.length\\) \\{ "
            + "if \\(xs\\[i\\] == x\\) \\{ r= i; break \\1; \\} i\\+\\+; \\} r= -1; default: break; \\} \\} /\\* end Label \\*/ return r;.*"));
        // Two nested labels are captured separately, as \1 and \2, so that each break is checked
        // against the right enclosing block.
        assertTrue(x, x.matches(".*(Label_\\d+): \\{ int i; for \\(i= 0; \\(i < n\\); i\\+\\+\\) \\{ (Label_\\d+): \\{ for \\(j= 0; [^}]*"
            + "if \\(j > i\\) \\{ break \\2; \\} if \\(\\(\\(i \\+ j\\) \\+ k\\) > n\\) \\{ break \\1; \\} count\\+\\+; \\} \\} continue; \\} "
            + "/\\* end Label \\*/ \\} \\} /\\* end Label \\*/ return count;.*"));
        assertTrue(x, x.matches(".*\\{ j= 0; (Label_\\d+): \\{ while \\(true\\) \\{ if \\(j >= n\\) \\{ count \\+= 10; break; \\} "
            + "for \\(k= 0; \\(k < n\\); k\\+\\+\\) \\{ if \\(j > i\\) \\{ break \\1; \\} count\\+\\+; \\} j\\+\\+; \\} continue; \\} .*"));
        assertTrue(x, x.matches(".*int i= 0; (Label_\\d+): \\{ while \\(true\\) \\{ i\\+\\+; (Label_\\d+): \\{ for [^}]*"
            + "break \\2; \\} if \\(\\(j \\* k\\) > 6\\) \\{ break \\1; \\} count\\+\\+; \\} \\} \\} /\\* end Label \\*/ "
            + "if \\(i >= n\\) \\{ break; \\} \\} \\} /\\* end Label \\*/ return count;.*"));
        assertTrue(x, x.matches(".*(Label_\\d+): while \\(i < a.length\\) \\{ switch \\(a\\[i\\+\\+\\]\\) \\{ case 0: break \\1; "
            + "case 1: s \\+= 3; break; case 2: s--; continue; default: break; \\} s= \\(s \\* 2\\); \\} return s;.*"));
        has(x, "case 0: if (y) { break; } z += 10; case 1: z++; default: break; } return z;");
    }

    @Test public void wideInterfaceArgumentsIntFlagsBooleanRowsAndStringCompoundElements() {
        // Links is run through Run.plain instead of Run.sample. The expected text uses generated
        // local names such as int1, boolea0 and string0 instead of names taken from source.
        String k = flat(Run.main(Run.plain("Links")));
        has(k, "double double1= meter0.scale(meter0.scale(0.5d)); long long3= meter0.shift(9L, 2);");
        has(k, "int1= ((int1 << 1) | ((boolea0[int2] == false)?0:1)); } int2= (int1 ^ ((boolea0.length <= 3)?0:1)); "
            + "int int3= 0; int3= (int3 | ( (boolea0[0] == false) ? 0 : 1 )); int3= (int3 | ( (boolea0[1] == false) ? 0 : 2 ));");
        has(k, "boolean[] L4= boolea1[int3]; boolean boolea5= L4[(int0 - 1)];");
        has(k, "string0[int1++] += \"*\"; return");
        // A compound string assignment to a field of a call result must keep the call, last(), as
        // the receiver and must not read it twice.
        has(k, "last().name += \"!\"; return");
    }

    @Test public void branchingFinallyCopies() {
        // Shuts: finally bodies that contain their own if statements or loops must print once,
        // inside finally. The checks at 506 and 510 require the full try-finally shape, including
        // the closing braces after it.
        String x = flat(Run.main(Run.sample("Shuts")));
        has(x, "try { r= new StringReader(s); int L2= r.read(); return L2; } finally { if (r != null) { shut= (shut + 1); r.close(); } } }");
        has(x, "n= Long.parseLong(s); } catch (NumberFormatException e) { log.append(((char)'!')); } finally { if ((n >= 10L)) {");
        has(x, "v--; } catch (IllegalStateException e) { log.append(((char)'e')); } finally { log.append(( (v >= 0) ? \"plus\" : \"minus\" )); }");
        has(x, "s= (s + a[i]); } else { break; } } else { } } finally { int j1; for (j1= 0; (j1 < a[i]); j1++) {");
        has(x, "try { s= (s + a[i]); } finally { while (log.length() > 5) { log.deleteCharAt(0); } } } return s; }");
        has(x, "catch (ArithmeticException e) { while (log.length() > 2) { log.deleteCharAt(0); } } return s; }");
        // Here the finally must stay attached even though the try body holds a continue and a
        // break out of the while loop.
        has(x, "while (i < q.length) { try { if (q[i] != null) { if (q[i].length() != 0) { n= (n + q[i].length()); } else { continue; } } else { break; } }"
                + " finally { if (n <= 8) { log.append(((char)'.')); } else { shut= (shut + 1); } } i++; } return n; }");
    }

    @Test public void loopsLeftFromSeveralBranches() {
        // Descents: loops left from several branches print as a labelled block with break \1. In
        // 518, the [^@]* part stands for text that is not checked and matches anything without an
        // @.
        String x = flat(Run.main(Run.sample("Descents")));
        assertTrue(x, x.matches(".*Cell c= top; (Label_\\d+): \\{ if \\(c == null\\) \\{ top= new Cell\\(name1\\); \\} else \\{ while \\(true\\) \\{ "
            + "[^@]* trail.append\\(\\(\\(char\\)'<'\\)\\); break \\1; \\} c= c.low; \\} \\} c.high= new Cell\\(name1\\); "
            + "trail.append\\(\\(\\(char\\)'>'\\)\\); \\} \\} /\\* end Label \\*/ count\\+\\+;.*"));
        // The loop test combines the counter limit and the character check with &&, and the two
        // branches on strict print as an if with an else-if.
        has(x, "int j; for (j= (s.length - 1); ( (i < j) && (s[i] != '#')); j--) { if (s[i] == ' ') { return false; } "
            + "if (strict == false) { if (Character.toLowerCase(s[i]) != Character.toLowerCase(s[j])) { return false; } } "
            + "else if (s[i] != s[j]) { return false; } i++; } return true; }");
        has(x, "while (true) { if ( (k >= w.length) && (sum >= limit)) { break; } if (k >= w.length) { return -1; } if (sum <= 100) {");
        has(x, "sum= (sum + w[k]); k++; } return sum; }");
        assertTrue(x, x.matches(".*int i= 0; (Label_\\d+): \\{ while \\(true\\) \\{ if \\(a\\[i\\] == t\\) \\{ r= [^;]*; break \\1; \\} "
            + "[^@]* r= \"far\"; break \\1; \\} i \\+= 2; continue; \\} r= \"neg\"; \\} /\\* end Label \\*/ return .*"));
        // The optional second space in "if  ?\(" accepts either one or two spaces before the
        // parenthesis.
        assertTrue(x, x.matches(".*long s= \\(long\\)0; (Label_\\d+): \\{ while \\(true\\) \\{ if  ?\\( \\(n >= v.length\\) \\|\\| \\(\\(v\\[n\\] == t\\)\\)\\) "
            + "\\{ s= \\(s \\+ 100L\\); break \\1; \\} [^@]* n\\+\\+; \\} s= \\(s \\* 3L\\); \\} /\\* end Label \\*/ return .*"));
    }

    /**
     * Scans: each exit test at the top of a loop carries its own statements, such as hits += 10,
     * before its break, and these must stay inside that if.
     */
    @Test public void firstTestLeavesWithCodeOfItsOwn() {
        String x = flat(Run.main(Run.sample("Scans")));
        has(x, "int hits= 0; while (true) { if (words[n].equals(key)) { hits += 10; break; } if (words[n].length() > 6) { hits += 3; break; } "
            + "n++; if ( (n >= words.length) || (hits >= 50)) { break; } } return ((hits * 100) + n); }");
        has(x, "c= 0; while (true) { if ((rows[r][c] > cap)) { sum= (sum - rows[r][c]); break; } if ((rows[r][c] < (long)0)) { break; } "
            + "sum= (sum + rows[r][c++]); if (c >= rows[r].length) { break; } } sum= (sum * 2L); }");
        has(x, "while (true) { if (s[i] == ((char)stop)) { log.append('='); if (i > 0) { log.append(s[(i - 1)]); } break; } "
            + "if (s[i] == ' ') { log.append(((char)'_')); break; } i++; if (i >= s.length) { break; } } }");
    }

    /**
     * Guards: a loop that is the first statement of a synchronized block. The block must hold the
     * entire loop, plus any statement after it.
     */
    @Test public void loopFirstInSynchronized() {
        String x = flat(Run.main(Run.sample("Guards")));
        has(x, "synchronized (queue) { while ( (queue.isEmpty()) && (done == false)) { queue.wait(50L); } } } ");
        has(x, "synchronized (cells) { while (true) { taken= (taken + cells[0]); cells[0] /= 2; if (cells[0] <= 0) { break; } } "
            + "cells[0]= (-taken); } return taken; }");
        // L4 is a generated temporary that holds the lock object, and it appears as the
        // synchronized expression.
        has(x, "synchronized (L4) { while (k < rows[r].length) { if (rows[r][k] != ((char)c)) { k++; } else { return ((r * 100) + k); } } } } return -1; }");
    }

    @Test public void loopsWhoseBodyIsATryWithFinally() {
        // Rounds: a while (true) loop whose body is a try-finally. The break in the else branch
        // must stay inside the try, so that the finally still runs.
        String x = flat(Run.main(Run.sample("Rounds")));
        has(x, "n= 0; while (true) { try { if (n < a.length) { n++; } else { break; } } finally { log.append(((char)'c')); } } return n; }");
        has(x, "while (true) { try { if (j < a[i]) { sum= (sum + j); j++; } else { break; } } finally { log.append(((char)'j')); } } i++; }"
            + " else { break; } } finally { log.append(((char)'i')); } } return sum; }");
        has(x, "skip(int[] a) { // WingDis cannot analyze control flow");
    }

    @Test public void branchThatRunsToTheEndOfATryWithFinally() {
        // Waits: a branch that returns from a try whose finally runs. The return value is first
        // kept in a temporary, L2 or L4, and then returned.
        String x = flat(Run.main(Run.sample("Waits")));
        has(x, "while (items.size() < 2) { try { if (wait <= 0) { items.addElement(\"filler\"); } else { String L2= new StringBuilder()"
            + ".append(\"waited \").append(wait).toString(); return ((Object)L2); } } finally { polls= (polls + 1); } } return items.elementAt(0); }");
        has(x, "try { if (a[i] >= 0) { sum= (sum + a[i]); } else { int L4= (-sum); return L4; } } finally { if (sum > 10) { log.append(((char)'!')); } } } return sum; }");
        has(x, "try { if (n > 0) { out.append(n); } else { int L2= (n * 3); return L2; } } finally { polls= (polls - 1); } out.append(((char)';')); ");
    }

    @Test public void retryLoopWhoseTryBreaksBeforeAFinallyWithAnIf() {
        // Persists: a retry loop. The break after a successful call must sit inside the try,
        // before the catch and the finally that holds the if.
        String x = flat(Run.main(Run.sample("Persists")));
        has(x, "misses= 0; while (true) { try { attempt((first + misses)); break; } catch (IllegalArgumentException e) { misses++; } "
            + "finally { if (misses > 2) { log.append(((char)'m')); } } } return misses; }");
        has(x, "for (i= 0; (i < most); i++) { try { attempt(((first * 2) + i)); log.append(((char)'+')); break; } catch (RuntimeException e) { "
            + "log.append(((char)'-')); } finally { if ((i % 2) != 0) { log.append(((char)'o')); } else { log.append(((char)'e')); } } } return ");
    }

    @Test public void loopWithoutExitReturningInASynchronizedBlock() {
        String x = flat(Run.main(Run.sample("Holds")));
        // Each for loop has an empty body; the test and the step do all the work, and the return
        // follows the loop inside the synchronized block.
        has(x, "synchronized (names) { int at; for (at= 0; (names[at].equals(key) == false); at += 2) { } return at; } }");
        has(x, "synchronized (lock) { int k; for (k= 0; ((v[k] <= over)); k++) { } return (v[k] * 2L); } }");
    }
    @Test public void switchInACaseOfALoopNestedTryInATryWithFinallyAndIntParameterFlags() {
        String x = flat(Run.main(Run.sample("Lexes")));
        // The label number after break Label_ is not checked, because has does a literal substring
        // search and the fragment stops at the underscore.
        has(x, ": while (true) { c= next(); switch (c) { case 60: c= next(); switch (c) { case 47: break Label_");
        has(x, "catch (RuntimeException e1) { L2= -2; return L2; } finally { log.append(((char)'f')); } }");
        // The method that returns i= -1 must keep the return and its handlers inside the
        // try-with-finally shape.
        has(x, "log.append(((char)'s')); i++; } } i= -1; return i; } catch (RuntimeException e1) { L2= -2; return L2; } finally { log.append(((char)'l')); } }");
        has(x, "int r= (base | ( (on == false) ? 0 : 1 ));");
    }

    @Test public void localsSetInATryReadInItsHandlersOrTheNextPassAndAFinallyHoldingATryFinally() {
        // Releases: c= null is written before the try, so that the handlers and the finally see a
        // local that has been assigned.
        String x = flat(Run.main(Run.sample("Releases")));
        has(x, "String c; c= null; try { c= open(n); ");
        has(x, "finally { if (c != null) { log.append(\"free \").append(c); } } }");
        has(x, "sb.append(d).append(prev); prev= d; } catch");
        has(x, "n= null; try { n= in[i].substring(1); log.append(Integer.parseInt(n)); } catch (RuntimeException e) { log.append(( (n != null) ? ");
        has(x, "try { log.append((10 / n)); } finally { try {");
        // A local declared at the start of the method takes the name e1, which avoids a clash with
        // catch parameters named e.
        has(x, "static String cached(int k) { StringBuilder e1; ");
    }

    @Test public void longTableConditionalNewOfItsClassLongDroppedInACaseLocalInAnIfAndForEachWithAReturningLoop() {
        // Rows checks several unrelated forms: a long field initializer (599), a conditional
        // expression that creates a new Rows (600), and a dropped long result (601).
        String x = flat(Run.main(Run.sample("Rows")));
        has(x, "\"3\", }; int num; int den; static long top= 7L;");
        has(x, "Rows r= ( (flip == false) ? this : new Rows(den, num) );");
        has(x, "case 2: pop(); ");
        has(x, "if (c == 38) { int semi= s.indexOf(59, i); if (semi > i) { sb.append(((char)'?')); i= semi; continue; } } sb.append(((char)c)); }");
        // The for-each loop prints as an explicit iterator loop over L2 with a cast to String. The
        // return from the inner for loop leaves both loops.
        has(x, "while (L2.hasNext()) { Object o= L2.next(); w= ((String)o); for (j= 0; (j < w.length()); j++) { if (w.charAt(j) == ((char)c)) { return j; } } } return -1; }");
    }

    @Test public void aCatchParameterAndALaterLocalInItsSlotInATryWithCatchesAndBooleansChosenByAConditional() {
        // Polls also goes through Run.plain. boolea4 is declared at the top of tail because a
        // catch parameter earlier used the same local slot.
        String x = flat(Run.main(Run.plain("Polls")));
        has(x, "static void tail(String string0) { boolean boolea4; ");
        has(x, "catch (IOException iOExce4) { out.append(\"missing \"); }");
        has(x, "boolean boolea2= ( (boolea0 == false) ? true : boolea1 ); return ((boolean)! ( (boolea2 == false) || (boolea0)));");
        has(x, "boolean boolea3= ( (boolea1 == false) ? true : boolea2 ); boolean boolea4= ( (boolea2 == false) ? false : boolea1 ); "
            + "out.append(boolea3).append(boolea4); return ( (boolea4 != boolea1) ? 0 : 1 );");
    }

    @Test public void methodBodiesPrintWithWarningsOff() {
        // showWarnings is a static field, so the change is visible to any code running in the same
        // JVM until the finally restores it. It is set back to true, not to the value it had
        // before.
        Decompiler.showWarnings = false;
        String x;
        try {
            x = flat(Run.main(Run.sample("Basics")));
        } finally {
            Decompiler.showWarnings = true;
        }
        // With warnings off, the body of sum must still print in full.
        has(x, "public int sum(int n) { int total= 0; int i; for (i= 0; (i < n); i++) { total= (total + i); } return total; }");
    }

    @Test public void valuesFoundDeeperPastACallANegationOrAnArray() {
        // Depths goes through Run.plain. Each expected argument is an expression built from values
        // found behind a call, a negation or an array read.
        String x = flat(Run.main(Run.plain("Depths")));
        has(x, "take(boolea3, int4, string0.isEmpty());");
        has(x, "return new StringBuilder().append(pad(string0, list1.size())).append(pad(string0, (-long2))).toString();");
        has(x, "String string1= string0[0]; StringBuilder string2= new StringBuilder(); ");
        has(x, "return sum(int1, ");
    }

    @Test public void arrayInitializersStoredInAFieldOfAnotherObject() {
        String x = flat(Run.main(Run.sample("Fills")));
        // Static initializers that store arrays into fields of other objects, or of another class
        // such as Tally, must stay inside the static block. The field own can keep its initializer
        // in its declaration.
        has(x, "int[] f; static Fills first; static int[] own= { 10, 11, }; "
            + "static { first= new Fills(); first.f= new int[] { 7, 8, }; Tally.t= new int[] { 9, }; "
            + "int[] kept= { 12, }; first.f= kept; }");
        has(x, "static void set(Fills o) { o.f= new int[] { 1, 2, }; }");
        has(x, "static void setMade() { make().f= new int[] { 3, 4, }; }");
        has(x, "static int filled(Fills o, int n) { return sum(n, (o.f= new int[] { n, 2, })); }");
        has(x, "static void setOther() { Tally.t= new int[] { 3, 4, }; }");
        // In a subclass, a static field inherited from Tally is written as a bare t, without its
        // class name.
        has(flat(Run.main(Run.sample("Tallies"))), "class Tallies extends Tally { static { t= new int[] { 1, 2, }; }");
    }

    @Test public void staticFieldValuesThatStoreIntoOtherStaticFields() {
        String x = flat(Run.main(Run.sample("Statics")));
        // Each of d, e and n gets its value from an expression that also writes another static
        // field. Each must still print as an initializer in its declaration, in the order the
        // fields are declared.
        has(x, "static int c; static int k; static long m; static int d= c++; static int e= (k += 2); static long n= (m= next());");
        // a value that uses a field which the static block sets later keeps the block
        String f = flat(Run.main(Run.sample("Forwards")));
        has(f, "static int c; static int d; static int h; static int e; static { d= c++; e= (h + 1); c= 7; h= 3; }");
    }

    /**
     * Labels: a loop test made of || and && parts whose loop is followed by another loop. The
     * three checks differ only in how many parts the test has.
     */
    @Test public void aShortCircuitLoopTestWhoseLoopLeavesALabelledBlockBeforeAnotherLoop() {
        String x = flat(Run.main(Run.sample("Labels")));
        has(x, "static int both(int s, int n) { while (true) { if ( (s >= n) || (t(1) == false)) { while (true) { if (s >= n) { s= 0; break; } ");
        has(x, "static int either(int s, int n) { while (true) { if ( ( (s >= n) && (s != 20)) || (t(1) == false)) { while (true) { ");
        has(x, "static int three(int s, int n) { while (true) { if ( (s >= n) || ( (t(3) == false) || (t(1) == false))) { while (true) { ");
    }
}
