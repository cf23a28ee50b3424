package fr.torrebex.ubs.casa.boap.objects;

import fr.torrebex.ubs.casa.boap.entities.BoapClient;
import fr.torrebex.ubs.casa.boap.exception.InvalidMessageException;
import fr.torrebex.ubs.casa.boap.exception.MessageFormatException;
import fr.torrebex.ubs.casa.boap.logger.BoapLogger;
import fr.torrebex.ubs.casa.boap.manager.Parser;
import fr.torrebex.ubs.casa.boap.manager.Serializer;
import fr.torrebex.ubs.casa.boap.manager.UMID;

import ibrdtn.api.APIException;
import ibrdtn.api.ExtendedClient;
import ibrdtn.api.object.EID;
import ibrdtn.api.object.SingletonEndpoint;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

/**
 * This class implements a CoAP {@code Message} enhanced with the elements
 * required for a BoAP endpoint. Note that, in order to have a valid message any
 * of the 4 {@code CoAP.Type.CON, CoAP.Type.NON, CoAP.Type.ACK and CoAP.Type.RST}
 * should be set, then {@code byte[] token} should be set (or set to 0 if no
 * value is there). Also, if it is a response (i.e. {@code (CoAP.Type.ACK and
 * CoAP.Type.RST)} then it should be {@code CoAP.Code.EMPTY}.
 *
 */
public class Message extends Thread implements Comparable<Message>{
	/**
	 * Default version of the message. I.e. 01b
	 */
	protected final byte VERSION = 1;
	/**
	 * type of the message.
	 * 
	 * @see {@code CoAP.Type}.
	 */
	protected CoAP.Type type = null;
	/**
	 * code of the message
	 * 
	 * @see {@code CoAP.Code}.
	 */
	protected CoAP.Code code = null;
	/**
	 * Message ID. I.e {@code MID}.
	 * 
	 * @see MID.
	 */
	protected MID mid = null;
	/**
	 * Token can be 0-8 bytes long.
	 */
	protected byte[] token = null;// 0-8 bytes
	/**
	 * The set of options of the message.
	 * 
	 * @see OptionSet.
	 */
	protected OptionSet options = null;
	/**
	 * byte array as payload of the message.
	 */
	protected byte[] payload = null;
	/**
	 * destination of the message on the form "dtn://..."
	 */
	protected EID destination = null;
	/**
	 * source of the message on the form "dtn://..."
	 */
	protected EID source = null;
	/**
	 * DTN client for the api
	 */
	protected ExtendedClient ec = null;
	/**
	 * to figure out if the message is acknowledged
	 */
	protected boolean acknowledged = false;
	/**
	 * to figure out if the message is rejected
	 */
	protected boolean rejected = false;
	/**
	 * to figure out if the message is canceled
	 */
	protected boolean canceled = false;
	/**
	 * to figure out if there was a time out on the message
	 */
	protected boolean timedOut = false;
	/**
	 * is message a duplicate one
	 */
	protected boolean duplicate = false;
	/**
	 * UMID is the unique message identifier for {@code Message}. It comprises destination,
	 * source, type, code and MID.
	 */
	protected UMID umid = null;
	/**
	 * a {@code getRaw} return this array after the message is serialized.
	 */
	private byte[] raw;
	/**
	 * A client which send this message. It is needed in the retransmit to send the
	 * message again, in case no ACK or RST is received in the expected time
	 */
	private BoapClient client = null;
	/**
	 * Retransmit counts.
	 */
	private int retransmitCount = 0;
    /**
     * sent variable is set while sending a message. Only a message which is
     * not sent can be modified and sent.
     */
    private boolean sent = false;
    /**
     * It keeps track of the first sent trial for that messages.
     */
	private Date firstSentTimestamp;
    /**
     * Date limit after which the message is no longer retransmitted.
     */
	private Date lastSendingDate;
    /**
     * Timeout of the Message in order to wait for the ACK or RST.
     */
	private long timeout = 0;
    /**
     * Delay before the next retransmission; doubled at each attempt.
     */
    private long wait = 0;
	/**
	 * Thread to start for retransmission
	 */
	Thread me = new Thread(this);

