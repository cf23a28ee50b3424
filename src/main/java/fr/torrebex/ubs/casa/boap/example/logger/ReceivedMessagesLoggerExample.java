package fr.torrebex.ubs.casa.boap.example.logger;

import fr.torrebex.ubs.casa.boap.entities.BoapClient;

import ibrdtn.api.APIException;
import ibrdtn.example.api.APIHandlerType;
import ibrdtn.example.api.PayloadType;

import java.util.logging.LogManager;

public class ReceivedMessagesLoggerExample {

	public static void main(String[] args) {
			// Exactly two arguments are needed, and any other count only prints the usage line.
			if (args.length != 2) {
				System.out.println("Usage: java -jar boap-dtn_messages-logger.jar NODE_NAME APP_PATH (final uri will be: dtn://NODE_NAME/APP_PATH)");
			} else {
				LogManager.getLogManager().reset();
				try {
					String local_node_name = "dtn://" + args[0]; 
					String local_app_name = args[1];
					
					BoapClient b = new BoapClient(local_node_name , PayloadType.BYTE, APIHandlerType.BO_APP_EXAMPLE,  local_app_name);
					System.out.println("This program log -and only log, doesn't reply any ACK/RST- on stdout messages sent to "+ local_node_name + "/" + local_app_name);
					// Only the app path is passed here, because the node URI went to the
					// constructor.
					b.getEC().setEndpoint(local_app_name);
				
				} catch (APIException e) {
				    // Catches failures from both the constructor and setEndpoint.
				    System.err.println("Couldn't not set the local endpoint URI!");
				}
			}

	

	}

}
