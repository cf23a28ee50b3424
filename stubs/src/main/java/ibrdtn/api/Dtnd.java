/*
 * Stand-in for the IBR-DTN daemon dtnd, which no registry serves. One DTN node, dtn://NODE_NAME,
 * listening on 127.0.0.1 for ExtendedClient connections: it registers their endpoints, stamps each
 * bundle with its sender's EID and forwards it to the client registered at its destination. A
 * bundle for an endpoint that nobody has registered yet is kept until a client registers it.
 *
 * Start: java -cp <jar> ibrdtn.api.Dtnd NODE_NAME [PORT]   (port 4550 by default)
 */
package ibrdtn.api;

import ibrdtn.api.object.Bundle;
import ibrdtn.api.object.SingletonEndpoint;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dtnd {
	private final String node;
	private final Map<String, DataOutputStream> endpoints = new HashMap<String, DataOutputStream>();
	private final List<Bundle> stored = new ArrayList<Bundle>();

	private Dtnd(String node) {
		this.node = node;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("Usage: java -cp <jar> ibrdtn.api.Dtnd NODE_NAME [PORT]");
			return;
		}
		int port = (args.length > 1) ? Integer.parseInt(args[1]) : 4550;
		Dtnd dtnd = new Dtnd("dtn://" + args[0]);
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("dtnd stand-in: node " + dtnd.node + " on 127.0.0.1:" + port);
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> dtnd.serve(socket)).start();
			}
		}
	}

	private void serve(Socket socket) {
		String eid = node;
		DataOutputStream out = null;
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while (true) {
				if (in.readByte() == 'E') {
					eid = node + "/" + in.readUTF();
					register(eid, out);
				} else {
					Bundle bundle = ExtendedClient.read(in);
					bundle.setSource(new SingletonEndpoint(eid));
					forward(bundle);
				}
			}
		} catch (IOException e) {
			unregister(out);
		}
	}

	private synchronized void register(String eid, DataOutputStream out) {
		endpoints.put(eid, out);
		List<Bundle> waiting = new ArrayList<Bundle>(stored);
		stored.clear();
		waiting.forEach(this::forward);
	}

	private synchronized void unregister(DataOutputStream out) {
		endpoints.values().removeIf(o -> o == out);
	}

	private synchronized void forward(Bundle bundle) {
		DataOutputStream out = endpoints.get(bundle.getDestination().toString());
		if (out != null) {
			try {
				ExtendedClient.write(out, bundle);
				return;
			} catch (IOException e) {
				unregister(out);
			}
		}
		stored.add(bundle);
	}
}
