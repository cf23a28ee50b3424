package fr.torrebex.ubs.casa.boap.objects;

import fr.torrebex.ubs.casa.boap.exception.CodeUnkownException;
import fr.torrebex.ubs.casa.boap.exception.NotAValueException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Constants of CoAP (RFC 7252) and the MID and token generators.
 */
public class CoAP {
	/**
	 * ACK timeout T in milliseconds.
	 */
	public static final long TIMEOUT = 2000;
	/**
	 * Milliseconds after the first transmission past which a message is not resent.
	 */
	public static final double MAX_TRANSMIT_SPAN = 45000;
	/**
	 * Milliseconds during which a message from the same source with the same MID is a duplicate.
	 */
	public static final long EXCHANGE_LIFETIME = 247000;
	public static final BigInteger MAX_MID_LENGTH = BigInteger.valueOf(65535);
	public static final BigInteger MAX_AGE = BigInteger.valueOf(4294967295L);
	public static final BigInteger MAX_SIZE1 = BigInteger.valueOf(4294967295L);

	private static final Random RANDOM = new SecureRandom();
	private static MID lastMid = new MID(Integer.toString(RANDOM.nextInt(65536)));

	/**
	 * Message types, in the order of their wire values 0 to 3.
	 */
	public enum Type {
		CON, NON, ACK, RST;

		public boolean isRequest() {
			return this == CON || this == NON;
		}
	}

	/**
	 * Method and response codes, each with its byte value (class << 5 | detail).
	 */
	public enum Code {
		EMPTY(0), GET(1), POST(2), PUT(3), DELETE(4),
		CREATED(65), DELETED(66), VALID(67), CHANGED(68), CONTENT(69),
		BAD_REQUEST(128), UNAUTHORIZED(129), BAD_OPTION(130), FORBIDDEN(131), NOT_FOUND(132),
		METHOD_NOT_ALLOWED(133), NOT_ACCEPTABLE(134), PRECONDITION_FAILED(140),
		REQUEST_ENTITY_TOO_LARGE(141), UNSUPPORTED_CONTENT_FORMAT(143),
		INTERNAL_SERVER_ERROR(160), NOT_IMPLEMENTED(161), BAD_GATEWAY(162),
		SERVICE_UNAVAILABLE(163), GATEWAY_TIMEOUT(164), PROXYING_NOT_SUPPORTED(165);

		public final int value;

		Code(int value) {
			this.value = value;
		}

		public static Code valueOf(int value) {
			for (Code code : values()) {
				if (code.value == value) {
					return code;
				}
			}
			throw new CodeUnkownException("No code has the value " + value);
		}
	}

	/**
	 * Content formats, each with its number.
	 */
	public enum ContentFormat {
		TEXT_PLAIN(0), APP_LINK_FORMAT(40), APP_XML(41), APP_OCTET_STREAM(42), APP_EXI(47), APP_JSON(50);

		public final int value;

		ContentFormat(int value) {
			this.value = value;
		}

		public static ContentFormat valueOf(int value) {
			for (ContentFormat format : values()) {
				if (format.value == value) {
					return format;
				}
			}
			throw new NotAValueException("No content format has the number " + value);
		}
	}

	/**
	 * @return the next MID of a counter that starts at random and wraps after MAX_MID_LENGTH
	 */
	public static synchronized MID getMid() {
		if (lastMid.increment().compareTo(MAX_MID_LENGTH) > 0) {
			lastMid = new MID("0");
		}
		return new MID(lastMid.toString());
	}

	/**
	 * @return a random token of 1 to 8 bytes
	 */
	public static byte[] getToken() {
		byte[] token = new byte[1 + RANDOM.nextInt(8)];
		RANDOM.nextBytes(token);
		return token;
	}
}
