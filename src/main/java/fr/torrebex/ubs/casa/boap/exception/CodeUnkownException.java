/*
 * Unchecked exception whose only content is the message given to its constructor.
 */
package fr.torrebex.ubs.casa.boap.exception;

public class CodeUnkownException extends RuntimeException {

	private static final long serialVersionUID = 7964323008857723524L;

	public CodeUnkownException(String exception) {
		super(exception);
	}
}
