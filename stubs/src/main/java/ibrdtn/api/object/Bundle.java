/*
 * Stand-in for the IBR-DTN Java client library (ibrdtn.api.object), which no registry serves.
 * Written from the project's callers; only the members they call. The lifetime is not kept:
 * the daemon stand-in keeps a bundle until it is delivered.
 */
package ibrdtn.api.object;

import java.util.ArrayList;
import java.util.List;

/**
 * A bundle: a destination, a source set by the daemon, and payload blocks in order.
 */
public class Bundle {
	private final EID destination;
	private EID source;
	private final List<byte[]> blocks = new ArrayList<byte[]>();

	public Bundle(EID destination, long lifetime) {
		this.destination = destination;
	}

	public void appendBlock(PayloadBlock block) {
		blocks.add(block.data);
	}

	public EID getDestination() {
		return destination;
	}

	public EID getSource() {
		return source;
	}

	public void setSource(EID source) {
		this.source = source;
	}

	public List<byte[]> getDecodedBlocks() {
		return blocks;
	}
}
