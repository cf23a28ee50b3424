package fr.torrebex.ubs.casa.boap.example;

import fr.torrebex.ubs.casa.boap.entities.BoapClient;
import fr.torrebex.ubs.casa.boap.exception.InvalidMessageException;
import fr.torrebex.ubs.casa.boap.objects.CoAP;
import fr.torrebex.ubs.casa.boap.objects.MID;
import fr.torrebex.ubs.casa.boap.objects.Message;

import ibrdtn.api.APIException;
import ibrdtn.api.object.SingletonEndpoint;
import ibrdtn.example.api.APIHandlerType;
import ibrdtn.example.api.PayloadType;

import java.util.logging.LogManager;

/**
 * This is a very simple test example of the BoapClient.
 * This test sends a CoAP message to a remote endpoint.
 */
public class BoapExample {

	public static void main(String[] args) {
			// Fewer than four arguments throws ArrayIndexOutOfBoundsException here, outside the
			// try block.
			String endp_id = "dtn://" + args[0];
			String client_id = args[1];
			String dest_node_id = "dtn://" + args[2];
			String dest_client_id = args[3];

			try {
				// Removing all logging handlers silences java.util.logging output from the
				// libraries.
				LogManager.getLogManager().reset();

				BoapClient bc = new BoapClient(endp_id , PayloadType.BYTE, APIHandlerType.BO_APP_EXAMPLE,  client_id);
				bc.getEC().setEndpoint(client_id);
				
		    	SingletonEndpoint destEndpoint = new SingletonEndpoint(dest_node_id + '/' + dest_client_id  );
		    	SingletonEndpoint sourceEndpoint = new SingletonEndpoint(endp_id + "/" + client_id  );
		    	byte [] token = { 1,2,3,4};
				MID mid = new MID("12");
				Message message = new Message( CoAP.Type.CON, CoAP.Code.GET, mid , token , null,  null,   destEndpoint, sourceEndpoint );
				
				byte [] payload = {  'p','a','y','l','o','a','d' };
		    	message.setPayload(payload );
		    	
		    	byte[] ifMatch1= { 1, 2,3,5,6,8};
		    	byte[] ifMatch2= { 1, 2, 0, 0, 0 };
		    	
		    	message.addIfMatch(ifMatch1);
		    	
		    	byte[] etag1= { 12 , 25 , 127 }; 
		    	byte[] etag2= { 12  ,0 , 27 }; 
		    	
		    	Message message2 = new Message( CoAP.Type.CON, CoAP.Code.GET, mid , token , null,  null,   destEndpoint, sourceEndpoint );
		    	
		    	message2.addEtag(etag1, etag2);
		    	message2.addIfMatch(ifMatch1);
		    	
				System.out.println( message );
				
				bc.send(message);

			} catch (APIException e) {
				e.printStackTrace();
			} catch (InvalidMessageException e) {
				// The exception's own detail is dropped, and only this fixed line is printed.
				System.err.println("Message is invalid!");
			}

		}
}
