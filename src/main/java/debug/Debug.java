/*
 * Prints four tokens from CoAP.getToken(), each on its own line as space-separated two-digit hex
 * bytes.
 */
package debug;

import fr.torrebex.ubs.casa.boap.objects.CoAP;

public class Debug {

	public static void main(String[] args) {


		for (long i = 1; i < 5; i++)
		{
			for (byte b : CoAP.getToken())
				System.out.print(" " + String.format("%02X", b));
			
			System.out.println();
		}
	}
}
