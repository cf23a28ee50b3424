package fr.torrebex.ubs.casa.boap.objects;

import java.math.BigInteger;

public class MyBigInt implements Comparable<BigInteger> {
	protected BigInteger bigInt = null;

	public MyBigInt(String bigInt) {
		this.bigInt = new BigInteger(bigInt);
	}

	public MyBigInt(BigInteger bigInteger) {
		this.bigInt = new BigInteger(bigInteger.toString());
	}

	public byte[] toByteArray() {
		// Always two bytes, big-endian. A one-byte encoding fills the low byte only, a three-byte
		// one drops its sign byte (55600 gives D9 30), and longer ones yield 00 00.
		byte[] bigIntArray = new byte[2];
		byte[] md = bigInt.toByteArray();
		if (md.length == 1) {
			bigIntArray[1] = md[0];
		} else if (md.length == 2) {
			bigIntArray[0] = md[0];
			bigIntArray[1] = md[1];
		} else if (md.length == 3) {
			bigIntArray[0] = md[1];
			bigIntArray[1] = md[2];
		}
		return bigIntArray;
	}

	@Override
	public String toString() {
		return bigInt.toString();
	}

	@Override
	public int compareTo(BigInteger val) {
		return bigInt.compareTo(val);
	}

	public Long longValue() {
		return bigInt.longValue();
	}

	public MyBigInt increment() {
		bigInt=bigInt.add(BigInteger.ONE);
		return this;
	}
}
