package fr.torrebex.ubs.casa.boap.exception;

/**
 * This exception is thrown when a message to be sent is not valid
 */
public class InvalidMessageException extends Exception {

	private static final long serialVersionUID = -5383184984235445397L;

	/**
	 * Checked, so every caller must catch or declare it.
	 */
	public InvalidMessageException(String exception) {
		super(exception);
	}
}
