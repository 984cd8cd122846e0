/*
 * Pairs a name string with the Instruction stored as its type.
 */
package raldevel.javadis;

class NamedType {
	String name;

	Instruction type;

	public NamedType(String name, Instruction type) {
		this.name = name;
		this.type = type;
	}
}