	/**
	 * It only instantiate an empty message.
	 */
	public Message() {
		// type, code, mid and umid stay null here. toString, compareTo and hashCode need them set
		// first, and umid is built only by setSource or setDestination once both endpoints are
		// present.
		this.options = new OptionSet();
	}

	/**
	 * Copy the parameter into the new created message
	 * 
	 * @param m
	 *            to be copied
	 */
	public Message(Message m) {
		// Token, payload and options are shared with m, not duplicated, so adding an option to one
		// message shows in the other.
		this.type = m.getType();
		this.code = m.getCode();
		this.mid = m.getMid();
		this.token = m.getToken();
		this.destination = m.destination;
		this.source = m.source;
		this.payload = m.payload;
		this.options = (m.options != null) ? m.options : new OptionSet();
		umidUpdate();
		BoapLogger.BOAP_LOGGER.log(Level.FINE,
				"Message created from deep copy:\t" + this.toString());
	}

	/**
	 * Copy the parameter into the new created message with the specified
	 * 
	 * @param destination
	 *            new destination
	 * @param source
	 *            new source
	 * @param m
	 *            to be copied.
	 */
	public Message(EID destination, EID source, Message m) {
		this(m);
		// umid was built by this(m) from m's endpoints, so it is rebuilt with the new ones.
		this.destination = destination;
		this.source = source;
		umidUpdate();
	}
	
	/**
	 * creates a {@code Message} form a byte array
	 * @param destination of the message's
	 * @param source of the message
	 * @param raw byte array which has to be parsed to {@code Message}.
	 */
	public Message(EID destination, EID source, byte[] raw){
		this(destination, source, Parser.parse(raw));
	}

	/**
	 * Creates a new {@code Message} using the new received data.
	 * 
	 * @param destination
	 *            destination of the message on the form "dtn://..."
	 * @param source
	 *            source of the message on the form "dtn://..."
	 * @param type
	 *            type of the message; {@code type} should be one of the
	 *            {@code CoAP.Type}
	 * @param code
	 *            code of the message
	 * @param mid
	 *            Message ID. <i>MID</i>
	 * @param token
	 *            token can be 0-8 bytes long.
	 * @param options
	 *            The set of options of the message.
	 * @param payload
	 *            byte array as payload of the message.
	 */
	public Message(CoAP.Type type, CoAP.Code code, MID mid, byte[] token, OptionSet options, byte[] payload, EID destination, EID source) {
		this.type = type;
		// A null token becomes an empty array, so getTokenLength does not see null for messages
		// built here.
		if (token == null) {
			token = new byte[0];
		} else if (token.length >= 9) {// check if message is valid
			throw new MessageFormatException(
					"TKL: Lengths 9-15 are reserved, MUST NOT be sent");
		}
		this.code = code;
		// A null mid throws NullPointerException here; a MID above CoAP.MAX_MID_LENGTH is
		// rejected.
		if (mid.compareTo(CoAP.MAX_MID_LENGTH) > 0) {
			throw new MessageFormatException("MID should be less than "
					+ CoAP.MAX_MID_LENGTH);
		}
		this.mid = mid;
		if (token.length > 9) {// check if message is valid
			throw new MessageFormatException(
					"Token MUST be from 0- up to 8 byte(s) and is "
							+ token.length + " bytes long");
		}
		this.token = token;
		this.options = options;
		this.payload = payload;
		this.destination = destination;
		this.source = source;
		if (options == null) {
			this.options = new OptionSet();
		}
		umidUpdate();
		BoapLogger.BOAP_LOGGER.log(Level.FINE, "Message created:\t" + this.toString());
	}

