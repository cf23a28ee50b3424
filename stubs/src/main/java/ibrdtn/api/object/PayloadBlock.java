/*
 * Stand-in for the IBR-DTN Java client library (ibrdtn.api.object), which no registry serves.
 * Written from the project's callers; only the members they call.
 */
package ibrdtn.api.object;

/**
 * A payload block of a bundle.
 */
public class PayloadBlock {
	final byte[] data;

	public PayloadBlock(byte[] data) {
		this.data = data;
	}
}
