/*
 * Unchecked RuntimeException subclass holding only the message supplied to its constructor.
 */
package fr.torrebex.ubs.casa.boap.exception;

public class NotAValueException  extends RuntimeException {

	private static final long serialVersionUID = 7225268230606798974L;

	public NotAValueException(String exception) {
		super(exception);
	}
}
