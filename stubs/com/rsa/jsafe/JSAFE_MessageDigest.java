package com.rsa.jsafe;

import java.security.MessageDigest;

/**
 * Stand-in for RSA's JSAFE_MessageDigest (Crypto-J), which no registry here serves.
 * Only the members that lanteLin calls; the digest is the JDK's.
 */
public class JSAFE_MessageDigest {
	private MessageDigest digest;

	private JSAFE_MessageDigest(MessageDigest digest) {
		this.digest = digest;
	}

	/**
	 * Returns a digest of the named algorithm; the device is not used.
	 */
	public static JSAFE_MessageDigest getInstance(String algorithm, String device) throws Exception {
		return new JSAFE_MessageDigest(MessageDigest.getInstance(algorithm));
	}

	public void digestInit() {
		digest.reset();
	}

	public void digestUpdate(byte[] input, int offset, int length) {
		digest.update(input, offset, length);
	}

	public byte[] digestFinal() {
		return digest.digest();
	}
}
