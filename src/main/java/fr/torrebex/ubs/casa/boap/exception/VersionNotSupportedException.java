/*
 * Unchecked exception that stores only the detail message given when it is constructed.
 */
package fr.torrebex.ubs.casa.boap.exception;

public class VersionNotSupportedException  extends RuntimeException {

	private static final long serialVersionUID = 6694960421774895107L;

	public VersionNotSupportedException(String exception) {
		super(exception);
	}
}
