package fr.torrebex.ubs.casa.boap.entities;

import fr.torrebex.ubs.casa.boap.exception.InvalidMessageException;
import fr.torrebex.ubs.casa.boap.logger.BoapLogger;
import fr.torrebex.ubs.casa.boap.objects.CoAP;
import fr.torrebex.ubs.casa.boap.objects.MID;
import fr.torrebex.ubs.casa.boap.objects.Message;

import ibrdtn.api.APIException;
import ibrdtn.api.object.Bundle;
import ibrdtn.api.object.PayloadBlock;
import ibrdtn.example.api.APIHandlerType;
import ibrdtn.example.api.AbstractDTNClient;
import ibrdtn.example.api.PayloadType;

/**
 * DTN client that turns BOAP messages into bundles. Confirmable messages are handed to their own
 * thread; all other types are sent once, right away.
 */
public class BoapClient extends AbstractDTNClient {

    protected String appName = "";
    protected String nodeName = "";
    private MessageRestransmisterRegister mrr = new MessageRestransmisterRegister();


    /**
     * This method creates an instance of this client.
     * @param appName
     * @param payloadType        The type to transmission is not mandatory but can be useful in order to use a specific class to build
     *                           and parse the block build by the local application
     * @param apiType
     * @param nodeName      The local node identifier
     */
    public BoapClient(String appName, PayloadType payloadType, APIHandlerType apiType, String nodeName) {
        super(appName, payloadType, apiType);
        this.nodeName = nodeName;
        this.appName = appName;
    }

    /**
     * A CON message gets this client attached and runs on a new thread. Any other type goes out as
     * one bundle holding one payload block. A failed send is only logged, not thrown.
     */
    public void send(Message message) throws InvalidMessageException {
        if( message.getType() == CoAP.Type.CON ) {
            message.setBoapClient(this);
            new Thread(message).start();
        }
        else {
            Bundle bdl = new Bundle(message.getDestination(), 1800L);
            bdl.appendBlock(new PayloadBlock(message.getRaw()));
            try {
                getEC().send(bdl);
                BoapLogger.BOAP_LOGGER.info(new StringBuilder("Message sent:").append(message).toString());
            } catch (APIException e) {
                BoapLogger.BOAP_LOGGER.warning(new StringBuilder("Message couldn't be sent:").append(message).toString());
            }
        }
        // This line runs even when the send failed, because APIException is caught above.
        message.setSent();
    }

    /**
     * Only CON messages still in the register are resent. Once cancelled by an ACK, an RST or a
     * matching token, calls return without sending. An APIException from the send reaches the
     * caller.
     */
    public void resend(Message message) throws APIException {
        if (message.getType() != CoAP.Type.CON){
            return;
        }
        if (!mrr.contains(message)) {
            return;
        }
        try {
            Bundle bdl = new Bundle(message.getDestination(), 1800L);
            bdl.appendBlock(new PayloadBlock(message.getRaw()));
            getEC().send(bdl);
            BoapLogger.BOAP_LOGGER.finer(new StringBuilder("resend:: ").append(message).toString());
        } catch (InvalidMessageException e) {
            BoapLogger.BOAP_LOGGER.warning(new StringBuilder("Message couldn't be *retransmitted* " +
                    "because its format is invalid ! This means that the message " +
                    "had been changed after the first transmission!\n Message:").append(message).toString());
        }
    }







    /**
     * A NON request always gets a NON reply, whatever way is given (way is forced to 3). For CON,
     * 0 puts the code and token on an ACK with the request's MID. 1 sends an empty ACK, with the
     * real reply sent later. 2 builds a new CON with a fresh MID. Any other way returns null.
     */
    public static Message CreateResponse(Message m, int way, CoAP.Code code) {

        /* WAY = 0 -> Piggyback Response
           WAY = 1 -> Separate Response
           WAY = 2 -> Confirmable Response (two way)*/
        way = (m.getType() == CoAP.Type.NON)?3:way;
        switch (way){
            case 0:
                return new Message(CoAP.Type.ACK, code, m.getMid(), m.getToken(), null, null, m.getSource(), m.getDestination());

            case 1:
                return new Message(CoAP.Type.ACK, CoAP.Code.EMPTY, m.getMid(), null, null, null, m.getSource(), m.getDestination());

            case 2:
                return new Message(CoAP.Type.CON, code, CoAP.getMid(), m.getToken(), null, null, m.getSource(), m.getDestination());
            case 3:
                return new Message(CoAP.Type.NON, code, m.getMid(), m.getToken(), null, null, m.getSource(), m.getDestination());

            default:
                return null;
        }

    }

    /**
     * Create a response for a received Message.
     *     way 0: ACK carrying the given code
     *     way 1: empty ACK
     *     way 2: new CON with the given code (always used when m is not a CON)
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
     * An empty ACK reuses the MID so the peer can match it to its CON.
     */
    public static Message createACK(Message msg){
        return new Message(CoAP.Type.ACK, CoAP.Code.EMPTY, msg.getMid(), null, null, null, msg.getSource(), msg.getDestination());
    }

    public static Message createRST(Message msg) {
        return new Message(CoAP.Type.RST, CoAP.Code.EMPTY, msg.getMid(), null, null, null, msg.getSource(), msg.getDestination());
    }

    @Override
    protected AbstractDTNClient getInstance() {
        return this;
    }

    public int cancelRetransmission(Message m) {
        return mrr.cancel(m);
    }

    public MessageRestransmisterRegister getMRR(){
        return mrr;
    }



    public String getAppName() {
        return appName;
    }


    public int cancelRetransmission(MID mid) {
        return mrr.cancel(mid);
    }

    public int cancelRetransmission(byte[] token) {
        return mrr.cancel(token);
    }

    public String getLocalNode() {
        return nodeName;
    }
}
