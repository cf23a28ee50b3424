/*
 * Stand-in for the IBR-DTN Java client library (ibrdtn.api.object), which no registry serves.
 * Written from the project's callers; only the members they call.
 */
package ibrdtn.api.object;

/**
 * A DTN endpoint identifier, such as dtn://NODE/APP.
 */
public class EID {
	private final String uri;

	protected EID(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return uri;
	}
}
