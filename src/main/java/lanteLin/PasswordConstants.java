/*
 * Defines the integer codes shared by PasswordWriter and PasswordReader for a digest-protected
 * password message. These are the message ids placed in the header, the field type ids that tag
 * each parameter, and the sizes that fix the byte layout: 16 digest bytes, then four 4-byte
 * big-endian header integers, then the tagged fields. A separate block lists reason codes.
 * Interface fields are implicitly static and final, so both classes use them unqualified by
 * implementing the interface.
 */
package lanteLin;

/**
 * Password Service messaging constants.
 */
public interface PasswordConstants {
	/**
	 * Bytes reserved for the MD5 digest at the front of every message; the header begins at this
	 * offset and the digest covers everything after it. PasswordWriter also uses this value as its
	 * header length, which equals four 4-byte header integers.
	 */
	public final int MD5_DIGEST_LENGTH = 16;

	// Message Types
	public final int SmPasswordMsg_None						= 0;
	/**
	 * Message ids go into the header id slot through PasswordWriter.start and come back from
	 * PasswordReader.getId; the sample writer sends 1 with old and new password fields.
	 */
	public final int SmPasswordMsg_ChangePassword			= 1;
	/**
	 * This block runs without gaps from 1000 through 1035, well apart from the low ids 0 and 1.
	 */
	public final int SmPasswordMsg_PasswordGeneralFailure	= 1000;
	public final int SmPasswordMsg_PasswordShort			= 1001;
	public final int SmPasswordMsg_PasswordLong				= 1002;
	public final int SmPasswordMsg_PasswordOldPasswordBad	= 1003;
	public final int SmPasswordMsg_PasswordReuse			= 1004;
	public final int SmPasswordMsg_PasswordSimilar			= 1005;
	public final int SmPasswordMsg_PasswordRepeatingChars	= 1006;
	public final int SmPasswordMsg_PasswordDictionaryMatch	= 1007;
	public final int SmPasswordMsg_PasswordContentLetters	= 1008;
	public final int SmPasswordMsg_PasswordContentDigits	= 1009;
	public final int SmPasswordMsg_PasswordContentAlphaNum	= 1010;

	public final int SmPasswordMsg_PasswordContentPunctuation		= 1011;
	public final int SmPasswordMsg_PasswordContentNonPrintable		= 1012;
	public final int SmPasswordMsg_PasswordContentNonAlphaNum		= 1013;
	public final int SmPasswordMsg_PasswordProfileMatch				= 1014;
	public final int SmPasswordMsg_PasswordGraceDays				= 1015;
	public final int SmPasswordMsg_PasswordSystemPIN				= 1016;
	public final int SmPasswordMsg_PasswordUserMaxNumPIN			= 1017;
	public final int SmPasswordMsg_PasswordUserMinMaxNumPIN			= 1018;
	public final int SmPasswordMsg_PasswordUserMaxAlphaPIN			= 1019;
	public final int SmPasswordMsg_PasswordUserMinMaxAlphaPIN		= 1020;
	public final int SmPasswordMsg_PasswordAcceptPIN				= 1021;
	public final int SmPasswordMsg_PasswordContentLowerAlpha		= 1022;

	public final int SmPasswordMsg_PasswordContentUpperAlpha		= 1023;
	public final int SmPasswordMsg_PasswordContentNoLowerAlpha		= 1024;
	public final int SmPasswordMsg_PasswordContentNoUpperAlpha		= 1025;
	public final int SmPasswordMsg_PasswordContentNoDigits			= 1026;
	public final int SmPasswordMsg_PasswordContentNoPunctuation		= 1027;
	public final int SmPasswordMsg_PasswordContentNoNonPrintable	= 1028;
	public final int SmPasswordMsg_PasswordContentNoNonAlphaNum		= 1029;
	public final int SmPasswordMsg_PasswordContentNoAlphaNum		= 1030;
	public final int SmPasswordMsg_PasswordContentMatchRegExp		= 1031;
	public final int SmPasswordMsg_PasswordContentNoMatchRegExp		= 1032;
	public final int SmPasswordMsg_PasswordUserMinNumPIN			= 1033;
	public final int SmPasswordMsg_PasswordUserDigitsPIN			= 1034;
	public final int SmPasswordMsg_PasswordUserAlphaNumPIN			= 1035;

