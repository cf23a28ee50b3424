package fr.torrebex.ubs.casa.boap;

import static org.junit.Assert.fail;

import ibrdtn.api.Dtnd;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Arrays;

/**
 * Test helper: one daemon stand-in for the whole test run, node "test", and a copy of everything
 * printed on standard output and error.
 */
public class TestDaemon {
	public static final String NODE = "test";
	private static final StringBuffer printed = new StringBuffer();
	private static String port;

	public static synchronized void start() throws Exception {
		if (port != null) {
			return;
		}
		System.setOut(tee(System.out));
		System.setErr(tee(System.err));
		port = Integer.toString(freePort());
		System.setProperty("ibrdtn.port", port);
		Thread daemon = new Thread(() -> {
			try {
				Dtnd.main(new String[] { NODE, port });
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		daemon.setDaemon(true);
		daemon.start();
		// its banner comes once it listens, and must come before any test's mark
		await(0, "dtnd stand-in: node");
	}

	/**
	 * Runs the task with the clients pointed at a port where no daemon listens.
	 */
	public static void withoutDaemon(Runnable task) throws IOException {
		System.setProperty("ibrdtn.port", Integer.toString(freePort()));
		try {
			task.run();
		} finally {
			System.setProperty("ibrdtn.port", port);
		}
	}

	public static String eid(String app) {
		return "dtn://" + NODE + "/" + app;
	}

	/**
	 * @return how much has been printed so far, to read only what follows
	 */
	public static int mark() {
		return printed.length();
	}

	/**
	 * @return the lines printed since the mark
	 */
	public static String[] since(int mark) {
		return printed.substring(mark).split("\\R");
	}

	/**
	 * @return the lines printed since the mark that hold every part
	 */
	public static long count(int mark, String... parts) {
		return Arrays.stream(since(mark)).filter(l -> Arrays.stream(parts).allMatch(l::contains)).count();
	}

	/**
	 * Waits up to 5 s for a line, printed since the mark, that holds every part.
	 */
	public static String await(int mark, String... parts) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			for (String line : since(mark)) {
				if (Arrays.stream(parts).allMatch(line::contains)) {
					return line;
				}
			}
			Thread.sleep(100);
		}
		fail("no line holds " + Arrays.toString(parts) + " in:\n" + printed.substring(mark));
		return null;
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static PrintStream tee(PrintStream original) {
		return new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				original.write(b, off, len);
				printed.append(new String(b, off, len));
			}
		}, true);
	}
}
