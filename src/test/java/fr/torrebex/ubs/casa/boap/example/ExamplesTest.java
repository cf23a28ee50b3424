/*
 * Runs the example programs through their main methods against the test daemon and checks what
 * they print. Each test takes a log mark first and searches only the output after it, using
 * TestDaemon.await and count. The cases cover the logger's tags, duplicate and shared MIDs, its
 * usage and no-daemon errors, and the separate response of the no-ACK example.
 */
package fr.torrebex.ubs.casa.boap.example;

import static fr.torrebex.ubs.casa.boap.TestDaemon.NODE;
import static fr.torrebex.ubs.casa.boap.TestDaemon.eid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.torrebex.ubs.casa.boap.TestDaemon;
import fr.torrebex.ubs.casa.boap.entities.BoapClient;
import fr.torrebex.ubs.casa.boap.example.logger.ReceivedMessagesLoggerExample;
import fr.torrebex.ubs.casa.boap.example.noack.SeparateResponseNoAckExample;
import fr.torrebex.ubs.casa.boap.objects.CoAP;
import fr.torrebex.ubs.casa.boap.objects.MID;
import fr.torrebex.ubs.casa.boap.objects.Message;

import ibrdtn.api.object.SingletonEndpoint;
import ibrdtn.example.api.APIHandlerType;
import ibrdtn.example.api.PayloadType;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExamplesTest {

	@BeforeClass
	public static void startDaemon() throws Exception {
		TestDaemon.start();
	}

	private static BoapClient client(String app) {
		// Every sender uses the EXAMPLE handler type and registers its endpoint at once, so
		// replies addressed to it are delivered.
		BoapClient client = new BoapClient(app, PayloadType.BYTE, APIHandlerType.BO_APP_EXAMPLE, "dtn://" + NODE);
		client.getEC().setEndpoint(app);
		return client;
	}

	@Test
	public void boapExampleReachesTheLoggerOnceThoughResent() throws Exception {
		int mark = TestDaemon.mark();
		ReceivedMessagesLoggerExample.main(new String[] { NODE, "ex-logger" });
		BoapExample.main(new String[] { NODE, "ex-sender", NODE, "ex-logger" });
		String get = TestDaemon.await(mark, "MsgLoggerHandler::GET", "-> " + eid("ex-logger"));
		assertTrue(get.contains("Header(CON") && get.contains("Payload(payload)"));
		// Waits past four timeouts plus 1.5 s, so any copies of the example's CON would have been
		// delivered; the log must still hold a single GET, so resent copies are not logged again.
		Thread.sleep(4 * CoAP.TIMEOUT + 1500);
		assertEquals(1, TestDaemon.count(mark, "MsgLoggerHandler::GET", "-> " + eid("ex-logger")));
	}

	@Test
	public void theLoggerPrintsRequestsAndResponsesUnderTheirTags() throws Exception {
		int mark = TestDaemon.mark();
		ReceivedMessagesLoggerExample.main(new String[] { NODE, "tags" });
		BoapClient sender = client("tags-sender");
		SingletonEndpoint to = new SingletonEndpoint(eid("tags"));
		SingletonEndpoint from = new SingletonEndpoint(eid("tags-sender"));
		sender.send(new Message(CoAP.Type.NON, CoAP.Code.GET, CoAP.getMid(), null, null, null, to, from));
		// The NON GET must appear under the GET tag and this empty ACK under the Response tag.
		sender.send(new Message(CoAP.Type.ACK, CoAP.Code.EMPTY, CoAP.getMid(), null, null, null, to, from));
		TestDaemon.await(mark, "MsgLoggerHandler::GET", "-> " + eid("tags"), "Header(NON");
		TestDaemon.await(mark, "MsgLoggerHandler::Response", "-> " + eid("tags"), "Header(ACK");

		// Given only the node argument, the logger prints its usage line instead of starting.
		ReceivedMessagesLoggerExample.main(new String[] { NODE });
		TestDaemon.await(mark, "Usage: java -jar boap-dtn_messages-logger.jar");
		// When no daemon can be reached, the logger must report that it could not register its
		// endpoint.
		TestDaemon.withoutDaemon(() -> ReceivedMessagesLoggerExample.main(new String[] { NODE, "nowhere" }));
		TestDaemon.await(mark, "Couldn't not set the local endpoint URI!");
	}

	@Test
	public void theLoggerPrintsTheSameMidFromTwoSenders() throws Exception {
		int mark = TestDaemon.mark();
		ReceivedMessagesLoggerExample.main(new String[] { NODE, "mids" });
		// Both senders reuse one MID, and both GETs must be logged, so an equal MID from a
		// different source is not taken as a duplicate.
		MID mid = CoAP.getMid();
		for (String from : new String[] { "mids-a", "mids-b" }) {
			client(from).send(new Message(CoAP.Type.NON, CoAP.Code.GET, mid, null, null, null,
					new SingletonEndpoint(eid("mids")), new SingletonEndpoint(eid(from))));
		}
		TestDaemon.await(mark, "MsgLoggerHandler::GET", eid("mids-a") + " -> " + eid("mids"));
		TestDaemon.await(mark, "MsgLoggerHandler::GET", eid("mids-b") + " -> " + eid("mids"));
	}

	@Test
	public void theNoAckExampleAnswersAGetWithASeparateResponse() throws Exception {
		int mark = TestDaemon.mark();
		SeparateResponseNoAckExample.main(new String[] { NODE, "noack" });
		BoapClient sender = client("noack-sender");
		sender.send(new Message(CoAP.Type.CON, CoAP.Code.GET, CoAP.getMid(), new byte[] { 5, 6, 7 }, null, null,
				new SingletonEndpoint(eid("noack")), new SingletonEndpoint(eid("noack-sender"))));
		String response = TestDaemon.await(mark, "MsgLoggerHandler::Response", "-> " + eid("noack-sender"));
		assertTrue(response, response.contains("Token(567)"));
		// Takes the code name between the CON header with token length 3 and the next comma, so
		// the response must itself be a CON carrying the three-byte token.
		String code = response.split("Header\\(CON, tlk:3, ")[1].split(",")[0];
		// 65 is class 2, detail 1 (2 << 5 | 1), so any success code passes; CONTENT, 69, passes as
		// well.
		assertTrue(code, CoAP.Code.valueOf(code).value >= 65);
		TestDaemon.await(mark, "Respons-ed with:", "-> " + eid("noack-sender"));
	}
}
