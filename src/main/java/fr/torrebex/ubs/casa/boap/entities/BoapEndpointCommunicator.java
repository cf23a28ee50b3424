/*
 * Turns incoming DTN bundles into CoAP messages and dispatches them. pushFullBundle parses every
 * block and drops a source-and-MID pair already seen within CoAP.EXCHANGE_LIFETIME. It passes GET,
 * POST, PUT and DELETE to the abstract request hooks. Other codes go to Response, which cancels
 * pending retransmissions through the BoapClient, answers confirmable messages and then calls the
 * CON, NON, ACK or RST hook. setClient must run before any response arrives, because Response uses
 * the client it stores.
 */
package fr.torrebex.ubs.casa.boap.entities;

import fr.torrebex.ubs.casa.boap.exception.InvalidMessageException;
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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public abstract class BoapEndpointCommunicator extends DtnAppHandler {
    protected MessageRestransmisterRegister messageRestransmisterRegister = null;
    protected BoapClient client;
    protected String local_node_name;
    protected String appName;



    public BoapEndpointCommunicator(ExtendedClient c, ExecutorService executor, PayloadType messageType) {
        super(c, executor, messageType);
    }

    @Override
    public void setClient(AbstractDTNClient client) {
        // The cast throws ClassCastException for any client that is not a BoapClient, and the node
        // name and app name are copied from it only once, here.
        this.client = (BoapClient) client;
        this.local_node_name = this.client.getLocalNode();
        this.appName = this.client.getAppName();

    }

    /**
     * Source and MID of every message already dispatched, with the time it came. An entry is
     * forgotten after CoAP.EXCHANGE_LIFETIME, so only a repeat from the same source within it is
     * dropped.
     */
    protected Map<String, Long> receivedMessages = new HashMap<String, Long>();

    @Override
    public void pushFullBundle(Bundle bundle){
        // Source and destination are read once from the handler's bundle field and given to the
        // message built from every block.
        EID destination = this.bundle.getDestination();
        EID source = this.bundle.getSource();

        // Take all the blocks of the bundle
        for (byte[] d:bundle.getDecodedBlocks()) {
            Message m =new Message(destination, source,Parser.parse(d));

            // Duplicates are checked by source and MID, before dispatch, so a retransmitted message
            // is handled once.
            long now = System.currentTimeMillis();
            // Stale entries are pruned first, and only those strictly older than the lifetime, so
            // an entry exactly EXCHANGE_LIFETIME old still marks a duplicate.
            receivedMessages.values().removeIf(time -> now - time > CoAP.EXCHANGE_LIFETIME);
            String key = m.getSource() + "\n" + m.getMid();
            if (receivedMessages.containsKey(key)){
                BoapLogger.BOAP_LOGGER.info(new StringBuilder().append("BoapEndpointCommunicator::pushFullBundle - duplicate:")
                        .append(m).toString());
                continue;
            }
            // The key is stored before dispatch, so a repeat is dropped even if the handler below
            // throws.
            receivedMessages.put(key, now);
            CoAP.Code codeReceived = m.getCode();
            // Anything other than the four request codes, such as EMPTY, is handled as a response.
            switch (codeReceived) {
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
                    Response(m);
                    break;

            }
            BoapLogger.BOAP_LOGGER.info(new StringBuilder().append("BoapEndpointCommunicator::pushFullBundle - new message:")
                    .append(m).toString());

        }
    }

    public abstract void GETMethod(Message CoAPRequest);
    public abstract void PUTMethod(Message CoAPRequest);
    public abstract void POSTMethod(Message CoAPRequest);
    public abstract void DELETEMethod(Message CoAPRequest);
    public abstract void ACK(Message CoAPResponse);
    public abstract void CON(Message CoAPResponse);
    public abstract void NON(Message CoAPResponse);
    public abstract void RST(Message CoAPResponse);


    public void Response(Message msg) {

        switch (msg.getType()) {
            // A return of 0 from cancelRetransmission sends an RST and skips the CON hook; any
            // other value sends an empty ACK and then calls CON.
            case CON:
                int ret = client.cancelRetransmission(msg.getToken());
                try {
                    if (ret == 0){
                        Message response = BoapClient.createRST(msg);
                        this.client.send(response);
                        break;
                    }
                    Message response = BoapClient.createACK(msg);
                    this.client.send(response);
                    CON(msg);
                } catch (InvalidMessageException e) {
                    BoapLogger.BOAP_LOGGER.warning(new StringBuilder("The response of msg* is invalid: *").append(msg).toString());
                }
                break;

            case NON:
                NON(msg);
                break;

            // Both ACK and RST stop retransmission by MID; an empty ACK only confirms receipt, so
            // the ACK hook sees only ACKs that carry a code.
            case ACK:
                client.cancelRetransmission(msg.getMid());
                if(msg.getCode()!= CoAP.Code.EMPTY) {
                    ACK(msg);
                }
                break;
            case RST:
                client.cancelRetransmission(msg.getMid());
                RST(msg);
                break;
        }

    }
    
}
