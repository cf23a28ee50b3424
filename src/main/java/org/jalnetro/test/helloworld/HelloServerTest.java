/*
 * Server side of the hello test: it registers a local DTN endpoint with the hello handler type,
 * which receives incoming messages. Only the local node and application names are read from the
 * arguments.
 */
package org.jalnetro.test.helloworld;

import ibrdtn.api.APIException;
import ibrdtn.example.api.APIHandlerType;
import ibrdtn.example.api.PayloadType;

import java.util.logging.LogManager;

import fr.torrebex.ubs.casa.boap.entities.BoapClient;

public class HelloServerTest {

    public static void main(String[] args) {
	if (args.length < 4) {
	    System.err.println("Usage: java -jar boap-dtn_clientTest.jar LOCAL_NODE_NAME LOCAL_APP_PATH DISTANT_NODE_NAME DISTANT_APP_PATH [disable log] (final uri will be: dtn://NODE_NAME/APP_PATH)");
	    return;
	}

	// Unlike the client tests, the flag here is exactly "log", case-sensitive, with no trimming.
	if (args.length == 5 && args[4].equals("log")) {
	    System.out.println("Log enabled");
	} else {
	    LogManager.getLogManager().reset();
	    System.out.println("Log disabled");
	}

	String local_node_name = "dtn://" + args[0];
	String local_app_name = args[1];

	System.out.println("I (" + local_node_name + "/" + local_app_name + ") using HelloTestHandler");

	try {
	    BoapClient boapClient = new BoapClient(local_app_name, PayloadType.BYTE, APIHandlerType.BO_APP_HELLO, local_node_name);

	    boapClient.getEC().setEndpoint(local_app_name);

	} catch (APIException e) {
	    // Any API failure while creating the client or setting the endpoint gets this fixed
	    // message.
	    System.err.println("oops, dtnd went wrong!");
	}
    }
}
