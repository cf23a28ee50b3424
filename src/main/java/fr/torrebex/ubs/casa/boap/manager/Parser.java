/*
 * Decodes one CoAP message from a byte array through a forward-only cursor, and every read goes
 * through bytes, which throws MessageFormatException on truncated input. message reads the fixed
 * header and token, then options until the input ends or the 0xFF marker starts the payload. Each
 * option number is the running sum of the deltas, and option stores the value or throws for a
 * number it does not handle.
 */
package fr.torrebex.ubs.casa.boap.manager;

import fr.torrebex.ubs.casa.boap.exception.MessageFormatException;
import fr.torrebex.ubs.casa.boap.exception.OptionDeltaNotValideException;
import fr.torrebex.ubs.casa.boap.exception.OptionLengthNotValideException;
import fr.torrebex.ubs.casa.boap.exception.OptionNotImplementedException;
import fr.torrebex.ubs.casa.boap.exception.VersionNotSupportedException;
import fr.torrebex.ubs.casa.boap.objects.CoAP;
import fr.torrebex.ubs.casa.boap.objects.MID;
import fr.torrebex.ubs.casa.boap.objects.Message;
import fr.torrebex.ubs.casa.boap.objects.MyBigInt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads a {@code Message} from the CoAP message format of RFC 7252. The message has no endpoints
 * and, when no payload follows, an empty payload.
 */
public class Parser {
	private final byte[] raw;
	private int position = 0;

	private Parser(byte[] raw) {
		this.raw = raw;
	}

	public static Message parse(byte[] raw) {
		return new Parser(raw).message();
	}

	private Message message() {
		int first = next();
		if (first >> 6 != 1) {
			throw new VersionNotSupportedException("Version " + (first >> 6) + " is not supported");
		}
		// The two type bits index CoAP.Type in the order CON, NON, ACK, RST, so a first byte of
		// 0x44 gives version 1, CON and a 4-byte token.
		CoAP.Type type = CoAP.Type.values()[first >> 4 & 3];
		int tokenLength = first & 0x0F;
		if (tokenLength > 8) {
			throw new MessageFormatException("TKL: Lengths 9-15 are reserved");
		}
		CoAP.Code code = CoAP.Code.valueOf(next());
		// Java evaluates the left next() first, so the high byte comes first: bytes 0x12 0x34 give
		// MID 4660.
		MID mid = new MID(Integer.toString(next() << 8 | next()));
		Message m = new Message(type, code, mid, bytes(tokenLength), null, null, null, null);

		int number = 0;
		byte[] payload = new byte[0];
		while (position < raw.length) {
			int header = next();
			// The marker is tested before the reserved checks, since 0xFF would otherwise fail as
			// delta 15, and a marker with nothing after it gives an empty payload.
			if (header == 0xFF) {
				payload = bytes(raw.length - position);
				break;
			}
			if (header >> 4 == 15) {
				throw new OptionDeltaNotValideException("Option delta 15 is reserved");
			}
			if ((header & 0x0F) == 15) {
				throw new OptionLengthNotValideException("Option length 15 is reserved");
			}
			// Delta extension bytes come before length extension bytes, so these two lines must
			// stay in this order, and a delta of 0 repeats the previous option number.
			number += extended(header >> 4);
			byte[] value = bytes(extended(header & 0x0F));
			option(m, number, value);
		}
		m.setPayload(payload);
		return m;
	}

	private void option(Message m, int number, byte[] value) {
		String text = new String(value, StandardCharsets.UTF_8);
		switch (number) {
			case 1:
				m.addIfMatch(value);
				break;
			case 4:
				m.addEtag(value);
				break;
			case 5:
				m.setIfNoneMatch(true);
				break;
			case 8:
				m.addLocationPath(text);
				break;
			case 12:
				m.setContentFormat(CoAP.ContentFormat.valueOf((int) uint(value)));
				break;
			case 14:
				m.setMaxAge(new MyBigInt(Long.toString(uint(value))));
				break;
			case 15:
				m.addUriQuery(text);
				break;
			case 17:
				m.setAccept(CoAP.ContentFormat.valueOf((int) uint(value)));
				break;
			case 20:
				m.addLocationQuery(text);
				break;
			case 60:
				m.setSize1(new MyBigInt(Long.toString(uint(value))));
				break;
			default:
				throw new OptionNotImplementedException("Option " + number + " is not implemented");
		}
	}

	/**
	 * @return the delta or length that a nibble gives, reading its 13 or 14 extension
	 */
	private int extended(int nibble) {
		// Nibble 13 adds one byte, so 0x02 gives 15, and nibble 14 adds two, so 0x01 0x00 gives
		// 525.
		if (nibble == 13) {
			return next() + 13;
		} else if (nibble == 14) {
			return (next() << 8 | next()) + 269;
		}
		return nibble;
	}

	private static long uint(byte[] value) {
		long n = 0;
		for (byte b : value) {
			// Bytes are read big-endian, so 0x0E 0x10 give 3600 and an empty value gives 0.
			n = n << 8 | (b & 0xFF);
		}
		return n;
	}

	private int next() {
		return bytes(1)[0] & 0xFF;
	}

	private byte[] bytes(int length) {
		if (position + length > raw.length) {
			throw new MessageFormatException("The message is truncated");
		}
		position += length;
		return Arrays.copyOfRange(raw, position - length, position);
	}
}
