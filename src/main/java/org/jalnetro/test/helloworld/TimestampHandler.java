/*
 * Receiver handler that prints one tab-separated line per incoming message: a three-letter tag,
 * the current time in milliseconds, the token in hex, and the payload decoded with the platform
 * default charset. Each of the eight callbacks, four request methods and four message types, only
 * differs by its tag.
 */
package org.jalnetro.test.helloworld;

import ibrdtn.api.ExtendedClient;
import ibrdtn.example.api.PayloadType;

import java.util.Date;
import java.util.concurrent.ExecutorService;

import fr.torrebex.ubs.casa.boap.entities.BoapEndpointCommunicator;
import fr.torrebex.ubs.casa.boap.objects.Message;

public class TimestampHandler extends BoapEndpointCommunicator {

	public TimestampHandler(ExtendedClient client, ExecutorService executor, PayloadType messageType) {
		super(client, executor, messageType);
	}

	/**
	 * Example output for token bytes 0x0A 0xFF and payload "hi": "GET\t<millis>\t0AFF\thi".
	 */
	private void timestamp(String method, byte[] token, String payload) {
		// The token is printed in hex, as HelloClientTest prints it, so the lines pair by token.
		StringBuilder hex = new StringBuilder();
		for (byte b : token)
			hex.append(String.format("%02X", b));
		System.out.println(method + "\t" + new Date().getTime() + "\t" + hex + "\t" + payload);
	}

	@Override
	public void GETMethod(Message msg) {
		timestamp("GET", msg.getToken(), new String(msg.getPayload()));
	}

	@Override
	public void PUTMethod(Message msg) {
		timestamp("PUT", msg.getToken(), new String(msg.getPayload()));
	}

	@Override
	public void POSTMethod(Message msg) {
		// POST and DELETE are shortened to keep every tag three letters long.
		timestamp("PST", msg.getToken(), new String(msg.getPayload()));
	}

	@Override
	public void DELETEMethod(Message msg) {
		timestamp("DEL", msg.getToken(), new String(msg.getPayload()));
	}

	@Override
	public void ACK(Message msg) {
		timestamp("ACK", msg.getToken(), new String(msg.getPayload()));
	}

	@Override
	public void CON(Message msg) {
		timestamp("CON", msg.getToken(), new String(msg.getPayload()));
	}

	@Override
	public void NON(Message msg) {
		timestamp("NON", msg.getToken(), new String(msg.getPayload()));
	}

	@Override
	public void RST(Message msg) {
		timestamp("RST", msg.getToken(), new String(msg.getPayload()));
	}

}
