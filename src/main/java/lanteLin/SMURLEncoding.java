package lanteLin;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * This class is used to perform URL encoding.
 */
public class SMURLEncoding {
	/**
	 * Both prefixes are four characters, which SM_PREFIX_LENGTH relies on.
	 */
	protected static final String SM_PREFIX_STRING1=   "$SM$";
	protected static final String SM_PREFIX_STRING2=   "-SM-";
	protected static final int SM_PREFIX_LENGTH = 4;
	protected static final char SM_URL_ENCODING_DELIMITER = '$';

	/**
	 * Performs URL encoding of the passed %string%. If the given %stripPrefix% flag is true and the %string% contains the SM_PREFIX_STRING, then it is removed.
	 */
        //param string - decoded string
        //param stripPrefix - specifies if prefix should be stripped
	public static String encode(String string, boolean stripPrefix){
		// A null or empty string is returned unchanged.
		if (string != null  &&  string.length() != 0){
			StringCharacterIterator iterator = new StringCharacterIterator(string);
			StringBuffer encodedString = new StringBuffer();
			char character = iterator.first();
			while (character != CharacterIterator.DONE){
				if (character == ' '){
					encodedString.append("%20");
				}
				else if (character == '+'){
					encodedString.append("%2b");
				}
				else if (character == '&'){
					encodedString.append("%26");
				}
				else if (character == '?'){
					encodedString.append("%3f");
				}
				else if (character == '='){
					encodedString.append("%3d");
				}
				else if(character == '%'){
					// '%' becomes "$%" rather than "%25".
					encodedString.append(SM_URL_ENCODING_DELIMITER);
					encodedString.append(character);
				}
				else{
					encodedString.append(character);
				}
				character = iterator.next();
			}

			String encodedStringBuffer = encodedString.toString();
			// The check runs on the encoded text. '$' and '-' pass through unchanged, so a prefix
			// survives. Example: "$SM$a b" with stripPrefix gives "a%20b".
			if (encodedStringBuffer.startsWith(SM_PREFIX_STRING1)  ||  encodedStringBuffer.startsWith(SM_PREFIX_STRING2)){
				if (stripPrefix){
					string = encodedStringBuffer.substring(SM_PREFIX_LENGTH);
				}
				else{
					string = encodedStringBuffer;
				}
			}
			else{
				string = encodedStringBuffer;
			}
		}
		return string;
	}
}