	/**
	 * On its first run, started by {@code BoapClient.send}, registers the message
	 * and sends it at once. Each later run waits, resends the message and
	 * schedules the next attempt, until the last sending date or the
	 * retransmission limit is reached.
	 */
	@Override
	public void run() {
		try {
			if (retransmitCount == 0) {
				startRetransmission(client);
				client.resend(this);
				return;
			}
			// Checked before sleeping. retransmitCount starts at 1 once registered, so at most
			// three resends happen (counts 1 to 3) before a count of 4 cancels the message. A
			// resend that the next wait would bring past lastSendingDate does not happen.
			if (new Date(new Date().getTime() + wait).after(lastSendingDate)
					|| retransmitCount > 3) {
				client.getMRR().cancel(this);
			} else {
				// The delay doubles after each sleep, so with timeout = 2T (T being CoAP.TIMEOUT)
				// the successive waits are 2T, 4T and 8T.
				sleep(wait);
				wait *= 2;
				client.resend(this);
				retransmitCount++;
				// A Thread cannot be started twice, so each cycle runs on a new one. Reassigning
				// me lets interrupt() reach the pending sleep.
				me = new Thread(this);
				me.start();
			}
		} catch (InterruptedException e) {
			BoapLogger.BOAP_LOGGER
					.info("Message stopped while waiting for retransmission.\n Message:"
							+ this);
		} catch (APIException e) {
			// A failed resend also ends the chain, so the message leaves the register. A failed
			// first send leaves the chain that startRetransmission began running.
			BoapLogger.BOAP_LOGGER
					.warning("Message couldn't be retransmitted (BP API issue): "
							+ e.getMessage() + ".\n Message:" + this);
			if (Thread.currentThread() == me) {
				client.getMRR().cancel(this);
			}
		}
	}

	/**
	 * Registers this message in the {@code MessageRestransmisterRegister} of the
	 * given client and starts the retransmission.
	 */
	public void startRetransmission(BoapClient client) {
		// Only the first call acts. If registration failed the count stays 0, so a later call
		// tries again.
		if (retransmitCount == 0) {
			// Registration and cancelling go through the client's own register, which its
			// handler cancels on ACK, RST or a matching token.
			this.client = client;
			firstSentTimestamp = new Date();
			// Date arithmetic is in milliseconds; longValue drops any fractional part of
			// MAX_TRANSMIT_SPAN.
			lastSendingDate = new Date(new Date().getTime()
					+ new Double(CoAP.MAX_TRANSMIT_SPAN).longValue());
			// 1 marks a registered message; run() counts resends on top of it.
			retransmitCount = (this.client.getMRR().addMessageRetransmit(this)) ? 1
					: 0;
			timeout = CoAP.TIMEOUT * 2;
			wait = timeout;
			try {
				// raw is serialized once here. If the message is invalid, the warning is logged
				// and retransmission still starts with the previous raw.
				raw = serialize();
			} catch (InvalidMessageException e) {
				BoapLogger.BOAP_LOGGER
						.warning("Message couldn't be serialized because its format is invalid !\n Message:"
								+ this);
			}
			// The chain starts only if the register reports holding this message.
			if (this.client.getMRR().contains(this)) {
				me = new Thread(this);
				me.start();
			} else {
				BoapLogger.BOAP_LOGGER
						.warning("Message couldn't register properly in the MessageRestransmisterRegister<Message> to be retransmitted!\n Message:"
								+ this);
			}
		}
	}
	/**
	 * Sets the client that sends this message and its retransmissions.
	 */
	public void setBoapClient(BoapClient client) {
		this.client = client;
	}

	/**
	 * Stops a pending retransmission.
	 */
	public void kill() {
		interrupt();
	}

	/**
	 * interrupts its own thread if message is in the state of resending.
	 */
	@Override
	public void interrupt(){
		// me is the latest thread scheduled by run(), so this stops a pending retransmission.
		me.interrupt();
		super.interrupt();
	}
	/**
	 * It stops the retransmission of {@code Message} if possible.
	 * This is done by searching in the {@code MRR} and asking for canceling of the message.
	 */
	public void stopRetransmit(){
		// Only usable after startRetransmission has set client; before that client is null.
		this.client.getMRR().cancel(this);
	}
	/**
	 * updates UMID
	 */
	private void umidUpdate() {
		umid = new UMID(destination, source, mid, type, code);
	}



	/**
	 * Returns 1 for a valid message, 2 for an empty NON message.
	 */
	public int checkValidity() {
		// serialize() accepts only 1, so an EMPTY NON message is refused until the message is
		// marked sent.
		int valide = 1;
		valide += (code == CoAP.Code.EMPTY && type == CoAP.Type.NON) ? 1
				: 0;
		return valide;
	}

	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		// The placeholders are only printed; source and destination stay as they are. type and
		// code must be set or this throws.
		EID from = source;
		EID to = destination;
		if (from == null) {
			from = new SingletonEndpoint("source:none");
		}
		if (to == null) {
			to = new SingletonEndpoint("destination:none");
		}
		ret.append(from + " -> " + to + ":");
		ret.append(((umid == null) ? "umid:none" : Long.toHexString(umid
				.value().longValue())
				+ ":{Header("));

