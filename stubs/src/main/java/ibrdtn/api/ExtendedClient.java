/*
 * Stand-in for the IBR-DTN Java client library (ibrdtn.api), which no registry serves.
 * Written from the project's callers; only the members they call. It talks to the daemon
 * stand-in Dtnd over TCP on 127.0.0.1, port 4550 unless the system property ibrdtn.port
 * names another.
 */
package ibrdtn.api;

import ibrdtn.api.object.Bundle;
import ibrdtn.api.object.PayloadBlock;
import ibrdtn.api.object.SingletonEndpoint;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.function.Consumer;

/**
 * A connection to the local DTN daemon. Its reader thread, which is not a daemon thread, hands
 * every bundle that the daemon delivers to the handler.
 */
public class ExtendedClient {
	private final Socket socket;
	private final DataOutputStream out;
	private volatile Consumer<Bundle> handler;

	public ExtendedClient() {
		int port = Integer.getInteger("ibrdtn.port", 4550);
		try {
			socket = new Socket(InetAddress.getLoopbackAddress(), port);
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		} catch (IOException e) {
			throw new APIException("no DTN daemon on port " + port + ": " + e.getMessage());
		}
		new Thread(this::receive, "ExtendedClient reader").start();
	}

	public void setHandler(Consumer<Bundle> handler) {
		this.handler = handler;
	}

	/**
	 * Registers the application APP, so that this client receives the bundles for dtn://NODE/APP.
	 */
	public synchronized void setEndpoint(String app) {
		try {
			out.writeByte('E');
			out.writeUTF(app);
			out.flush();
		} catch (IOException e) {
			throw new APIException("could not register " + app + ": " + e.getMessage());
		}
	}

	public synchronized void send(Bundle bundle) {
		try {
			out.writeByte('B');
			write(out, bundle);
		} catch (IOException e) {
			throw new APIException("could not send the bundle: " + e.getMessage());
		}
	}

	private void receive() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				Bundle bundle = read(in);
				handler.accept(bundle);
			}
		} catch (IOException e) {
			// the daemon closed the connection
		}
	}

	/**
	 * Frames a bundle: source, destination, the number of blocks, then each block's length and bytes.
	 */
	static void write(DataOutputStream out, Bundle bundle) throws IOException {
		out.writeUTF(String.valueOf(bundle.getSource()));
		out.writeUTF(bundle.getDestination().toString());
		out.writeInt(bundle.getDecodedBlocks().size());
		for (byte[] block : bundle.getDecodedBlocks()) {
			out.writeInt(block.length);
			out.write(block);
		}
		out.flush();
	}

	static Bundle read(DataInputStream in) throws IOException {
		String source = in.readUTF();
		Bundle bundle = new Bundle(new SingletonEndpoint(in.readUTF()), 0);
		bundle.setSource(new SingletonEndpoint(source));
		for (int blocks = in.readInt(); blocks > 0; blocks--) {
			byte[] block = new byte[in.readInt()];
			in.readFully(block);
			bundle.appendBlock(new PayloadBlock(block));
		}
		return bundle;
	}
}
