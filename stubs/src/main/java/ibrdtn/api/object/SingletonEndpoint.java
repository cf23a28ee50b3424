/*
 * Stand-in for the IBR-DTN Java client library (ibrdtn.api.object), which no registry serves.
 * Written from the project's callers; only the members they call.
 */
package ibrdtn.api.object;

/**
 * The endpoint of a single application.
 */
public class SingletonEndpoint extends EID {

	public SingletonEndpoint(String uri) {
		super(uri);
	}
}
