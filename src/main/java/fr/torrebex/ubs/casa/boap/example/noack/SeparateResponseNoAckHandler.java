package fr.torrebex.ubs.casa.boap.example.noack;

import fr.torrebex.ubs.casa.boap.entities.BoapClient;
import fr.torrebex.ubs.casa.boap.entities.BoapEndpointCommunicator;
import fr.torrebex.ubs.casa.boap.exception.InvalidMessageException;
import fr.torrebex.ubs.casa.boap.objects.CoAP;
import fr.torrebex.ubs.casa.boap.objects.Message;

import ibrdtn.api.APIException;
import ibrdtn.api.ExtendedClient;
import ibrdtn.example.api.PayloadType;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.ExecutorService;

/**
 * This is an example implementation of a endpoint communicator.
 * It displays received messages and replies to each one with a response carrying a random code.
 */
public class SeparateResponseNoAckHandler extends BoapEndpointCommunicator {

	public SeparateResponseNoAckHandler(ExtendedClient client, ExecutorService executor, PayloadType messageType) {
		super(client, executor, messageType);
	}
	
	/**
	 * Builds a response to msg with a random code, sends it, and returns it even when sending
	 * failed so the caller can still print it.
	 */
	private Message sendResponse(Message msg) {
		boolean ok = false;
		CoAP.Code c = CoAP.Code.EMPTY;
		
		do {
			// Generate a random response (code)
			try {
				// Draws an integer from 65 to 164. When CoAP.Code.valueOf has no code for the
				// value, it throws and the loop draws again. The loop ends only once a draw maps
				// to a code.
				c = CoAP.Code.valueOf(CoAP.Code.CREATED.value+new Random().nextInt(100));
				ok = true;
			} catch (Exception e) {
				ok = false;
			}
		} while (!ok);		
		// Create and send the response message
		Message response = BoapClient.CreateResponse(msg, 2, c);
		// Send errors are printed rather than rethrown, so every handler method gets a message
		// back to display.
		try {
			client.send(response);
		} catch (InvalidMessageException e) {
			System.err.println("The message is invalid: " + response);
		} catch (APIException e) {
			System.err.println("Something went wrong with the daemon: " + e.getMessage());
		}
		return response;
	}

	@Override
	public void GETMethod(Message msg) {
		// The time fields are not zero-padded, so 9:05:03 prints as 9:5:3.
		System.out.println(  Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" +  Calendar.getInstance().get(Calendar.MINUTE)+ ":" +  Calendar.getInstance().get(Calendar.SECOND) + " "  + SeparateResponseNoAckHandler.class.getSimpleName()  + "::GET\t" + msg  );
		System.out.println("Respons-ed with:" + sendResponse(msg));
	}

	@Override
	public void PUTMethod(Message msg) {
		System.out.println(  Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" +  Calendar.getInstance().get(Calendar.MINUTE)+ ":" +  Calendar.getInstance().get(Calendar.SECOND) + " "  + SeparateResponseNoAckHandler.class.getSimpleName()  + "::PUT\t" + msg  );
		System.out.println("Respons-ed with:" + sendResponse(msg));
	}

	@Override
	public void POSTMethod(Message msg) {
		System.out.println(  Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" +  Calendar.getInstance().get(Calendar.MINUTE)+ ":" +  Calendar.getInstance().get(Calendar.SECOND) + " "  + SeparateResponseNoAckHandler.class.getSimpleName()  + "::POST\t" + msg  );
		System.out.println("Respons-ed with:" + sendResponse(msg));

	}

	@Override
	public void DELETEMethod(Message msg) {
		System.out.println(  Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" +  Calendar.getInstance().get(Calendar.MINUTE)+ ":" +  Calendar.getInstance().get(Calendar.SECOND) + " "  + SeparateResponseNoAckHandler.class.getSimpleName()  + "::DELETE\t" + msg  );
		System.out.println("Respons-ed with:" + sendResponse(msg));
	}

	/**
	 * A received response is displayed and handled as BoapEndpointCommunicator does: it is never
	 * answered with a new response, so two such handlers do not answer each other endlessly.
	 */
	@Override
	public void Response(Message msg) {
		System.out.println(  Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" +  Calendar.getInstance().get(Calendar.MINUTE)+ ":" +  Calendar.getInstance().get(Calendar.SECOND) + " "  + SeparateResponseNoAckHandler.class.getSimpleName()  + "::RESPONSE\t" + msg  );
		super.Response(msg);
	}

	/**
	 * Called by BoapEndpointCommunicator.Response; Response has already displayed the message.
	 */
	@Override
	public void ACK(Message msg) {
	}

	@Override
	public void CON(Message msg) {
	}

	@Override
	public void NON(Message msg) {
	}

	@Override
	public void RST(Message msg) {
	}

}
