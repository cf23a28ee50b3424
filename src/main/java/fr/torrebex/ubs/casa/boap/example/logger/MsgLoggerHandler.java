/*
 * Handler that prints each received GET, PUT, POST, DELETE or response message to stdout, prefixed
 * by the local time and the handler method's name, and sends nothing back. Those five overrides
 * each print one line, while the ACK, CON, NON and RST overrides are empty.
 */
package fr.torrebex.ubs.casa.boap.example.logger;

import fr.torrebex.ubs.casa.boap.entities.BoapEndpointCommunicator;
import fr.torrebex.ubs.casa.boap.objects.Message;

import ibrdtn.api.ExtendedClient;
import ibrdtn.example.api.PayloadType;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;

/**
 * This is an example implementation of a endpoint communicator.
 * It analyses only received messages and doesn't reply by ack or rst message.
 */
public class MsgLoggerHandler extends BoapEndpointCommunicator {

	/**
	 * Passes the client, executor and payload type to the superclass unchanged, and the class adds
	 * no state of its own.
	 */
	public MsgLoggerHandler(ExtendedClient client, ExecutorService executor, PayloadType messageType) {
		super(client, executor, messageType);
	}

	@Override
	public void GETMethod(Message msg) {
		// Time parts are not zero-padded, so 9:05:07 prints as 9:5:7. Each Calendar.getInstance()
		// call reads the clock again, so a second can tick over between the parts. A tab separates
		// the method tag from the message's toString().
		System.out.println(  Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" +  Calendar.getInstance().get(Calendar.MINUTE)+ ":" +  Calendar.getInstance().get(Calendar.SECOND) + " "  + MsgLoggerHandler.class.getSimpleName()  + "::GET\t" + msg  );
	}

	@Override
	public void PUTMethod(Message msg) {
		System.out.println(  Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" +  Calendar.getInstance().get(Calendar.MINUTE)+ ":" +  Calendar.getInstance().get(Calendar.SECOND) + " "  + MsgLoggerHandler.class.getSimpleName()  + "::PUT\t" + msg  );
	}

	@Override
	public void POSTMethod(Message msg) {
		System.out.println(  Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" +  Calendar.getInstance().get(Calendar.MINUTE)+ ":" +  Calendar.getInstance().get(Calendar.SECOND) + " "  + MsgLoggerHandler.class.getSimpleName()  + "::POST\t" + msg  );
	}

	@Override
	public void DELETEMethod(Message msg) {
		System.out.println(  Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" +  Calendar.getInstance().get(Calendar.MINUTE)+ ":" +  Calendar.getInstance().get(Calendar.SECOND) + " "  + MsgLoggerHandler.class.getSimpleName()  + "::DELETE\t" + msg  );
	}

	@Override
	public void Response(Message msg) {
		System.out.println(  Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" +  Calendar.getInstance().get(Calendar.MINUTE)+ ":" +  Calendar.getInstance().get(Calendar.SECOND) + " "  + MsgLoggerHandler.class.getSimpleName()  + "::Response\t" + msg  );
	}

	/**
	 * Never reached: Response logs every message itself.
	 */
	@Override
	public void ACK(Message msg) {
	}

	/**
	 * Left empty, like NON and RST, so these type callbacks add no output.
	 */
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
