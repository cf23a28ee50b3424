package fr.torrebex.ubs.casa.boap.example.noack;

import fr.torrebex.ubs.casa.boap.entities.BoapClient;

import ibrdtn.api.APIException;
import ibrdtn.example.api.APIHandlerType;
import ibrdtn.example.api.PayloadType;

import java.util.logging.LogManager;

public class SeparateResponseNoAckExample {
	
	public static void main(String[] args) {
		// Any argument count other than two prints the usage line and starts nothing.
		if (args.length != 2) {
			System.out.println("Usage: java -jar boap-dtn_separate-no-ack.jar NODE_NAME APP_PATH (final uri will be: dtn://NODE_NAME/APP_PATH)");
		} else {
			LogManager.getLogManager().reset();
			try {
				String local_node_name = "dtn://" + args[0]; 
				String local_app_name = args[1];
				
				// The handler type argument is the only difference from the logger example's
				// client setup.
				BoapClient b = new BoapClient(local_node_name , PayloadType.BYTE, APIHandlerType.BO_APP_NO_ACK,  local_app_name);
				System.out.println("This program will send separate response (any code) to any request (display on stdout) sent to "+ local_node_name + "/" + local_app_name);
				b.getEC().setEndpoint(local_app_name);
			
	        } catch (APIException e) {
	            // Reached when the constructor or setEndpoint throws an APIException.
	            System.err.println("Couldn't not set the local endpoint URI!");
	        }
		}
	
		

	}


}
