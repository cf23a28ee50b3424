package fr.torrebex.ubs.casa.boap.manager;

import fr.torrebex.ubs.casa.boap.objects.CoAP;
import fr.torrebex.ubs.casa.boap.objects.MID;

import ibrdtn.api.object.EID;

/**
 * Unique message identifier: destination, source, MID, type and code together. Endpoints may
 * be null.
 */
public class UMID implements Comparable<UMID> {
	private final String key;

	public UMID(EID destination, EID source, MID mid, CoAP.Type type, CoAP.Code code) {
		key = destination + "\n" + source + "\n" + mid + "\n" + type + "\n" + code;
	}

	/**
	 * @return a number derived from the five parts
	 */
	public Long value() {
		return hashCode() & 0xFFFFFFFFL;
	}

	@Override
	public int compareTo(UMID o) {
		return key.compareTo(o.key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
