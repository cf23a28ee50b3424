package org.jalnetro.test.helloworld;

import ibrdtn.api.ExtendedClient;
import ibrdtn.example.api.PayloadType;

import java.util.Date;
import java.util.concurrent.ExecutorService;

import org.jalnetro.entities.BoapEndpointCommunicator;
import org.jalnetro.objects.Message;

/**
 * Prints one tab-separated line per received message: a three-letter tag, epoch milliseconds, the
 * token and the payload.
 */
public class TimestampHandler extends BoapEndpointCommunicator {

	public TimestampHandler(ExtendedClient client, ExecutorService executor, PayloadType messageType) {
		super(client, executor, messageType);
	}

	private void timestamp(String method, String token, String payload) {
		// The token and payload are decoded with the platform default charset, so binary tokens
		// may not print the same as the client's hex form.
		System.out.println(method + "\t" + new Date().getTime() + "\t" + new String(token.getBytes()) + "\t" + payload);
	}

	@Override
	public void GETMethod(Message msg) {
		timestamp("GET", new String(msg.getToken()), new String(msg.getPayload()));
	}

	@Override
	public void PUTMethod(Message msg) {
		timestamp("PUT", new String(msg.getToken()), new String(msg.getPayload()));
	}

	@Override
	public void POSTMethod(Message msg) {
		// Tags are kept to three letters, like "GET" and "PUT".
		timestamp("PST", new String(msg.getToken()), new String(msg.getPayload()));
	}

	@Override
	public void DELETEMethod(Message msg) {
		timestamp("DEL", new String(msg.getToken()), new String(msg.getPayload()));
	}

	@Override
	public void ACK(Message msg) {
		timestamp("ACK", new String(msg.getToken()), new String(msg.getPayload()));
	}

	@Override
	public void CON(Message msg) {
		timestamp("CON", new String(msg.getToken()), new String(msg.getPayload()));
	}

	@Override
	public void NON(Message msg) {
		timestamp("NON", new String(msg.getToken()), new String(msg.getPayload()));
	}

	@Override
	public void RST(Message msg) {
		timestamp("RST", new String(msg.getToken()), new String(msg.getPayload()));
	}

}
