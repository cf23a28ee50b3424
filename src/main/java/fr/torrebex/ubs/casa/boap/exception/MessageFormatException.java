/*
 * Unchecked exception that carries just the detail message passed when it is created.
 */
package fr.torrebex.ubs.casa.boap.exception;

public class MessageFormatException extends RuntimeException {

	private static final long serialVersionUID = 8616755536627252279L;

	public MessageFormatException(String exception) {
		super(exception);
	}
}
