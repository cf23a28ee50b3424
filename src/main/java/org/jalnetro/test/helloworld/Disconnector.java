package org.jalnetro.test.helloworld;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * Runs /sbin/ifconfig from /root, so it needs the rights to change eth0.
 */
public class Disconnector implements Runnable {

	private long sleepyTime = 0;

	public Disconnector(long sleepyTime) {
		// Covers the sender's SAFE_WAIT head start, e.g. 5000 gives a 5010 ms outage.
		this.sleepyTime = sleepyTime + DelayedGet.SAFE_WAIT;
	}

	// takes eth0 down for the configured time, then brings it back up
	@Override
	public void run() {
		String ip = null;
		try {
			InetAddress address = getFirstNonLoopbackAddress(true, false);
			// InetAddress.toString gives "hostname/address", so the part after '/' is the bare
			// address. There is none when the host has no non-loopback IPv4 address.
			if (address != null) {
				ip = address.toString().split("/")[1];
			}
		} catch (SocketException e) {
			System.err.println(e.getMessage());
		}

		String output = executeCommand("/sbin/ifconfig", "eth0", "down");
		// Epoch-millisecond stamps for disconnect and reconnect, to line up with the handler's
		// output.
		System.out.println("disco\t" + new Date().getTime());
		try {
			Thread.sleep(sleepyTime);
		} catch (InterruptedException e) {
			System.err.println("Sleeping interrupted!");
		}
		// Runs even after an interrupted sleep, so eth0 always comes back up.
		output = executeCommand("/sbin/ifconfig", "eth0", "up");
		System.out.println("reco\t" + new Date().getTime());

	}

	/**
	 * Merges stderr into stdout and keeps only one of consecutive identical lines, then waits for
	 * the command to end. On failure it prints the error and returns what was read so far.
	 */
	private String executeCommand(String... commandAndParams) {
		List<String> commands = new ArrayList<String>();
		for (String cmd : commandAndParams) {
			commands.add(cmd);
		}
		ProcessBuilder pb = new ProcessBuilder(commands);
		pb.directory(new File("/root"));
		pb.redirectErrorStream(true);
		StringBuilder output = new StringBuilder();
		try {
			Process process = pb.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try (br) {
				String line = null;
				String previous = null;
				while ((line = br.readLine()) != null) {
					if(!line.equals(previous)) {
						previous = line;
						output.append(line).append('\n');
					}
				}
			} finally {
				process.getOutputStream().close();
				process.waitFor();
			}
		} catch (Exception e) {
			System.err.println("oops:" + e.getMessage());
		}
		return output.toString();
	}

	/**
	 * Scans interfaces in order and returns the first non-loopback match. If both flags are set,
	 * every address is skipped and null is returned, as when none is found.
	 */
	public static InetAddress getFirstNonLoopbackAddress(boolean preferIpv4, boolean preferIPv6)
			throws SocketException {
		Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
		while (en.hasMoreElements()) {
			NetworkInterface i = en.nextElement();
			for (Enumeration<InetAddress> en2 = i.getInetAddresses(); en2.hasMoreElements();) {
				InetAddress addr = en2.nextElement();
				if (!addr.isLoopbackAddress()) {
					if (addr instanceof Inet4Address) {
						if (preferIPv6) {
							continue;
						}
						return addr;
					}
					if (addr instanceof Inet6Address) {
						if (preferIpv4) {
							continue;
						}
						return addr;
					}
				}
			}
		}
		return null;
	}

}
