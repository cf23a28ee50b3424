package ibrdtn.example.api;

import fr.torrebex.ubs.casa.boap.example.logger.MsgLoggerHandler;
import fr.torrebex.ubs.casa.boap.example.noack.SeparateResponseNoAckHandler;

import ibrdtn.api.ExtendedClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jalnetro.test.helloworld.TimestampHandler;

/**
 * A DTN application: its connection to the local daemon and the handler of the bundles it
 * receives. The application registers its endpoint with {@code getEC().setEndpoint(APP)}.
 */
public abstract class AbstractDTNClient {
	/**
	 * The endpoint given at creation; kept only.
	 */
	protected String endpoint;
	private final ExtendedClient ec;
	private final DtnAppHandler handler;

	public AbstractDTNClient(String endpoint, PayloadType payloadType, APIHandlerType apiType) {
		this.endpoint = endpoint;
		ec = new ExtendedClient();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		switch (apiType) {
			case BO_APP_EXAMPLE:
				handler = new MsgLoggerHandler(ec, executor, payloadType);
				break;
			case BO_APP_NO_ACK:
				handler = new SeparateResponseNoAckHandler(ec, executor, payloadType);
				break;
			default:
				handler = new TimestampHandler(ec, executor, payloadType);
				break;
		}
		handler.setClient(getInstance());
	}

	public ExtendedClient getEC() {
		return ec;
	}

	/**
	 * @return the client that the handler sends its replies through
	 */
	protected abstract AbstractDTNClient getInstance();
}
