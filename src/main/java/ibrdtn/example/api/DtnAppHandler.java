package ibrdtn.example.api;

import ibrdtn.api.ExtendedClient;
import ibrdtn.api.object.Bundle;

import java.util.concurrent.ExecutorService;

/**
 * Receives the bundles of an {@code ExtendedClient}: each one is set in {@code bundle} and handed
 * to {@code pushFullBundle} on the executor, in order of arrival.
 */
public abstract class DtnAppHandler {
	/**
	 * The bundle being handled.
	 */
	protected Bundle bundle = null;

	public DtnAppHandler(ExtendedClient client, ExecutorService executor, PayloadType payloadType) {
		client.setHandler(received -> executor.execute(() -> {
			bundle = received;
			pushFullBundle(received);
		}));
	}

	public abstract void setClient(AbstractDTNClient client);

	public abstract void pushFullBundle(Bundle bundle);
}
