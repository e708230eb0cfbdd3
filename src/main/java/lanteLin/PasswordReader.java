/*
 * Turns a Base64 string into message bytes and reads the header integers and the tagged fields
 * into a slot array indexed by field type. It then recomputes the MD5 digest over the body and
 * throws if that differs from the leading 16 bytes. setMessage runs decoding, parseMessage and
 * validateMessage in that order, and the getters read the state this leaves.
 */
package lanteLin;

import com.rsa.jsafe.JSAFE_MessageDigest;
import com.rsa.jsafe.JSAFE_Recode;

/**
 * Used to extract fields from a secure message retrieved from a password cookie.
 */
public class PasswordReader implements PasswordConstants {
	protected byte[] message;
	protected int currentPos;

	protected int version, id, len, numArgs;
	protected byte[][] fields;

	/**
	 * Constructs a password reader and initializes variables.
	 */
	public PasswordReader() {
		version = id = len = numArgs = 0;
		fields = new byte[SmPasswordMsg_MAX_FIELDS][];
	}

	/**
	 * Sets the buffer to the decoded message.
	 */
        //param smMessage - the encoded message
	public void setMessage(String smMessage) throws Exception {
		// Base64 input needs a length divisible by 4, so a remainder of 2 gets two '=' and a
		// remainder of 3 gets one; for example, 58 characters become 60. Remainders 0 and 1 are
		// left as they are.
		switch (smMessage.length() % 4) {
		case 2:
			smMessage += "==";
			break;
		case 3:
			smMessage += "=";
			break;
		}

		// Each space is turned back into '+', so input whose plus signs became spaces still
		// decodes.
		smMessage = smMessage.replace(' ', '+');

		JSAFE_Recode decoder = JSAFE_Recode.getInstance("Base64-0", "Java");
		decoder.decodeInit();
		byte[] base64Encoded = smMessage.getBytes("8859_1");

		message = new byte[decoder.getOutputBufferSize(base64Encoded.length)];
		int decLen = decoder.decodeUpdate(base64Encoded, 0, base64Encoded.length, message, 0);
		if (decLen != message.length)
		{
			decoder.decodeFinal(message, decLen);
		}
		decoder.clearSensitiveData();
		
		parseMessage();
	}
	
	public static void main(String[] args) throws Exception{
		PasswordReader reader = new PasswordReader();
		reader.setMessage("wKUW meIgASC7lgbwN7GnwAAAAEAAAPpAAAALAAAAAEAAAABAAAABAAAAAg");
		System.out.println(reader);
	}

	/**
	 * Decodes the secure password message for use.
	 */
	protected void parseMessage() throws Exception {
		byte[] hlen = new byte[SmPasswordMsg_INT_SIZE];
		// Reading starts past the 16 digest bytes: version at 16, id at 20, total length at 24 and
		// field count at 28, each a 4-byte big-endian integer.
		int pos = MD5_DIGEST_LENGTH;

		// version
		System.arraycopy(message, pos, hlen, 0, hlen.length);
		version = SMNTOHL(hlen);
		pos += SmPasswordMsg_INT_SIZE;

		// id
		System.arraycopy(message, pos, hlen, 0, hlen.length);
		id = SMNTOHL(hlen);
		pos += SmPasswordMsg_INT_SIZE;

		// length
		System.arraycopy(message, pos, hlen, 0, hlen.length);
		len = SMNTOHL(hlen);
		pos += SmPasswordMsg_INT_SIZE;

		// number of arguments
		System.arraycopy(message, pos, hlen, 0, hlen.length);
		numArgs = SMNTOHL(hlen);
		pos += SmPasswordMsg_INT_SIZE;

		// Each field is an id, a length and that many value bytes. An id outside the slot array or
		// a length running past the buffer throws before copying, and a repeated id keeps the last
		// value.
		for (int i = 0; i < numArgs; i++) {
			// field id
			System.arraycopy(message, pos, hlen, 0, hlen.length);
			int fieldId = SMNTOHL(hlen);
			pos += SmPasswordMsg_INT_SIZE;

			// field length
			System.arraycopy(message, pos, hlen, 0, hlen.length);
			int fieldLen = SMNTOHL(hlen);
			pos += SmPasswordMsg_INT_SIZE;

			// field
			if (fieldId < 0 || fieldId >= fields.length || fieldLen < 0 || fieldLen > message.length - pos)
				throw new Exception("Invalid Message");
			byte[] field = new byte[fieldLen];
			System.arraycopy(message, pos, field, 0, field.length);
			pos += field.length;

			fields[fieldId] = field;
		}
		validateMessage();
	}

	/**
	 * Verifies the integrity of the secure message.
	 */
	protected void validateMessage() throws Exception {
		JSAFE_MessageDigest digest = JSAFE_MessageDigest.getInstance("MD5", "Java");
		digest.digestInit();
		// len counts the whole message including the digest, so the hash covers len minus 16 bytes
		// starting right after the digest.
		digest.digestUpdate(message, MD5_DIGEST_LENGTH, len-MD5_DIGEST_LENGTH);
		byte[] messageDigest = digest.digestFinal();
        for (int i = 0; i < MD5_DIGEST_LENGTH; i++)
        {
            if (message[i] != messageDigest[i])
                throw new Exception("Invalid Message");
        }
	}

        //param bytes - raw bytes of converted string
	protected int SMNTOHL(byte[] bytes) {
		// Combines four bytes, most significant first, lifting negative bytes into 0..255; for
		// example, {0, 0, 1, -4} gives 1*256 + 252 = 508.
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int b = bytes[i];
			if (b < 0)
				b = 256 + b;
			value += b * Math.pow(256, 3 - i);
		}
		return value;
	}

	public String getStringField(int id) {
		return new String(fields[id]);
	}

	public int getIntField(int id) {
		return SMNTOHL(fields[id]);
	}

	public int getId() {
		return id;
	}

	public String toString() {
		return "version=" + version + " id=" + id + " len=" + len + " numArgs=" + numArgs;
	}
}
