package raldevel.javadis;

class StringUtil {
	/**
	 * match a string against a wild card pattern:
	 *  	*      any string
	 *  	?      any character
	 *      [abc]  the characters 'a', 'b' or 'c'
	 * 
	 */
	public static boolean matchesWildcard(String str, String pat) {

		// An empty or null string never matches, not even the pattern "*".
		if (pat == null || pat.length() == 0 || str == null || str.length() == 0)
            return false;

        if (!isValidPattern(pat))
            return false;

        int s = 0, p = 0;
        int ls = str.length();
        int lp = pat.length();

        for ( ; p < lp && s < ls; p++, s++) {
            char cp, cs;
            cp = pat.charAt(p);
            cs = str.charAt(s);

            /* *: match 0+ characters */
            if (cp == '*') {
                // skip subsequent ? and * characters
                for (;++p < lp && (pat.charAt(p) == '*' || pat.charAt(p) == '?'); )
                    if (pat.charAt(p) == '?') s++;

                // each ? takes a character of its own
                if (s > ls) return false;

                // match end
                if (p == lp) return true;

                cp = pat.charAt(p);

                // match the rest of the string against the rest of the pattern
                for ( ; s < ls; s++) {
                    for ( ; s < ls && cp != '[' && cp != '\\' && str.charAt(s) != cp; ++s )
                        ;
                    if (s == ls) return false; // no more sub strings to match

                    if (matchesWildcard(str.substring(s), pat.substring(p))) return true;
                }

                if (s == ls) return false;
            }

            /* [: match any of a set of characters */
            else if (cp == '[') {
                boolean matched = false;

                ++p;
                cp = pat.charAt(p);
                while (cp != ']') {
                    if (!matched || cp == '\\') {
                        // A backslash inside brackets makes the next character literal.
                        if (cp == '\\') {
                            ++p;
                            cp = pat.charAt(p);
                        }
                        if (cp == cs) matched = true;
                    }
                    ++p;
                    cp = pat.charAt(p);
                }

                if (!matched) return false;
            }

            /* ?: match any one character */
            else if (cp == '?') {
                // fall through
            }

            /* normal char: match itself */
            else {
                // A backslash makes the next character literal.
                if (cp == '\\') cp = pat.charAt(++p);
                if (cp != cs) return false;
            }

        } /* end for */

        // If the string runs out first, the rest of the pattern may consist only of '*'.
        if (p == lp && s == ls) return true; // both pattern and string at end
        else if (s == ls) { // no more sub strings to match
            for ( ; p < lp; p++)
                if (pat.charAt(p) != '*') return false;
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * check if a wildcard pattern is valid
     */
    public static boolean isValidPattern(String pat) {

        // Null and empty patterns count as valid here, though matchesWildcard still rejects them.
        if (pat == null) return true;
        if (pat.length() == 0) return true;

        int p = 0, lp = pat.length();

        boolean openSquareBracket = false;
        boolean openEscape = false;

        while (p < lp) {
            char cp = pat.charAt(p);

            if (openEscape) { // escaped char: jump over this char
                openEscape = false;
                ++p;
                continue;
            }

            switch (cp) {
            case '[':
                if (openSquareBracket) {
                    return false;
                } else {
                    openSquareBracket = true;
                }
                break;
            case ']':
                if (openSquareBracket) {
                    openSquareBracket = false;
                } else {
                    return false;
                }
                break;
            case '*':
            case '?':
                if (openSquareBracket) {
                    return false;
                }
                break;
            case '\\':
                openEscape = true;
                break;
            default:
                break;
            }
            ++p;
        }

        // An unclosed bracket or a trailing backslash makes the pattern invalid.
        if (openSquareBracket || openEscape) return false;

        return true;
    }
    
    /**
     * return the length of the prefix of str[st, st + le) that matches
     * a wild card pattern, or 0 if it does not match.
     * 
     */
    public static int matchPrefixLength (String p, char []str, int st, 
    		int le) {
    	int s = st;
    	
        for (int i = 0; i < p.length() && s  < st + le; ) {
        	
            char pat = p.charAt(i), sub;
            sub = str[s];
            if(pat != '?' && pat != '*' && pat != '[' && pat != '\\') {
            	if(pat != sub)
            			return 0;
            	else {
            		i++;
            		s++;
            		continue;
            	}
            }
            
            if (pat == '?') {
                ++i;
                ++s;
            }
            else if (pat == '*') {
                for ( ; i < p.length(); ) {
                    if (p.charAt(i) == '*' || p.charAt(i) == '?') 
                           ++i;
                    else break;
                }
                // A pattern ending in '*' consumes all remaining characters, so le is returned.
                if (i == p.length()) return le; //match up
                
                pat = p.charAt(i);
                for ( ; s < st + le; s++) {
                	
                    for ( ; s < st + le; ) {
                        if ( str[s] != pat) 
                        	++s;
                        else break;
                    }
                    if (s == st + le) return 0;
                	
                    int k = matchPrefixLength(p.substring(i), str, s, le+st-s);
                    // The recursive result is relative to s, so s - st is added to make it
                    // relative to st.
                    if (k > 0) return k+s-st;
                }
                if (s == st + le) return 0;
            }
            else if (pat == '[') {
            	int m = 0;
            	for (i++; i < p.length(); i++) {
            		
	                char pc = p.charAt(i);
	                if (pc == ']') 
	                	break;
	                else if (pc == sub) {
	                    m = 1;
	                    s++;
	                    break;
	                }
            	}
            	if(m == 0) {
            		return 0;
            	}
            	else {
            		// After a set matched, the rest of the set up to and including ']' is skipped.
            		for (; i < p.length(); ) {
		                char pc = p.charAt(i);
		                ++i;
		                if (pc == ']') break;
            		}
            	}
            }
            else {
            	// A backslash makes the next pattern character literal; a trailing backslash fails
            	// with 0.
            	i++;
                if (i >= p.length()) return 0;

                char q = p.charAt(i);
                ++i;
                if (q != sub) return 0;
                ++s;
            }
        }

        // Reaching here may mean the pattern is not fully used, yet the consumed length is
        // returned.
        return s-st;
    }
    
    public static String spaces (int length) {

        StringBuffer buff = new StringBuffer(length);
        for (int i = 0; i < length; i++)
            buff.append(" ");
        return buff.toString();
    }
    
    /**
     * A string already at or beyond width is returned unchanged and never cut.
     */
    public static String pad (String s, int width, boolean pad_before) {
        // Don't pad if string is already long enough
        if (s.length() >= width)
            return s;
            
        // Make padding string
        String padding = spaces(width - s.length());
        
        // Pad
        if (pad_before)
            return (padding + s);
        else
            return (s + padding);
    }

}
