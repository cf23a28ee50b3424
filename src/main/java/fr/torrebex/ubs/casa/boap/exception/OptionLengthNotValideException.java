/*
 * Unchecked exception whose constructor only forwards a detail message to RuntimeException.
 */
package fr.torrebex.ubs.casa.boap.exception;

public class OptionLengthNotValideException  extends RuntimeException {

	private static final long serialVersionUID = -3003769140330331685L;

	public OptionLengthNotValideException(String exception) {
		super(exception);
	}
}
