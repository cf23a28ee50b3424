/*
 * Checks that Message keeps the options and endpoints it is built with, that copies given
 * endpoints from outside compare equal to the addressed original, and how MyBigInt lays out a
 * small value.
 */
package fr.torrebex.ubs.casa.boap.objects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ibrdtn.api.object.SingletonEndpoint;

import org.junit.Test;

public class MessageTest {

	@Test
	public void theGivenOptionsAreKept() {
		OptionSet options = new OptionSet();
		options.maxAge = new MyBigInt("60");
		Message m = new Message(CoAP.Type.NON, CoAP.Code.GET, new MID("1"), null, options, null, null, null);
		assertEquals("60", m.getMaxAge().toString());
	}

	@Test
	public void aMessageIsIdentifiedByTheEndpointsItIsGiven() throws Exception {
		Message unaddressed = new Message(CoAP.Type.CON, CoAP.Code.GET, new MID("7"), new byte[] { 1 }, null, null,
				null, null);
		assertNull(unaddressed.getSource());
		assertNull(unaddressed.getDestination());

		SingletonEndpoint to = new SingletonEndpoint("dtn://node/to");
		SingletonEndpoint from = new SingletonEndpoint("dtn://node/from");
		Message sent = new Message(CoAP.Type.CON, CoAP.Code.GET, new MID("7"), new byte[] { 1 }, null, null, to, from);
		// Both copies get their endpoints from outside, one from parsed bytes and one from an
		// unaddressed message, and each must compare equal to the addressed original.
		assertEquals(0, new Message(to, from, sent.serialize()).compareTo(sent));
		assertEquals(0, new Message(to, from, unaddressed).compareTo(sent));
	}

	@Test
	public void aValueBelow128FillsTheLowByte() {
		// The expected array has two bytes with a zero high byte, even though 60 would fit in one.
		assertArrayEquals(new byte[] { 0, 60 }, new MyBigInt("60").toByteArray());
	}
}
