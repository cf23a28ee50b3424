/*
 * Sends one non-confirmable GET from a local DTN endpoint to a remote one while the network link
 * is cut, to test delayed delivery. A Disconnector thread takes the interface down for the delay
 * plus SAFE_WAIT milliseconds, then brings it back up. The main thread pauses SAFE_WAIT, sends,
 * then stays alive for twice the delay so the bundle can leave after reconnection. For DELAY_ms
 * 5000, the link is down for about 5010 ms and main waits 10 ms plus 10000 ms.
 */
package org.jalnetro.test.helloworld;

import ibrdtn.api.object.SingletonEndpoint;
import ibrdtn.example.api.APIHandlerType;
import ibrdtn.example.api.PayloadType;

import java.util.logging.LogManager;

import fr.torrebex.ubs.casa.boap.entities.BoapClient;
import fr.torrebex.ubs.casa.boap.exception.InvalidMessageException;
import fr.torrebex.ubs.casa.boap.objects.CoAP;
import fr.torrebex.ubs.casa.boap.objects.Message;

public class DelayedGet {

	/**
	 * Milliseconds used both as the head start before sending and as extra link-down time.
	 */
	public static final long SAFE_WAIT = 10;

	public static void main(String[] args) {
		if(args.length < 5) {
			System.err.println("Usage: java -jar boap-dtn_clientTest.jar LOCAL_NODE_NAME LOCAL_APP_PATH DISTANT_NODE_NAME DISTANT_APP_PATH DELAY_ms [disable log] (final uri will be: dtn://NODE_NAME/APP_PATH)");
			return;
		}
		
		// Only a sixth argument equal to "logs" (case and spaces ignored) keeps logging; otherwise
		// all logging handlers are reset.
		if(args.length > 5 && "logs".equals(args[5].toLowerCase().trim()))
			System.out.println("Log enabled");
		else {
			LogManager.getLogManager().reset();
			System.out.println("Log disabled");
		}

		String local_node_name = "dtn://" + args[0];
		String local_app_name = args[1];

		String distant_node_name = "dtn://" + args[2];
		String distant_app_name = args[3];

		// A non-numeric delay throws here, before any client is built.
		long sleepyTime = Long.parseLong(args[4]);
		
		CoAP.Code code = CoAP.Code.GET;
		System.out.println("I(" + local_node_name + "/" + local_app_name + ") will send " + code
				+ " to " + distant_node_name + "/" + distant_app_name);

		try {
			BoapClient boapClient = new BoapClient(local_app_name, PayloadType.BYTE, APIHandlerType.BO_APP_TIMESTAMP, local_node_name);
			boapClient.getEC().setEndpoint(local_app_name);

			SingletonEndpoint destination = new SingletonEndpoint(distant_node_name + '/' + distant_app_name);
			SingletonEndpoint source = new SingletonEndpoint(local_node_name + "/" + local_app_name);

			// construct a message
			Message msg = new Message(CoAP.Type.NON, code, CoAP.getMid(), CoAP.getToken(), null, null, destination, source);

			// Starting the link cut before the send is what makes the message wait for
			// reconnection.
			new Thread(new Disconnector(sleepyTime)).start();
			
			Thread.sleep(SAFE_WAIT);
			
			// send this message
			boapClient.send(msg);
			
			// Keeps the process alive past the reconnection, which comes about delay+10 ms after
			// start.
			Thread.sleep(sleepyTime*2);

		} catch (InvalidMessageException e) {
			System.err.println("Message is invalid!");
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}
}
