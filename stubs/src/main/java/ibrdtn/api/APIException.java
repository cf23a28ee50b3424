/*
 * Stand-in for the IBR-DTN Java client library (ibrdtn.api), which no registry serves.
 * Written from the project's callers; only the members they call.
 */
package ibrdtn.api;

/**
 * Raised when the DTN daemon cannot be reached or a request to it fails. Unchecked.
 */
public class APIException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public APIException(String message) {
		super(message);
	}
}
