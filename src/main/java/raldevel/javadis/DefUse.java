/*
 * Records a definition or use of a local slot within a flow block. Each new instance is appended
 * to a static singly linked list through first, last and next, so the list holds every DefUse in
 * creation order.
 */
package raldevel.javadis;

import raldevel.Decompiler;

class DefUse {
	int index;

	FlowBlock block;

	LocalRegister source;

	String label;

	boolean definition;

	boolean marked = false;

	boolean visited = false;

	boolean maybe = false;

	DefUse next;

	static DefUse first = null, last = null;

	public DefUse(int index, FlowBlock block, boolean definition) {
		this(index, block, definition, false, null);
	}

	public DefUse(int index, FlowBlock block, boolean definition, String label) {
		this(index, block, definition, false, label);
	}

	public DefUse(int index, FlowBlock block, boolean definition,
			boolean maybe, String label) {
		this.index = index;
		this.block = block;
		// An explicit label wins; otherwise the block's localNames entry for this index is taken
		// when the index is in range, and if not the label stays null.
		if (label == null && block.localNames != null
				&& block.localNames.length > index)
			label = block.localNames[index];
		this.label = label;
		this.definition = definition;
		this.maybe = maybe;
		if (first == null)
			first = this;
		if (last != null)
			last.next = this;
		last = this;

		if (Decompiler.debug) {
			System.out.println(toString());
		}
	}

	public String toString() {
		String defStr = "use";
		String maybeStr = "must";
		if (definition)
			defStr = "def";
		if (maybe)
			maybeStr = "maybe";
		// For example, a maybe definition of slot 2 in block 5 labelled x prints " (B5, 2, x, def,
		// maybe) ".
		return " (B" + block.number + ", " + index + ", " + label + ", "
				+ defStr + ", " + maybeStr + ") ";
	}

}
