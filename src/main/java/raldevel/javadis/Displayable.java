/*
 * Receives text to display, one string per call to write.
 */
package raldevel.javadis;

public interface Displayable {
	public void write(final String text);
}
