/*
 * Runs a chain of threads over this one object: each run prints the shared id, increments it,
 * sleeps one second and then starts a fresh thread on itself; interrupt reaches the newest thread
 * in the chain.
 */
package debug;

public class Runny extends Thread {
	private int id = 0;
	Thread me = new Thread(this);

	public void run() {
		try {
			System.out.println("I'm " + (id++) + " and I just fell asleep!");
			Thread.sleep(1000);
			me = new Thread(this);
			me.start();
		} catch (InterruptedException e) {
			System.out.println("Runny stop to run!");
		}
	}
	
	public void interrupt() {
		me.interrupt();
		super.interrupt();
	}
}
