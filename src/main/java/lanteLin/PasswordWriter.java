package lanteLin;

import com.rsa.jsafe.JSAFE_MessageDigest;
import com.rsa.jsafe.JSAFE_Recode;

/**
 * Used to create a secure message for password operations.
 */
public class PasswordWriter implements PasswordConstants {
	private int numArgs;
	private int totalLen;
	private int headerLen;
	private int currentField;
	private byte[] message;
	private int msgId;

	/**
	 * Constructs a password writer and initializes variables.
	 */
	public PasswordWriter() {
		numArgs = 0;
		totalLen = 0;
		// The header is four 4-byte ints, so it is also 16 bytes. Fields start at 32, after the
		// digest and header.
		headerLen = MD5_DIGEST_LENGTH;
		currentField = headerLen + MD5_DIGEST_LENGTH;
		message = null;
		msgId = 0;
	}

	/**
	 * Sets the message ID.
	 */
        //param id - operation
	public void start(int id) {
		msgId = id;
		// Each message gets a fresh 512-byte buffer, so start must come before addParam.
		message = new byte[SMPASSWORDMSG_MAXMSGLENGTH];
		totalLen = 0;
		numArgs = 0;
		currentField = headerLen + MD5_DIGEST_LENGTH;
	}

	/**
	 * Adds parameters to the message buffer.
	 */
        //param id - identifies the parameter type in the list: SmPasswordMsg_Field<xxx>
        //param value - the value to be encoded
	public void addParam(int id, String value) {
		byte[] valueBytes = value.getBytes();
		byte[] keyVal = SMHTONL(id);
		byte[] valueLen = SMHTONL(valueBytes.length);

		int valLen = valueBytes.length;
		// Bytes this parameter adds: 4 for the id, 4 for the length, plus the value. Example:
		// "user1" adds 13.
		int totalLen = SmPasswordMsg_INT_SIZE + SmPasswordMsg_INT_SIZE + valLen;

		System.arraycopy(keyVal, 0, message, currentField, SmPasswordMsg_INT_SIZE);
		currentField += SmPasswordMsg_INT_SIZE;

		System.arraycopy(valueLen, 0, message, currentField, SmPasswordMsg_INT_SIZE);
		currentField += SmPasswordMsg_INT_SIZE;

		System.arraycopy(valueBytes, 0, message, currentField, valLen);
		currentField += valLen;

		this.totalLen += totalLen;
		numArgs++;
	}

	/**
	 * Returns a String of the secure message created for debugging
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < headerLen + totalLen + MD5_DIGEST_LENGTH; i++) {
			sb.append(i);
			sb.append("->" + message[i]);
			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * Returns an encoded String of the secure message created.
	 */
	public String writeMessage() {
		byte[] V = SMHTONL(SMPASSWORDMSG_CURRENTVERSION);
		byte[] Id = SMHTONL(msgId);
		// The total covers digest, header and fields. In main, 13 + 10 + 16 + 16 gives 55.
		byte[] Len = SMHTONL(totalLen + headerLen + MD5_DIGEST_LENGTH);
		byte[] args = SMHTONL(numArgs);

		int pos = MD5_DIGEST_LENGTH;
		System.arraycopy(V, 0, message, pos, SmPasswordMsg_INT_SIZE);
		pos += SmPasswordMsg_INT_SIZE;

		System.arraycopy(Id, 0, message, pos, SmPasswordMsg_INT_SIZE);
		pos += SmPasswordMsg_INT_SIZE;

		System.arraycopy(Len, 0, message, pos, SmPasswordMsg_INT_SIZE);
		pos += SmPasswordMsg_INT_SIZE;

		System.arraycopy(args, 0, message, pos, SmPasswordMsg_INT_SIZE);

		try {
			JSAFE_MessageDigest digest = JSAFE_MessageDigest.getInstance("MD5", "Java");
			digest.digestInit();
			// Hashes the header and fields from offset 16. The digest is written last into bytes
			// 0-15, over the finished header.
			digest.digestUpdate(message, MD5_DIGEST_LENGTH, totalLen + headerLen);
			System.arraycopy(digest.digestFinal(), 0, message, 0, MD5_DIGEST_LENGTH);

			JSAFE_Recode encoder = JSAFE_Recode.getInstance("Base64-0", "Java");
			encoder.encodeInit();
			byte[] base64Encoded = new byte[encoder.getOutputBufferSize(headerLen + totalLen + MD5_DIGEST_LENGTH)];
			int encodeOffset = encoder.encodeUpdate(message, 0, headerLen + totalLen + MD5_DIGEST_LENGTH, base64Encoded, 0);
			encodeOffset += encoder.encodeFinal(base64Encoded, encodeOffset);
			encoder.clearSensitiveData();
			return new String(base64Encoded, 0, encodeOffset, "8859_1").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after the digest or encoding threw; the exception is printed and null is
		// returned.
		return null;
	}

	public static void main(String[] args) throws Exception{
		PasswordWriter writer = new PasswordWriter();
		writer.start(SmPasswordMsg_ChangePassword);
		writer.addParam(SmPasswordMsg_FieldOldPW, "user1");
		writer.addParam(SmPasswordMsg_FieldNewPW, "go");
		System.out.println(writer.writeMessage());
	}
	
        //param v - the version
        //return the raw bytes of the coverted string
	private static byte[] SMHTONL(int v) {
		byte[] bytes = new byte[4];
		for (int i = 3; i >= 0; i--) {
			// Writes v most significant byte first, the inverse of PasswordReader.SMNTOHL.
			// Example: 1001 gives 00 00 03 E9.
			int p = (int) Math.pow(256, i);
			int b = v / p;
			bytes[3 - i] = (byte) b;
			v -= b * p;
		}
		return bytes;
	}
}
