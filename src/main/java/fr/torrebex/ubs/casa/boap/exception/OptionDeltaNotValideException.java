/*
 * Unchecked exception with no fields beyond its serial version and the given message.
 */
package fr.torrebex.ubs.casa.boap.exception;

public class OptionDeltaNotValideException extends RuntimeException {

	private static final long serialVersionUID = 2927489768415729036L;

	public OptionDeltaNotValideException(String exception) {
		super(exception);
	}
}
