/*
 * Runs the static main(String[]) of a class named at run time, turning a space-separated argument
 * string into the array main receives. runMain tokenizes the string and hands off to invokeMain,
 * which loads the class, finds the method by reflection and invokes it. runMain is synchronized on
 * the class, so only one such run proceeds at a time.
 */
package raldevel.javadis;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.StringTokenizer;

public class MainRunner{
    /* split the space separated arguments and run the class's main */
    static public synchronized void runMain(String className, String arguments){
        String[] args;

        if (arguments != null) {
            // StringTokenizer drops empty tokens, so "a  b" gives two arguments, and a blank
            // string gives an empty array.
            StringTokenizer args_parser = new StringTokenizer(arguments, " ");
            if (args_parser != null) {
                args = new String[args_parser.countTokens()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = args_parser.nextToken();
                }
            }
            else
                args = new String[0];
        }
        else
            args = new String[0];
        invokeMain(className, args);
    }
    //simulate a main() execution of the named class
    static private void invokeMain(String className, String[] args){
        Class cl = null;
        try{
            // A missing class becomes an unchecked exception, while the other lookup failures
            // below just return without running anything.
            cl = Class.forName(className);
        }catch(ClassNotFoundException e){
            throw new RuntimeException(e);
        }
        Method[] methods = null;
        try{
            // getDeclaredMethods sees only methods declared by this class itself, so an inherited
            // main is not found.
            methods = cl.getDeclaredMethods();
        }catch(SecurityException e){
            return;
        }
        if (methods == null)
            return;
        Method method = null;
        for (int i = 0; i<methods.length; i++){
            if (methods[i].getName().equals("main")){
                Class[] params=methods[i].getParameterTypes();
                // Picks the static main taking a String[].
                if (params != null && params.length == 1 && params[0] == String[].class
                        && Modifier.isStatic(methods[i].getModifiers())){
                    method = methods[i];
                    break;
                }
            }
        }
        if (method == null)
            return;


        Class parm = null;
        try{
            parm = Class.forName("java.lang.String");
        }catch(ClassNotFoundException e){
            return;
        }
        // The arguments are copied into a new String[], and a zero-length array is passed when
        // there are none.
        Object arguments = null;
        if (args != null && args.length > 0){
            arguments = Array.newInstance(parm, args.length);
            for (int i=0; i<args.length; i++){
                Array.set(arguments, i, args[i]);
            }
        }else{
            arguments = Array.newInstance(parm, 0);
        }
        // The array is wrapped in a one-element Object[] so that invoke passes it as main's single
        // parameter instead of spreading it as separate arguments.
        Object argslist[] = new Object[ 1 ];
        argslist[ 0 ] = arguments;

        try{
            // The receiver is null because the chosen method is static.
            method.invoke(null, argslist);
        }catch(InvocationTargetException e){
            // What the main threw reaches the caller.
            throw new RuntimeException(e.getTargetException());
        }catch(IllegalAccessException e2){
            return;
        }
    }
}
