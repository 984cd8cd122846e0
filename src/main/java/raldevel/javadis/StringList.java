package raldevel.javadis;

/**
* StringList class. Stores a string, and provides a pointer to the 
* next string, allowing sorted or unsorted lists to be built. The 
* list can be sorted lexicographically.
*/

public class StringList {

	public String value;
	public StringList next;

	public StringList(String s) {
		value = s;
		next = null;
	}
	  
	/**
	 * Renders the whole chain from this node, separated by single spaces.
	 */
	public String toString() {
		if (next == null) 
			return value;
		else
			return value + " " + next.toString();
	}
	  
	/**
	 * Appends at the tail, recursing one level per node, so duplicates are kept.
	 */
	public void add(String s) {
		if (next == null)
			next = new StringList(s);
		else
			next.add(s);
	}
	  
	public void addIfAbsent(String s) {
		
		if (s.equals(value))
			return;
				
		if (next == null)
			next = new StringList(s);
		else
			next.addIfAbsent(s);
	}
	
	/**
	 * Returns the new head, which changes only when s sorts before this node; an equal string is
	 * not added twice.
	 */
	public StringList insertSorted(String s) {
		int cmp = s.compareTo(value);

		if (cmp < 0) {
			StringList list = new StringList(s);
			list.next = this;
			return list;
		}
		else if (cmp == 0)
	  		  return this;
		else {
	  		  if (next == null) 
	  			  next = new StringList(s);
	  		  else
	  			  next = next.insertSorted(s);
	  		  return this;
		}
	}
	  
	/**
	 * Returns the new head; only the first match from this node onward is removed.
	 */
	public StringList remove(String s) {

		if (s.equals(value)) 
			return next; 
		else {
			if (next != null)
				next = next.remove(s);
			return this; 
		}
	}
	  
	public boolean contains(String s) {
	
		// A null s throws here, since equals is called on it.
		if (s.equals(value))
	  		  return true;
		else if (next == null)
			return false;
		else
			return next.contains(s);
	}
}
