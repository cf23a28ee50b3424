package fr.torrebex.ubs.casa.boap.entities;

import fr.torrebex.ubs.casa.boap.logger.BoapLogger;
import fr.torrebex.ubs.casa.boap.manager.Parser;
import fr.torrebex.ubs.casa.boap.objects.CoAP;
import fr.torrebex.ubs.casa.boap.objects.Message;

import ibrdtn.api.ExtendedClient;
import ibrdtn.api.object.Bundle;
import ibrdtn.api.object.EID;
import ibrdtn.example.api.AbstractDTNClient;
import ibrdtn.example.api.DtnAppHandler;
import ibrdtn.example.api.PayloadType;

import java.util.concurrent.ExecutorService;

/**
 * This is just a base class to manage Bundles
 * 
 *
 */

public abstract class BoapEndpointCommunicator extends DtnAppHandler {
	protected MessageRestransmisterRegister messageRestransmisterRegister = null;
	protected BoapClient client;
	
	public BoapEndpointCommunicator(ExtendedClient client, ExecutorService executor, PayloadType messageType) {
		super(client, executor, messageType);
	}

	@Override
    /**
     * Every time a new client is created it is necessary to call this method to set the BoapClient as a client.
     */
	public void setClient(AbstractDTNClient client) {
		// Throws ClassCastException unless the client is a BoapClient.
		this.client = (BoapClient) client;
	}
	
	@Override
	/**
	 * This function will be called when a complete *full* bundle is received.
	 * Every decoded block is parsed into a message and dispatched by its code:
	 * 	--  requests go to the abstract method of their method code
	 * 	--  anything else is handled as a response
	 */
	public void pushFullBundle(Bundle bundle)
	{
		// Parse the received CoAP messages contained in the *bundle* and call the parse function
		Message m = null;
		// Source and destination come from the inherited bundle field, not the parameter, and are
		// shared by every message built below.
		EID destination = this.bundle.getDestination();
		EID source = this.bundle.getSource();
		
		// Every decoded block becomes its own message, so one bundle can trigger several handler
		// calls, in block order.
		for(byte[] b: bundle.getDecodedBlocks())
		{
			BoapLogger.BOAP_LOGGER.fine("BoapEndpointCommunicator::pushFullBundle - decoded blocks checkpoint for()");
			
			// Parse and get the BoapMessage
			
			m = new Message( destination, source , Parser.parse(b) );			
			
			// Memorize the Code
			CoAP.Code codeReceived = m.getCode(); 
			
			/*
			 * Actual message processing starts here...
			 */
			
			switch(codeReceived)
			{
				// Only GET, POST, PUT and DELETE count as requests; every other code, EMPTY
				// included, goes to Response. A null code makes this switch throw
				// NullPointerException.
				case GET: 
					GETMethod(m);
					break;
				case POST:
					POSTMethod(m);
					break;
				case PUT:
					PUTMethod(m);
					break;
				case DELETE:
					DELETEMethod(m);
					break;
				default: 
					// not a request, so it is a response
					Response(m);
					break;
			}	
		}
	}
	
	/**
	 * 
	 * @param m
	 */
	abstract public void GETMethod(Message m);

	abstract public void PUTMethod(Message m);
	
	abstract public void POSTMethod(Message m);
	
	abstract public void DELETEMethod(Message m);

	
	/**
	 * Handles a received response according to its type.
	 * @param msg
	 */
	public void Response(Message msg)
	{
		// no message type is handled yet
		switch(msg.getType()) {
		}
	}
	

}
