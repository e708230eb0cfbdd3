package com.rsa.jsafe;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for RSA's JSAFE_Recode (Crypto-J), which no registry here serves.
 * Only the members that lanteLin calls, for "Base64-0": standard Base64 with no
 * line breaks, through the JDK. Update keeps its input and writes nothing; final
 * writes the whole result. Both return the number of bytes they wrote.
 */
public class JSAFE_Recode {
	private boolean encoding;
	private ByteArrayOutputStream input = new ByteArrayOutputStream();

	/**
	 * Returns a recoder; only "Base64-0" is known, and the device is not used.
	 */
	public static JSAFE_Recode getInstance(String transformation, String device) throws Exception {
		if (!transformation.equals("Base64-0"))
			throw new Exception("Unknown transformation " + transformation);
		return new JSAFE_Recode();
	}

	public void encodeInit() {
		encoding = true;
		input.reset();
	}

	public void decodeInit() {
		encoding = false;
		input.reset();
	}

	/**
	 * Returns room enough for the output of inputLength bytes.
	 */
	public int getOutputBufferSize(int inputLength) {
		if (encoding)
			return (inputLength + 2) / 3 * 4;
		return (inputLength + 3) / 4 * 3;
	}

	public int encodeUpdate(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) {
		input.write(in, inOffset, inLength);
		return 0;
	}

	public int encodeFinal(byte[] out, int outOffset) {
		return copy(Base64.getEncoder().encode(input.toByteArray()), out, outOffset);
	}

	public int decodeUpdate(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) {
		input.write(in, inOffset, inLength);
		return 0;
	}

	/**
	 * Decodes what update kept; the first '=' ends the data.
	 */
	public int decodeFinal(byte[] out, int outOffset) {
		String text = new String(input.toByteArray(), StandardCharsets.ISO_8859_1);
		int end = text.indexOf('=');
		if (end >= 0)
			text = text.substring(0, end);
		return copy(Base64.getDecoder().decode(text), out, outOffset);
	}

	public void clearSensitiveData() {
		input.reset();
	}

	private int copy(byte[] result, byte[] out, int outOffset) {
		System.arraycopy(result, 0, out, outOffset, result.length);
		return result.length;
	}
}
