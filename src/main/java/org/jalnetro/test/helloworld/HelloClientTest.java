/*
 * Client side of the hello test, which sends a non-confirmable GET to a remote DTN endpoint.
 * Before each send it prints the message token in hex with a millisecond timestamp. The receiver's
 * TimestampHandler prints the same hex token, so the two outputs can be matched to measure
 * delivery time.
 */
package org.jalnetro.test.helloworld;

import ibrdtn.api.APIException;
import ibrdtn.api.object.SingletonEndpoint;
import ibrdtn.example.api.APIHandlerType;
import ibrdtn.example.api.PayloadType;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.LogManager;

import fr.torrebex.ubs.casa.boap.entities.BoapClient;
import fr.torrebex.ubs.casa.boap.exception.InvalidMessageException;
import fr.torrebex.ubs.casa.boap.objects.CoAP;
import fr.torrebex.ubs.casa.boap.objects.Message;

public class HelloClientTest {

    public static void main(String[] args) {
	if (args.length < 4) {
	    System.err.println("Usage: java -jar boap-dtn_clientTest.jar LOCAL_NODE_NAME LOCAL_APP_PATH DISTANT_NODE_NAME DISTANT_APP_PATH [disable log] (final uri will be: dtn://NODE_NAME/APP_PATH)");
	    return;
	}

	// Logging stays on only with exactly five arguments and a fifth equal to "logs", ignoring case
	// and spaces.
	if (args.length == 5 && "logs".equals(args[4].toLowerCase().trim())) {
	    System.out.println("Log enabled");
	} else {
	    LogManager.getLogManager().reset();
	    System.out.println("Log disabled");
	}

	String local_node_name = "dtn://" + args[0];
	String local_app_name = args[1];

	String distant_node_name = "dtn://" + args[2];
	String distant_app_name = args[3];
	CoAP.Code code = CoAP.Code.GET;
	System.out.println("I(" + local_node_name + "/" + local_app_name + ") will send " + code + " to " + distant_node_name + "/" + distant_app_name);

	try {
	    BoapClient boapClient = new BoapClient(local_app_name, PayloadType.BYTE, APIHandlerType.BO_APP_HELLO, local_node_name);
	    boapClient.getEC().setEndpoint(local_app_name);

	    SingletonEndpoint destination = new SingletonEndpoint(distant_node_name + '/' + distant_app_name);
	    SingletonEndpoint source = new SingletonEndpoint(local_node_name + "/" + local_app_name);

	    // construct a message
	    ArrayList<Message> messages = new ArrayList<Message>();
	    // Bound of 1 builds a single message; raising it sends several, each with its own message
	    // id and token.
	    for (int i = 0; i < 1; i++) {
		messages.add(new Message(CoAP.Type.NON, code, CoAP.getMid(), CoAP.getToken(), null, null, destination, source));
	    }
	    // send this message
	    for (Message message : messages) {
		// Each token byte becomes two uppercase hex digits, so bytes 0x0A and 0xFF print as
		// "0AFF".
		StringBuilder token = new StringBuilder();
		for (byte b : message.getToken())
		    token.append(String.format("%02X", b));
		// The timestamp is taken before the 300 ms pause, so it runs about 300 ms ahead of the
		// actual send.
		System.out.println(token.toString() + " " + new Date().getTime());
		Thread.sleep(300);
		boapClient.send(message);
	    }

	} catch (InvalidMessageException e) {
	    System.err.println("Message is invalid!");
	} catch (APIException | InterruptedException e) {
	    System.err.println(e.getMessage());
	}
    }
}
