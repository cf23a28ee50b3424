/*
 * Runs the hello-world server and client against the test daemon and checks that the server logs
 * the token the client printed. A second test runs DelayedGet with a daemon of its own inside a
 * private network namespace.
 */
package org.jalnetro.test.helloworld;

import static fr.torrebex.ubs.casa.boap.TestDaemon.NODE;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import fr.torrebex.ubs.casa.boap.TestDaemon;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelloWorldTest {

	@BeforeClass
	public static void startDaemon() throws Exception {
		TestDaemon.start();
	}

	@Test
	public void theServerPrintsTheTokenThatTheClientSent() throws Exception {
		int mark = TestDaemon.mark();
		HelloServerTest.main(new String[] { NODE, "hello-server", NODE, "hello-client" });
		HelloClientTest.main(new String[] { NODE, "hello-client", NODE, "hello-server" });
		// The client's line is 2 to 16 hex digits, a space and a number; its hex part must then
		// appear between tabs in the server's GET line.
		String sent = Arrays.stream(TestDaemon.since(mark)).filter(l -> l.matches("[0-9A-F]{2,16} \\d+"))
				.findFirst().get();
		TestDaemon.await(mark, "GET\t", "\t" + sent.split(" ")[0] + "\t");

		// With no daemon to reach, the server prints its error message instead of serving.
		TestDaemon.withoutDaemon(() -> HelloServerTest.main(new String[] { NODE, "a", NODE, "b" }));
		TestDaemon.await(mark, "oops, dtnd went wrong!");
	}

	/**
	 * DelayedGet takes eth0 down, so it runs only in a child process inside a private network
	 * namespace, where eth0 is a veth of its own.
	 */
	@Test
	public void delayedGetReachesTheServerInAPrivateNamespace() throws Exception {
		assumeTrue("no private network namespace here",
				new ProcessBuilder("unshare", "-n", "true").start().waitFor() == 0);
		String java = "'" + System.getProperty("java.home") + "/bin/java' -cp '"
				+ new File("target/classes").getAbsolutePath() + "' ";
		// Inside the namespace, lo is brought up for the daemon and a veth named eth0 is added for
		// DelayedGet to act on; the processes start one second apart and are all killed after 4 s.
		String script = "ip link set lo up && ip link add eth0 type veth peer name eth1"
				+ " && ip addr add 198.51.100.1/24 dev eth0 && ip link set eth0 up"
				+ " && { " + java + "ibrdtn.api.Dtnd node1 & D=$!; sleep 1; "
				+ java + "org.jalnetro.test.helloworld.HelloServerTest node1 server node1 delayed & S=$!; sleep 1; "
				+ java + "org.jalnetro.test.helloworld.DelayedGet node1 delayed node1 server 500 & G=$!; sleep 4; "
				+ "kill $G $S $D; }";
		// Merging stderr into stdout gives one output to read after the child exits.
		Process child = new ProcessBuilder("unshare", "-n", "sh", "-c", script).redirectErrorStream(true).start();
		assertTrue(child.waitFor(30, TimeUnit.SECONDS));
		String out = new String(child.getInputStream().readAllBytes());
		// The merged output must show the disco, reco and GET lines.
		assertTrue(out, out.contains("disco\t") && out.contains("reco\t") && out.contains("GET\t"));
	}
}
