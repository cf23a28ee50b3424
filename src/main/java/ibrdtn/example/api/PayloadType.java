package ibrdtn.example.api;

/**
 * How the application reads the payload blocks of its bundles.
 */
public enum PayloadType {
	BYTE
}