		ret.append(type.toString() + ", tlk:");
		ret.append(((token != null) ? token.length : "0") + ", ");
		ret.append(code.toString() + ", mid:");
		ret.append(mid + "); Token(");
		if (token != null) {
			// Bytes are printed as signed decimals without separators, e.g. {1, -2} gives "1-2".
			for (byte b : token) {
				ret.append(b);
			}
		}
		ret.append("); Options(");

		ret.append(((options != null) ? options.toString() : ""));
		ret.append("); Payload(");

		ret.append(((payload != null) ? new String(payload) : ""));
		ret.append(")}");

		return ret.toString();

	}

	public void setSent() {
		sent = true;
	}

	public boolean isResponse() {
		return !type.isRequest();
	}

	public boolean isRequest() {
		return type.isRequest();
	}

	/**
	 * Compares the {@code UMID} (Unique Message Identifier) of the {@code Message}s.
	 * @see UMID.
	 * @param o {@code Message} to be compared with.
	 * @return an integer (0, 1, -1) as of {@code compareTo} method of {@code UMID}.
	 */
	@Override
	public int compareTo(Message o) {
		// umid is null for a message from Message() until both endpoints are set; this and
		// hashCode throw until then.
		return umid.compareTo(o.getUmid());
	}
	/**
	 * updates type
	 * @param type of the message
	 */
	public void setType(CoAP.Type type) {
		// Setters are silently ignored once setSent() has run. Changing type, code or mid does not
		// rebuild umid, so ordering and hashing keep the old values.
		if (!sent) {
			this.type = type;
		}
	}
	/**
	 * Updates code
	 * @param code of the message
	 */
	public void setCode(CoAP.Code code) {
		if (!sent) {
			this.code = code;
		}

	}
	/**
	 * Updates MID
	 * @param mid
	 */
	public void setMid(MID mid) {
		if (!sent) {
			this.mid = mid;
		}
	}

	/**
	 * updates the token
	 * @param token
	 */
	public void setToken(byte[] token) {
		if (!sent) {
			this.token = token;

		}
	}

	/**
	 * updates the source
	 * @param source
	 */
	public void setSource(SingletonEndpoint source) {
		// umid is rebuilt even when the assignment was skipped because the message is sent.
		if (!sent) {
			this.source = source;
		}
		if (destination != null) {
			umidUpdate();
		}
	}

	/**
	 * updates destination
	 * @param destination
	 */
	public void setDestination(SingletonEndpoint destination) {
		if (!sent) {
			this.destination = destination;
		}
		if (source != null) {
			umidUpdate();
		}

	}

	public byte[] serialize() throws InvalidMessageException {
		// The validity check is skipped once the message is sent.
		if(!sent){
			if(checkValidity()!=1){
					throw new InvalidMessageException("");
			}
		}
		raw = Serializer.serialize(this);
		
		return raw;
	}
	public byte[] getRaw() throws InvalidMessageException{
		// A sent message is re-serialized on each call, and so is one that has no raw yet.
		// Otherwise the cached raw is returned, as set by serialize, setRaw or
		// startRetransmission.
		if(sent || raw == null){
			return serialize();
		}
		return raw;
	}
	public void setRaw(byte[] raw) {
		if (!sent) {
			this.raw = raw;
		}
	}

	public byte[] getToken() {
		return token;
	}

	public long getWait() {
		return wait;
	}

	public EID getDestination() {
		return destination;
	}

	public EID getSource() {
		return source;
	}

	public MID getMid() {
		return mid;
	}

	public UMID getUmid() {
		return umid;
	}

	@Override
	public int hashCode() {
		return umid.hashCode();
	}

	public int getTokenLength() {
		return this.token.length;
	}

	public CoAP.Type getType() {
		return type;
	}

	public CoAP.Code getCode() {
		return code;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setIfNoneMatch(boolean ifNoneMatch) {
		if (!sent) {
			options.ifNoneMatch = ifNoneMatch;
		}
	}

	public void setContentFormat(CoAP.ContentFormat contentFormat)
			throws IllegalArgumentException {
		if (!sent) {
			options.contentFormat = contentFormat;
		}
	}

	public void setAccept(CoAP.ContentFormat accept)
			throws IllegalArgumentException {
		if (!sent) {
			options.accept = accept;
		}
	}

	public void setMaxAge(MyBigInt maxAge) throws IllegalArgumentException {
		if (!sent) {
			// Accepted range is 1 to CoAP.MAX_AGE inclusive; zero is rejected.
			if (maxAge.compareTo(BigInteger.ZERO) <= 0
					|| maxAge.compareTo(CoAP.MAX_AGE) > 0) {
				throw new IllegalArgumentException(
						"`maxAge` MUST be between 0 and " + CoAP.MAX_AGE);
			}
			// The first value is copied through its decimal string. A later one is stored as the
			// caller's own object, so calling increment() on it changes this option.
			options.maxAge = (options.maxAge == null) ? new MyBigInt(
					maxAge + "") : maxAge;
		}
	}

	public void setSize1(MyBigInt size1) throws IllegalArgumentException {
		if (!sent) {

			// Accepted range is 1 to CoAP.MAX_SIZE1 inclusive.
			if (size1.compareTo(BigInteger.ZERO) <= 0) {
				throw new IllegalArgumentException("`size1` MUST be positive.");
			} else if (size1.compareTo(CoAP.MAX_SIZE1) > 0) {
				throw new IllegalArgumentException(
						"`size1` MUST be MUST be between 1 and "
								+ CoAP.MAX_SIZE1);
			}
			options.size1 = (options.size1 == null) ? new MyBigInt(
					size1 + "") : size1;
		}
	}

	public void setPayload(byte[] payload) {
		if (!sent) {
			this.payload = payload;
		}
	}

	public void addIfMatch(byte[]... ifMatches)
			throws IllegalArgumentException {
		if (!sent) {
			// Each entry is checked as it is added, so entries before a null or oversized one stay
			// in the list. Duplicates are kept.
			for (byte[] ifMatch : ifMatches) {
				if (ifMatch == null) {
					throw new NullPointerException(
							"The parameter `ifMatch` should not be null to be set");
				} else if (ifMatch.length >= 9) {
					throw new IllegalArgumentException(
							"`ifMatch`-option MUST be between 0 and 8 bytes long");
				}
				if (options.ifMatchList == null) {
					options.ifMatchList = new ArrayList<byte[]>();
				}
				options.ifMatchList.add(ifMatch);
			}
		}
	}

	public void addEtag(byte[]... etags) throws IllegalArgumentException {
		if (!sent) {
			// Unlike If-Match, an empty ETag is rejected: each must be 1 to 8 bytes.
			for (byte[] etag : etags) {
				if (etag == null) {
					throw new NullPointerException(
							"The parameter `etag` should not be null to be set");
				} else if (etag.length >= 9 || etag.length < 1) {
					throw new IllegalArgumentException(
							"`etag`-option MUST be between 1 and 8 bytes long");
				}
				if (options.etagList == null) {
					options.etagList = new ArrayList<byte[]>();
				}
				options.etagList.add(etag);
			}
		}
	}

	public void addUriQuery(String... uriQueries)
			throws IllegalArgumentException {
		if (!sent) {
			// The 255 limit counts UTF-16 chars of the String, not encoded bytes.
			for (String uriQuery : uriQueries) {
				if (uriQuery == null) {
					throw new NullPointerException(
							"The parameter `uriQuery` should not be null to be set");
				} else if (uriQuery.length() >= 256) {
					throw new IllegalArgumentException(
							"`uriQuery`-option MUST be between 0 and 255 bytes long");
				}
				if (options.uriQueryList == null) {
					options.uriQueryList = new ArrayList<String>();
				}
				options.uriQueryList.add(uriQuery);
			}
		}
	}

	public void addLocationPath(String... locationPaths)
			throws IllegalArgumentException {
		if (!sent) {
			for (String locationPath : locationPaths) {
				if (locationPath == null) {
					throw new NullPointerException(
							"The parameter `locationPathList` should not be null to be set");
				} else if (locationPath.length() >= 256) {
					throw new IllegalArgumentException(
							"`locationPath`-option MUST be between 0 and 255 bytes long");
				}
				if (options.locationPathList == null) {
					options.locationPathList = new ArrayList<String>();
				}
				options.locationPathList.add(locationPath);
			}
		}
	}

	public void addLocationQuery(String... locationQueries)
			throws IllegalArgumentException {
		if (!sent) {
			for (String locationQuery : locationQueries) {
				if (locationQuery == null) {
					throw new NullPointerException(
							"The parameter `locationQueryList` should not be null to be set");
				} else if (locationQuery.length() >= 256) {
					throw new IllegalArgumentException(
							"`locationQueryList`-option MUST be between 0 and 255 bytes long");
				}
				if (options.locationQueryList == null) {
					options.locationQueryList = new ArrayList<String>();
				}
				options.locationQueryList.add(locationQuery);
			}
		}
	}

	public List<byte[]> getIfMatchList() {
		return options.ifMatchList;
	}

	public boolean isIfNoneMatch() {
		return options.ifNoneMatch;
	}

	public List<byte[]> getEtagList() {
		return options.etagList;
	}

	public CoAP.ContentFormat getContentFormat() {
		return options.contentFormat;
	}

	public MyBigInt getMaxAge() {
		return options.maxAge;
	}

	public MyBigInt getSize1() {
		return options.size1;
	}

	public CoAP.ContentFormat getAccept() {
		return options.accept;
	}

	public List<String> getUriQueryList() {
		return options.uriQueryList;
	}

	public List<String> getLocationPathList() {
		return options.locationPathList;
	}

	public List<String> getLocationQueryList() {
		return options.locationQueryList;
	}
	
	public String rawToString(){
		try {
			// Refreshes raw before dumping it as hex, eight bytes per row.
			// Each row is led by the offset of its first byte.
			serialize();
		} catch (InvalidMessageException e1) {
			return "Message is invalid!";
		}
		StringBuilder ret = new StringBuilder(
				String.format("%02X", 0) + ": ");
		for (int i = 0; i < raw.length; i++) {

			if (i % 8 == 0 && i != 0) {
				ret.append('\n' + String.format("%02X", i) + ": ");
			}
			ret.append(String.format("%02X", raw[i])
					+ (((i + 1) % 8 != 0) ? ' ' : ""));
		}

		return ret.toString();
	}

	/**
	 * For testing purpose.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		byte[] token = { 0x01, 0x02, 0x03, 0x04 };
		SingletonEndpoint destination = new SingletonEndpoint(
				"dtn://destination/app/path");
		SingletonEndpoint source = new SingletonEndpoint("dtn://source/app/from");
		MID mid = new MID("123");
		Message message = new Message(CoAP.Type.NON, CoAP.Code.GET, mid, token,
				null, null, destination, source);
		System.out.println(message);
		byte[] ifMatch1 = { 0x01, 0x02, 0x03, 0x05, 0x06, 0x08 };
		byte[] ifMatch2 = { 0x01, 0x02, 0, 0, 0};
		message.addIfMatch(ifMatch1);
		message.addIfMatch(ifMatch2);
		byte[] etag1 = { 12, 25, 127 };
		byte[] etag2 = { 12, 0, 27 };
		message.addEtag(etag1, etag2);
		message.setIfNoneMatch(true);
		CoAP.ContentFormat cf = CoAP.ContentFormat.TEXT_PLAIN;
		message.setContentFormat(cf);
		CoAP.ContentFormat accept = CoAP.ContentFormat.APP_OCTET_STREAM;
		message.setAccept(accept);
		message.setMaxAge(new MyBigInt("3600"));
		String query1 = "query1";
		String query2 = "query2";
		message.addUriQuery(query1, query2);
		String locationPath1 = "path1to location";
		String locationPath2 = "2nd path to the location";
		message.addLocationPath(locationPath1, locationPath2);
		String locationQuery1 = "query1to location";
		String locationQuery2 = "2nd query to the location";
		message.addLocationQuery(locationQuery1, locationQuery2, locationQuery1);
		message.setSize1(new MyBigInt("55600"));
		System.out.println(message);

	}
}
