/*
 * Checks the CoAP wire format: a message with every option survives serialize and then
 * Parser.parse, a bare header parses, each malformed byte sequence raises its own exception, and
 * codes map from their byte values.
 */
package fr.torrebex.ubs.casa.boap.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import fr.torrebex.ubs.casa.boap.exception.CodeUnkownException;
import fr.torrebex.ubs.casa.boap.exception.MessageFormatException;
import fr.torrebex.ubs.casa.boap.exception.NotAValueException;
import fr.torrebex.ubs.casa.boap.exception.OptionDeltaNotValideException;
import fr.torrebex.ubs.casa.boap.exception.OptionLengthNotValideException;
import fr.torrebex.ubs.casa.boap.exception.OptionNotImplementedException;
import fr.torrebex.ubs.casa.boap.exception.VersionNotSupportedException;
import fr.torrebex.ubs.casa.boap.objects.CoAP;
import fr.torrebex.ubs.casa.boap.objects.MID;
import fr.torrebex.ubs.casa.boap.objects.Message;
import fr.torrebex.ubs.casa.boap.objects.MyBigInt;

import org.junit.Test;

public class WireFormatTest {

	@Test
	public void everyOptionSurvivesTheRoundTrip() throws Exception {
		// Each pair is a MID and a Max-Age: 12 fits in one byte, 200 exceeds a signed byte and
		// 40000 exceeds a signed short; a Max-Age of 60 takes one byte and 3600 takes two.
		String[][] cases = { { "12", "60" }, { "200", "3600" }, { "40000", "3600" } };
		for (String[] c : cases) {
			byte[] token = { 1, 2, (byte) 0xFE, 4, 5 };
			Message sent = new Message(CoAP.Type.CON, CoAP.Code.PUT, new MID(c[0]), token, null, null, null, null);
			sent.addIfMatch(new byte[] { 1, 2, 3 }, new byte[0]);
			sent.addEtag(new byte[] { 12, 25, 127 });
			sent.setIfNoneMatch(true);
			// The second segment is longer than 12 bytes, so its option length needs the extended
			// length byte.
			sent.addLocationPath("path", "a location path longer than 13 bytes");
			sent.setContentFormat(CoAP.ContentFormat.TEXT_PLAIN);
			sent.setMaxAge(new MyBigInt(c[1]));
			sent.addUriQuery("q=1");
			sent.setAccept(CoAP.ContentFormat.APP_OCTET_STREAM);
			sent.addLocationQuery("where");
			// Size1 is option 60 and follows Location-Query, 20, so its delta of 40 needs an
			// extended delta byte holding 40 - 13 = 27.
			sent.setSize1(new MyBigInt("55600"));
			sent.setPayload("payload".getBytes());

			byte[] raw = sent.serialize();
			// The MID is big-endian in bytes 2 and 3; the masks matter because for 40000 = 0x9C40,
			// raw[2] is the signed byte -100 and would otherwise sign-extend.
			assertEquals(Integer.parseInt(c[0]), (raw[2] & 0xFF) << 8 | (raw[3] & 0xFF));
			Message parsed = Parser.parse(raw);
			assertEquals(sent.toString(), parsed.toString());
			assertEquals(sent.getMid(), parsed.getMid());
			assertArrayEquals(token, parsed.getToken());
			assertArrayEquals(sent.getPayload(), parsed.getPayload());
			assertEquals(c[1], parsed.getMaxAge().toString());
			assertEquals("55600", parsed.getSize1().toString());
		}
	}

	@Test
	public void aMessageWithoutPayloadParsesWithAnEmptyOne() {
		// Version 1, type NON, no token, code GET, MID 7 and no payload marker.
		byte[] raw = { 0x50, 1, 0, 7 };
		Message parsed = Parser.parse(raw);
		assertEquals(CoAP.Type.NON, parsed.getType());
		assertEquals(CoAP.Code.GET, parsed.getCode());
		assertEquals(0, parsed.getPayload().length);
	}

	@Test
	public void theParserRefusesMalformedMessages() {
		// In order: version 2; token length 9; token length 4 with only one byte after the header;
		// a header shorter than 4 bytes; delta 13 without its extended byte; delta 15 with length
		// 1, which is not the payload marker; length 15; option 3, which the parser does not
		// implement; code 1.05; Content-Format with the undefined value 7.
		assertThrows(VersionNotSupportedException.class, () -> Parser.parse(new byte[] { (byte) 0x80, 1, 0, 1 }));
		assertThrows(MessageFormatException.class, () -> Parser.parse(new byte[] { 0x49, 1, 0, 1 }));
		assertThrows(MessageFormatException.class, () -> Parser.parse(new byte[] { 0x44, 1, 0, 1, 9 }));
		assertThrows(MessageFormatException.class, () -> Parser.parse(new byte[] { 0x40, 1, 0 }));
		assertThrows(MessageFormatException.class, () -> Parser.parse(new byte[] { 0x40, 1, 0, 1, (byte) 0xD2 }));
		assertThrows(OptionDeltaNotValideException.class, () -> Parser.parse(new byte[] { 0x40, 1, 0, 1, (byte) 0xF1, 0 }));
		assertThrows(OptionLengthNotValideException.class, () -> Parser.parse(new byte[] { 0x40, 1, 0, 1, 0x1F }));
		assertThrows(OptionNotImplementedException.class, () -> Parser.parse(new byte[] { 0x40, 1, 0, 1, 0x30 }));
		assertThrows(CodeUnkownException.class, () -> Parser.parse(new byte[] { 0x40, 0x25, 0, 1 }));
		assertThrows(NotAValueException.class, () -> Parser.parse(new byte[] { 0x40, 1, 0, 1, (byte) 0xC1, 7 }));
	}

	@Test
	public void codesMapFromTheirByteValue() {
		// 69 is 2.05 (2 << 5 | 5); 70 is 2.06, which has no constant.
		assertEquals(CoAP.Code.CONTENT, CoAP.Code.valueOf(69));
		assertThrows(CodeUnkownException.class, () -> CoAP.Code.valueOf(70));
	}
}