	// Field types
	public final int SmPasswordMsg_FieldNone			= 0;
	/**
	 * Field types tag each parameter and index PasswordReader's slot array, so they must stay
	 * between 0 and SmPasswordMsg_MAX_FIELDS minus 1; the reader throws for any other tag.
	 */
	public final int SmPasswordMsg_FieldMin				= 1;
	public final int SmPasswordMsg_FieldMax				= 2;
	public final int SmPasswordMsg_FieldOldPW			= 3;
	public final int SmPasswordMsg_FieldNewPW			= 4;
	public final int SmPasswordMsg_FieldDays			= 5;
	public final int SmPasswordMsg_FieldToken			= 6;
	public final int SmPasswordMsg_FieldSystemPIN		= 7;
	public final int SmPasswordMsg_FieldUserMaxNumPIN	= 8;
	public final int SmPasswordMsg_FieldUserMinNumPIN	= 9;
	public final int SmPasswordMsg_FieldUserMaxAlphaPIN	= 10;
	public final int SmPasswordMsg_FieldUserMinAlphaPIN	= 11;
	public final int SmPasswordMsg_FieldAcceptPIN		= 12;

	// Limit maximum length of message data
	public final int SMPASSWORDMSG_MAXMSGLENGTH= 512;

	// Current version
	public final int SMPASSWORDMSG_CURRENTVERSION= 1;

	// Basic sizes
	public final int SmPasswordMsg_INT_SIZE		= 4;
	/**
	 * Must stay one more than the largest field type, 12, because PasswordReader sizes its slot
	 * array with it; a field type of 13 would be rejected until this is raised. The writer packs
	 * everything into a fixed 512-byte buffer, so 32 digest and header bytes plus 8 bytes and the
	 * value per field must fit; for example, values of 5 and 2 bytes take 32 + 13 + 10 = 55 bytes.
	 */
	public final int SmPasswordMsg_MAX_FIELDS	= 13;

	// Reason reported from policy server
	public final int Sm_Api_Reason_None							= 0;
	/**
	 * Reason codes run without gaps from None at 0 through BufferOverflow at 39.
	 */
	public final int Sm_Api_Reason_PwMustChange					= 1;
	public final int Sm_Api_Reason_InvalidSession				= 2;
	public final int Sm_Api_Reason_RevokedSession				= 3;
	public final int Sm_Api_Reason_ExpiredSession				= 4;
	public final int Sm_Api_Reason_AuthLevelTooLow				= 5;
	public final int Sm_Api_Reason_UnknownUser					= 6;
	public final int Sm_Api_Reason_UserDisabled					= 7;
	public final int Sm_Api_Reason_InvalidSessionId				= 8;
	public final int Sm_Api_Reason_InvalidSessionIp				= 9;
	public final int Sm_Api_Reason_CertificateRevoked			= 10;
	public final int Sm_Api_Reason_CRLOutOfDate					= 11;
	public final int Sm_Api_Reason_CertRevokedKeyCompromised	= 12;
	public final int Sm_Api_Reason_CertRevokedAffiliationChange	= 13;
	public final int Sm_Api_Reason_CertOnHold					= 14;
	public final int Sm_Api_Reason_TokenCardChallenge			= 15;
	public final int Sm_Api_Reason_ImpersonatedUserNotInDir		= 16;
	public final int Sm_Api_Reason_Anonymous					= 17;
	public final int Sm_Api_Reason_PwWillExpire					= 18;
	public final int Sm_Api_Reason_PwExpired					= 19;
	public final int Sm_Api_Reason_ImmedPWChangeRequired		= 20;
	public final int Sm_Api_Reason_PWChangeFailed				= 21;
	public final int Sm_Api_Reason_BadPWChange					= 22;
	public final int Sm_Api_Reason_PWChangeAccepted				= 23;
	public final int Sm_Api_Reason_ExcessiveFailedLoginAttempts	= 24;
	public final int Sm_Api_Reason_AccountInactivity			= 25;
	public final int Sm_Api_Reason_NoRedirectConfigured			= 26;
	public final int Sm_Api_Reason_ErrorMessageIsRedirect		= 27;
	public final int Sm_Api_Reason_Next_Tokencode				= 28;
	public final int Sm_Api_Reason_New_PIN_Select				= 29;
	public final int Sm_Api_Reason_New_PIN_Sys_Tokencode		= 30;
	public final int Sm_Api_Reason_New_User_PIN_Tokencode		= 31;
	public final int Sm_Api_Reason_New_PIN_Accepted				= 32;	
	public final int Sm_Api_Reason_Guest						= 33;
	public final int Sm_Api_Reason_PWSelfChange					= 34;
	public final int Sm_Api_Reason_ServerException				= 35; 
	public final int Sm_Api_Reason_UnknownScheme                = 36; 
	public final int Sm_Api_Reason_UnsupportedScheme            = 37;
	public final int Sm_Api_Reason_Misconfigured                = 38;
	public final int Sm_Api_Reason_BufferOverflow               = 39;
	
}
