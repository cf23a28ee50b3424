package org.jalnetro.test.helloworld;

import ibrdtn.api.ExtendedClient;
import ibrdtn.example.api.PayloadType;

import java.util.Date;
import java.util.concurrent.ExecutorService;

import org.jalnetro.entities.BoapEndpointCommunicator;
import org.jalnetro.objects.Message;

/**
 * Logs every request method and message type it receives, with the receive time and token, as one
 * line on standard output.
 */
public class TimestampHandler extends BoapEndpointCommunicator {

	public TimestampHandler(ExtendedClient client, ExecutorService queue, PayloadType type){
		super(client, queue, type);
	}

	/**
	 * Output is tab-separated: tag, milliseconds since the epoch, payload.
	 */
	private void timestamp(String messidtype, String payload){
		System.out.println(messidtype + "\t" + new Date().getTime() + "\t" + payload.toString());
	}

	@Override
	public void GETMethod(Message msg) {
		// Token bytes are decoded with the platform default charset; a null token throws before
		// anything is printed.
		timestamp("GET", new String(msg.getToken()));
	}


	@Override
	public void PUTMethod(Message msg) {
		timestamp("PUT", new String(msg.getToken()));
	}

	@Override
	public void POSTMethod(Message msg) {
		timestamp("PST", new String(msg.getToken()));
	}

	@Override
	public void DELETEMethod(Message msg) {
		timestamp("DEL", new String(msg.getToken()));
	}


	@Override
	public void ACK(Message msg) {
		timestamp("ACK", new String(msg.getToken()));
	}

	@Override
	public void CON(Message msg) {
		timestamp("CON", new String(msg.getToken()));
	}


	@Override
	public void NON(Message msg) {
		timestamp("NON", new String(msg.getToken()));
	}


	@Override
	public void RST(Message msg) {
		timestamp("RST", new String(msg.getToken()));
	}
}
