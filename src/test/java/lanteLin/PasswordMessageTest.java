/*
 * Round-trip tests for PasswordWriter and PasswordReader: the writer starts a message with an id,
 * adds numbered fields and returns text; the reader checks that text, throws "Invalid Message" on
 * any change, and gives back the id and fields. Implementing PasswordConstants lets the message
 * and field ids be used unqualified.
 */
package lanteLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PasswordMessageTest implements PasswordConstants {

	/**
	 * Fields are added in the order old password, new password, token.
	 */
	private static String write(int id, String oldPassword, String newPassword, String token) {
		PasswordWriter writer = new PasswordWriter();
		writer.start(id);
		writer.addParam(SmPasswordMsg_FieldOldPW, oldPassword);
		writer.addParam(SmPasswordMsg_FieldNewPW, newPassword);
		writer.addParam(SmPasswordMsg_FieldToken, token);
		return writer.writeMessage();
	}

	@Test
	public void writtenMessageReadsBack() throws Exception {
		PasswordReader reader = new PasswordReader();
		reader.setMessage(write(SmPasswordMsg_ChangePassword, "old pw", "new pw", "123456"));

		assertEquals(SmPasswordMsg_ChangePassword, reader.getId());
		assertEquals("old pw", reader.getStringField(SmPasswordMsg_FieldOldPW));
		assertEquals("new pw", reader.getStringField(SmPasswordMsg_FieldNewPW));
		assertEquals("123456", reader.getStringField(SmPasswordMsg_FieldToken));
	}

	private static void assertRefused(String text) {
		try {
			new PasswordReader().setMessage(text);
			fail("a changed message was read");
		} catch (Exception e) {
			assertEquals("Invalid Message", e.getMessage());
		}
	}

	@Test
	public void changedMessageIsRefused() throws Exception {
		String whole = write(SmPasswordMsg_ChangePassword, "old", "new", "123456");
		char[] text = whole.toCharArray();
		int i = text.length - 6;
		// A six from the end always changes: an A becomes B, anything else A.
		text[i] = text[i] == 'A' ? 'B' : 'A';
		assertRefused(new String(text));
		// cut short, its last field runs past the end
		assertRefused(whole.substring(0, whole.length() - 8));
	}

	@Test
	public void policyServerSampleReads() throws Exception {
		PasswordReader reader = new PasswordReader();
		// A literal text, not writer output, must still parse as a short-password message with a
		// minimum of 8.
		reader.setMessage("wKUW meIgASC7lgbwN7GnwAAAAEAAAPpAAAALAAAAAEAAAABAAAABAAAAAg");

		assertEquals(SmPasswordMsg_PasswordShort, reader.getId());
		assertEquals(8, reader.getIntField(SmPasswordMsg_FieldMin));
	}

	@Test
	public void paddedTwiceMessageReadsBack() throws Exception {
		PasswordWriter writer = new PasswordWriter();
		writer.start(SmPasswordMsg_ChangePassword);
		writer.addParam(SmPasswordMsg_FieldOldPW, "secret");
		String text = writer.writeMessage();
		// 46 bytes: 64 characters, which end in "==", and to which setMessage adds nothing
		assertTrue(text.endsWith("==") && text.length() % 3 == 1);

		PasswordReader reader = new PasswordReader();
		reader.setMessage(text);
		assertEquals("secret", reader.getStringField(SmPasswordMsg_FieldOldPW));
	}
}
