package fr.torrebex.ubs.casa.boap.entities;

import fr.torrebex.ubs.casa.boap.exception.InvalidMessageException;
import fr.torrebex.ubs.casa.boap.logger.BoapLogger;
import fr.torrebex.ubs.casa.boap.objects.CoAP;
import fr.torrebex.ubs.casa.boap.objects.Message;

import ibrdtn.api.APIException;
import ibrdtn.api.object.Bundle;
import ibrdtn.api.object.PayloadBlock;
import ibrdtn.example.api.APIHandlerType;
import ibrdtn.example.api.AbstractDTNClient;
import ibrdtn.example.api.PayloadType;

/**
 * DTN client that sends Boap messages and keeps a register of messages awaiting retransmission.
 */
public class BoapClient extends AbstractDTNClient
{
	protected String appName = "";

	protected MessageRestransmisterRegister mrr = new MessageRestransmisterRegister();
	
	
	/**
	 * This is not the EID but the service or the application identifier [type_tag]
	 * 
	 * @param endpoint
	 * @param payloadType
	 * @param apiType
	 * @param appName
	 */
	public BoapClient(String endpoint, PayloadType payloadType, APIHandlerType apiType, String appName)
	{
		super(endpoint, payloadType, apiType);
		this.appName = appName;
	}

	/**
	 * Send a Boap message
	 * 
	 * @param message the message to be sent
	 * @throws APIException
	 */
	public void send(Message message) throws APIException, InvalidMessageException
	{
		Bundle bdl = new Bundle(message.getDestination(), 1800);
		
		// Only CON messages start retransmission, and before the bundle is sent; if getRaw or send
		// throws, retransmission has already started and setSent is never reached.
		if (message.getType() == CoAP.Type.CON)
			message.startRetransmission(this);
		
		// The raw bytes are read only after retransmission starts.
		bdl.appendBlock(new PayloadBlock(message.getRaw()));
		getEC().send(bdl);
		
		// Reached only when send returned without an exception.
		message.setSent();
	}

	/**
	 * Resend a message that is still registered for retransmission, in a new Bundle.
	 * 
	 * @param message
	 * @throws APIException
	 */
	public void resend(Message message) throws APIException {
		// if it's not in the retransmission list, then don't
		if (!mrr.contains(message))
			return;
		
		try {
			// Each retry builds a new Bundle from the current raw bytes with the same 1800 as
			// send; keep them matching. An invalid message is only logged, while an APIException
			// still reaches the caller.
			Bundle bdl = new Bundle(message.getDestination(), 1800);

			bdl.appendBlock(new PayloadBlock(message.getRaw()));
			getEC().send(bdl);
			
		} 
		catch (InvalidMessageException e) {
			BoapLogger.BOAP_LOGGER.warning("Message couldn't be *retransmitted* because its format is invalid ! "
											+ "This means that the message had been changed after the first transmission!"
											+ "\n Message:" + message);
		}
	}
	
	
	/**
	 * Create a response for a received Message.
	 * 	way 0: ACK carrying the given code
	 * 	way 1: empty ACK
	 * 	way 2: new CON with the given code (always used when m is not a CON)
	 * Any other way gives null.
	 * 
	 * @param m
	 * @param way
	 * @param code
	 * @return response
	 */
	public static Message Createresponse(Message m, int way, CoAP.Code code) {
		// a message that is not CON can only be answered by a new CON
		way = (m.getType() != CoAP.Type.CON? 2 : way);
		
		Message response = null;
		
		switch (way) {
			case 0:
				// The piggybacked ACK reuses the received mid and token.
				response = new Message(CoAP.Type.ACK, code, m.getMid(), m.getToken(), null,
						null, m.getSource(), m.getDestination());
			break;
			case 1:
				// The empty ACK echoes the mid but carries no token.
				response = new Message(CoAP.Type.ACK, CoAP.Code.EMPTY, m.getMid(), null, null,
						null, m.getSource(), m.getDestination());
			break;
			case 2:
				// A separate response takes a fresh mid but keeps the request token, so the
				// requester can match it by token.
				response = new Message(CoAP.Type.CON, code, CoAP.getMid(), m.getToken() , null,
						null, m.getSource(), m.getDestination());
		}
		
		return response;
	}
	
	/**
	 * Simply return a pointer to yourself. 
	 */
	@Override
	protected AbstractDTNClient getInstance() {
		return this;
	}
	
	public MessageRestransmisterRegister getMRR() {
		return mrr;
	}
	
	public String getAppName() {
		return appName;
	}
}
