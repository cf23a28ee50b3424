/*
 * Exercises BoapClient against the DTN daemon that TestDaemon starts once for the class. Each test
 * uses its own application names, so bundles from other tests cannot reach it. A Peer on a raw
 * ExtendedClient plays the other side, which lets a test see each message the client sends. The
 * CON tests check that a message is resent with the same MID after timeouts, and that the
 * resending ends on an ACK with that MID or on a response with the request's token, watched
 * through getMRR.
 */
package fr.torrebex.ubs.casa.boap.entities;

import static fr.torrebex.ubs.casa.boap.TestDaemon.eid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import fr.torrebex.ubs.casa.boap.TestDaemon;
import fr.torrebex.ubs.casa.boap.exception.InvalidMessageException;
import fr.torrebex.ubs.casa.boap.manager.Serializer;
import fr.torrebex.ubs.casa.boap.objects.CoAP;
import fr.torrebex.ubs.casa.boap.objects.Message;

import ibrdtn.api.ExtendedClient;
import ibrdtn.api.object.Bundle;
import ibrdtn.api.object.PayloadBlock;
import ibrdtn.api.object.SingletonEndpoint;
import ibrdtn.example.api.APIHandlerType;
import ibrdtn.example.api.PayloadType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class BoapClientTest {

	@BeforeClass
	public static void startDaemon() throws Exception {
		TestDaemon.start();
	}

	private static BoapClient client(String app, APIHandlerType type) {
		// The endpoint is registered at once because the daemon holds bundles for an unregistered
		// application, so the client receives nothing until setEndpoint runs.
		BoapClient client = new BoapClient(app, PayloadType.BYTE, type, "dtn://" + TestDaemon.NODE);
		client.getEC().setEndpoint(app);
		return client;
	}

	/**
	 * Builds a message with a fresh MID, no options and no payload; the constructor takes the
	 * destination before the source.
	 */
	private static Message message(CoAP.Type type, CoAP.Code code, byte[] token, String from, String to) {
		return new Message(type, code, CoAP.getMid(), token, null, null, new SingletonEndpoint(eid(to)),
				new SingletonEndpoint(eid(from)));
	}

	/**
	 * A peer that reads the bundles and messages of the client under test directly.
	 */
	private static class Peer {
		final ExtendedClient ec = new ExtendedClient();
		/**
		 * The ExtendedClient reader thread fills this queue and next drains it, so a test can wait
		 * for a bundle with a timeout.
		 */
		final BlockingQueue<Bundle> received = new LinkedBlockingQueue<Bundle>();
		final String app;

		Peer(String app) {
			this.app = app;
			ec.setHandler(received::add);
			ec.setEndpoint(app);
		}

		Message next(long seconds) throws InterruptedException {
			Bundle bundle = received.poll(seconds, TimeUnit.SECONDS);
			assertNotNull("nothing received", bundle);
			// Rebuilds the Message from the first payload block and takes the endpoints from the
			// bundle, where the daemon stamped the source from the sending connection's registered
			// endpoint.
			return new Message(bundle.getDestination(), bundle.getSource(), bundle.getDecodedBlocks().get(0));
		}

		void send(Message m, String to) {
			Bundle bundle = new Bundle(new SingletonEndpoint(eid(to)), 1800);
			bundle.appendBlock(new PayloadBlock(Serializer.serialize(m)));
			ec.send(bundle);
		}
	}

	@Test
	public void aNonGetReachesTheOtherClientWithTheSendersEid() throws Exception {
		int mark = TestDaemon.mark();
		// The receiver registers first, and its EXAMPLE handler is expected to log the GET with
		// the sender's EID, which comes from the daemon and not from the message.
		client("two-b", APIHandlerType.BO_APP_EXAMPLE);
		BoapClient a = client("two-a", APIHandlerType.BO_APP_HELLO);
		a.send(message(CoAP.Type.NON, CoAP.Code.GET, new byte[] { 7 }, "two-a", "two-b"));
		TestDaemon.await(mark, "MsgLoggerHandler::GET", eid("two-a") + " -> " + eid("two-b"));
	}

	@Test
	public void anEmptyNonIsInvalid() {
		BoapClient a = client("empty", APIHandlerType.BO_APP_HELLO);
		Message empty = message(CoAP.Type.NON, CoAP.Code.EMPTY, null, "empty", "nobody");
		assertThrows(InvalidMessageException.class, () -> a.send(empty));
	}

	@Test
	public void anUnansweredConIsSentAgainAfterTwoTimeouts() throws Exception {
		Peer peer = new Peer("retry-peer");
		BoapClient client = client("retry", APIHandlerType.BO_APP_HELLO);
		Message con = message(CoAP.Type.CON, CoAP.Code.GET, new byte[] { 1, 2 }, "retry", peer.app);
		long start = System.currentTimeMillis();
		client.send(con);
		Message first = peer.next(5);
		// The copy may only come after two timeouts, so the wait is 2 * TIMEOUT, taken here as
		// milliseconds, plus 5 s of slack; a TIMEOUT of 3000 would allow 11 s.
		Message again = peer.next(2 * CoAP.TIMEOUT / 1000 + 5);
		assertTrue(System.currentTimeMillis() - start >= 2 * CoAP.TIMEOUT);
		// The same MID shows this is a retransmission of the first message and not a new request.
		assertEquals(first.getMid(), again.getMid());
		assertEquals(eid("retry"), again.getSource().toString());
		// Ends the retrying so that copies of con stop once the test is over.
		client.cancelRetransmission(con);
	}

	@Test
	public void anAckWithItsMidStopsTheResending() throws Exception {
		Peer peer = new Peer("ack-peer");
		BoapClient client = client("ack", APIHandlerType.BO_APP_HELLO);
		Message con = message(CoAP.Type.CON, CoAP.Code.GET, new byte[] { 3 }, "ack", peer.app);
		client.send(con);
		// The ACK is built from the copy the peer received, so it carries the MID of con.
		peer.send(BoapClient.createACK(peer.next(5)), "ack");
		awaitCancelled(client, con);
	}

	@Test
	public void aConResponseWithItsTokenIsAckedAndStopsTheResending() throws Exception {
		Peer peer = new Peer("token-peer");
		BoapClient client = client("token", APIHandlerType.BO_APP_HELLO);
		Message con = message(CoAP.Type.CON, CoAP.Code.GET, new byte[] { 4, 5, 6 }, "token", peer.app);
		client.send(con);
		Message response = BoapClient.CreateResponse(peer.next(5), 2, CoAP.Code.CONTENT);
		peer.send(response, "token");
		// The client must acknowledge the response itself, using the response's MID, and the
		// matching token must also end the resending of con.
		Message ack = peer.next(5);
		assertEquals(CoAP.Type.ACK, ack.getType());
		assertEquals(response.getMid(), ack.getMid());
		awaitCancelled(client, con);
	}

	@Test
	public void aConResponseWithAnUnknownTokenGetsAnRst() throws Exception {
		Peer peer = new Peer("rst-peer");
		client("rst", APIHandlerType.BO_APP_HELLO);
		// The client never sent this token, so it answers with an RST that echoes the MID and
		// carries an empty token.
		Message response = message(CoAP.Type.CON, CoAP.Code.CONTENT, new byte[] { 9, 9 }, peer.app, "rst");
		peer.send(response, "rst");
		Message rst = peer.next(5);
		assertEquals(CoAP.Type.RST, rst.getType());
		assertEquals(response.getMid(), rst.getMid());
		assertArrayEquals(new byte[0], rst.getToken());
	}

	private static void awaitCancelled(BoapClient client, Message con) throws InterruptedException {
		// Polls up to 50 times every 100 ms, about 5 s, because the cancellation happens some time
		// after the reply arrives.
		for (int i = 0; i < 50 && client.getMRR().contains(con); i++) {
			Thread.sleep(100);
		}
		assertFalse(client.getMRR().contains(con));
	}
}
