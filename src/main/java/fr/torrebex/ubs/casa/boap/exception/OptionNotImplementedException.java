/*
 * Unchecked exception carrying nothing but the message string handed to its constructor.
 */
package fr.torrebex.ubs.casa.boap.exception;

public class OptionNotImplementedException extends RuntimeException{

	private static final long serialVersionUID = 9156362722438960101L;

	public OptionNotImplementedException(String exception) {
		super(exception);
	}
}
