package fr.torrebex.ubs.casa.boap.objects;

/**
 * Message ID of a CoAP message: 0 to {@code CoAP.MAX_MID_LENGTH}.
 */
public class MID extends MyBigInt {

	public MID(String mid) {
		super(mid);
	}

	public int compareTo(MID mid) {
		return bigInt.compareTo(mid.bigInt);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof MID) && bigInt.equals(((MID) o).bigInt);
	}

	@Override
	public int hashCode() {
		return bigInt.hashCode();
	}
}
