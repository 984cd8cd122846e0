/*
 * Checked exception type that carries nothing but a message string.
 */
package raldevel.javadis;

public class DisassemblerException extends Exception{
    public DisassemblerException(String message){
        super(message);
  }
}
