/*
 * Builds a list of path names from a pattern that may hold wildcards in any path component, and
 * hands the list out as a string, as an array, or one name at a time through pop. expand splits
 * the pattern at its first separator and either resolves that component or matches it against a
 * directory listing. It then recurses on the rest until the last component, whose matching entries
 * are added. Matching itself is done by StringUtil.matchesWildcard.
 */
package raldevel.javadis;

import java.io.File;

public class WildcardFileList{
   public StringList head;
   public static WildcardFileList instance = null;

   public WildcardFileList(){
      head = null;
   }

   public String toString(){
    // Each name is written as ':' followed by the name and a newline, for example ":a\n:b\n".
    if (head == null)
        return "";
    StringBuffer buf = new StringBuffer();
    StringList cur = head;
    while (cur!=null){
        buf.append(new StringBuffer(":").append(cur.value).append("\n").toString());
        cur = cur.next;
    }
    return buf.toString();
   }

   public String toString(String separator){
    // The separator goes only between names, so a and b with "," give "a,b".
    if (head == null)
        return "";
    StringBuffer buf = new StringBuffer();
    StringList cur = head;
    while (cur != null){
        if (cur.next != null)
            buf.append(new StringBuffer(String.valueOf(cur.value)).append(separator).toString());
        else
            buf.append(cur.value);
        cur = cur.next;
    }
    return buf.toString();
   }

   public StringList getHead(){
        return head;
   }
   /* expand a file name into the list
    * digs through directories
    * expands wildcards */
   public void expand(String dirName, String fileName){
        // A null pattern means the path is complete, so the directory itself is added; for
        // example, "src/" ends here as expand("src", null) and adds "src".
        if (fileName == null){
            if (dirName == null)
                return;
            add(dirName);
            return;
        }
        //check for separator
	    String curDir = dirName;
        if (fileName.lastIndexOf(File.separator) == -1){
            if (curDir == null){
                // A relative File resolves against the working directory, so cutting its last
                // component yields that directory's absolute path.
                curDir = new File("junk").getAbsolutePath();
                curDir = curDir.substring(0, curDir.lastIndexOf(File.separator));
            }
            // File.list returns null for a path that is not a readable directory, which ends this
            // branch without adding anything.
            String[] contents = new File(curDir).list();
            if (contents == null)
                return;
            for(int i=0; i<contents.length;i++){
                // Added paths join curDir and the entry name, so a relative curDir gives relative
                // results.
                if (StringUtil.matchesWildcard(contents[i], fileName))
                    add(new StringBuffer(String.valueOf(curDir)).append(File.separator).append(contents[i]).toString());
            }
            return;
        }else{
            String topDir;
            String rest;

            int index = fileName.indexOf(File.separator);
            if (index == 0)
                topDir = File.separator;
            else
                topDir = fileName.substring(0, index);
            rest = fileName.substring(index+File.separator.length());
            // An empty remainder, as after a trailing separator, becomes null, so the next call
            // adds the directory.
            if (rest == null || rest.length() == 0)
                rest = null;
            //top level not wildcard
            if (!hasWildcard(topDir)){
                if (topDir.equals(File.separator)){
                    expand(topDir, rest);
                }else{
                    // Under the root, no extra separator is inserted, which avoids a doubled one.
                    if (curDir != null && curDir.equals(File.separator))
                        expand(new StringBuffer(String.valueOf(curDir)).append(topDir).toString(), rest);
                    else if (curDir == null){
                        expand(topDir, rest);
                    }else{
                        expand(new StringBuffer(String.valueOf(curDir)).append(File.separator).append(topDir).toString(), rest);
                    }
                }
            }else{//top level wildcard
                if (curDir == null){
                    curDir = new File("junk").getAbsolutePath();
                    curDir = curDir.substring(0, curDir.lastIndexOf(File.separator));
                }
                String[] contents = new File(curDir).list();
                if (contents == null)
                    return;
                for(int i=0; i<contents.length;i++){
                    // Every matching entry is descended into with the rest of the pattern; while a
                    // rest remains, entries that are not directories stop at the null listing
                    // check.
                    if (StringUtil.matchesWildcard(contents[i], topDir))
                        expand(new StringBuffer(String.valueOf(curDir)).append(File.separator).append(contents[i]).toString(), rest);
                }
                return;
            }
        }
   }

   /* add a file to the list */
   public void add(String fileName){
        if (head == null)
            head = new StringList(fileName);
        else
            head.addIfAbsent(fileName);
   }

   /* remove and return the first item of the list */
   public String pop(){
        // Names come off the front in list order, and null signals an empty list.
        if (head == null)
            return null;
        String temp = head.value;
        head = head.next;
        return temp;
   }

   public void remove(String fileName){
       if (head == null)
            return;
       head = head.remove(fileName);
   }
   public boolean contains(String name){
    if (head == null)
        return false;
    return head.contains(name);
   }

    /* does it have * ? [ ]  */
    public static boolean hasWildcard(String fileName){
        // Any of *, ?, [ or ] counts as a wildcard, even a lone bracket.
        if (fileName == null)
            return false;
        if (fileName.length() == 0)
            return false;
        for (int i=0; i<fileName.length(); i++){
            char c = fileName.charAt(i);
            if (c == '*')
                return true;
            if (c == '?')
                return true;
            if (c == '[')
                return true;
            if (c == ']')
                return true;
        }
        return false;
    }

    static public String[] expandToArray(String fileName){
        WildcardFileList list = new WildcardFileList();
        // Expansion starts from the working directory because no base directory is given.
        list.expand(null, fileName);
        StringList cur = list.head;
        int i=0;
        while (cur != null){
            i++;
            cur = cur.next;
        }
        // No match gives null rather than an empty array, so callers must check for null.
        if (i==0)
            return null;
        String[] names = new String[i];
        i=0;
        cur = list.head;
        while (cur != null){
            names[i] = cur.value;
            cur = cur.next;
            i++;
        }
        return names;
    }
}
