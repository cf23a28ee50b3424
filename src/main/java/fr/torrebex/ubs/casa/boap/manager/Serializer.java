/*
 * Encodes a Message as CoAP bytes in the order Parser reads them: header byte, code, two MID
 * bytes, token and options, then 0xFF and the payload only when the payload is non-empty. Options
 * keeps the last number written and encodes each option as a delta from it, so the add calls must
 * stay in ascending option number.
 */
package fr.torrebex.ubs.casa.boap.manager;

import fr.torrebex.ubs.casa.boap.objects.Message;
import fr.torrebex.ubs.casa.boap.objects.MyBigInt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes a {@code Message} in the CoAP message format of RFC 7252: header, token, options in
 * option-number order, then the payload marker 0xFF and the payload, when there is one.
 */
public class Serializer {

	public static byte[] serialize(Message m) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] token = m.getToken();
		// 0x40 sets version 1, and the ordinal works as the type field because CoAP.Type is
		// declared in wire order.
		out.write(0x40 | m.getType().ordinal() << 4 | token.length);
		out.write(m.getCode().value);
		int mid = m.getMid().longValue().intValue();
		// write(int) keeps only the low 8 bits, so MID 4660 is written as 0x12 and then 0x34.
		out.write(mid >> 8);
		out.write(mid);
		out.writeBytes(token);

		Options options = new Options(out);
		options.addAll(1, m.getIfMatchList());
		options.addAll(4, m.getEtagList());
		if (m.isIfNoneMatch()) {
			options.add(5, new byte[0]);
		}
		options.addStrings(8, m.getLocationPathList());
		if (m.getContentFormat() != null) {
			options.add(12, uint(m.getContentFormat().value));
		}
		if (m.getMaxAge() != null) {
			options.add(14, uint(m.getMaxAge()));
		}
		options.addStrings(15, m.getUriQueryList());
		if (m.getAccept() != null) {
			options.add(17, uint(m.getAccept().value));
		}
		options.addStrings(20, m.getLocationQueryList());
		if (m.getSize1() != null) {
			options.add(60, uint(m.getSize1()));
		}

		if (m.getPayload() != null && m.getPayload().length > 0) {
			out.write(0xFF);
			out.writeBytes(m.getPayload());
		}
		return out.toByteArray();
	}

	private static byte[] uint(MyBigInt value) {
		return uint(value.longValue());
	}

	/**
	 * @return the value as an unsigned integer in the fewest bytes, none for 0
	 */
	private static byte[] uint(long value) {
		int length = 0;
		// The loop stops at 8 because Java shifts a long by the count mod 64, so a shift of 64
		// would not reach zero, and 3600 needs 2 bytes, 0x0E 0x10.
		while (length < 8 && value >>> (8 * length) != 0) {
			length++;
		}
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) (value >>> (8 * (length - 1 - i)));
		}
		return bytes;
	}

	/**
	 * Writes options, each with its delta from the previous option number.
	 */
	private static class Options {
		private final ByteArrayOutputStream out;
		private int last = 0;

		Options(ByteArrayOutputStream out) {
			this.out = out;
		}

		void addAll(int number, List<byte[]> values) {
			if (values != null) {
				for (byte[] value : values) {
					add(number, value);
				}
			}
		}

		void addStrings(int number, List<String> values) {
			if (values != null) {
				for (String value : values) {
					add(number, value.getBytes(StandardCharsets.UTF_8));
				}
			}
		}

		void add(int number, byte[] value) {
			int delta = number - last;
			last = number;
			// A delta of 46 writes nibble 13 and extension byte 33, and a length of 300 writes
			// nibble 14 and extension bytes 0 and 31. A repeated option gets delta 0.
			out.write(nibble(delta) << 4 | nibble(value.length));
			extension(delta);
			extension(value.length);
			out.writeBytes(value);
		}

		private static int nibble(int n) {
			return (n < 13) ? n : (n < 269) ? 13 : 14;
		}

		private void extension(int n) {
			if (n >= 269) {
				out.write((n - 269) >> 8);
				out.write(n - 269);
			} else if (n >= 13) {
				out.write(n - 13);
			}
		}
	}
}
