package ibrdtn.example.api;

/**
 * The handler that an {@code AbstractDTNClient} creates for the bundles it receives.
 */
public enum APIHandlerType {
	/** MsgLoggerHandler: logs every message and replies nothing. */
	BO_APP_EXAMPLE,
	/** SeparateResponseNoAckHandler: answers every message with a separate response. */
	BO_APP_NO_ACK,
	/** TimestampHandler: prints one timestamped line per message. */
	BO_APP_TIMESTAMP,
	/** TimestampHandler too, whose lines pair with HelloClientTest's by token. */
	BO_APP_HELLO
}
