/*
 * Holds a Java string and carries it as UTF-16 code units. A literal is either quoted, with the
 * quotes stripped, or plain text taken as it is. parseFrom reads a quoted literal up to the next
 * quote, so a comma or ')' can sit inside it within a structure literal. On the wire it is tag
 * number 21, then a 2-byte character count, then 2 bytes per character.
 */
package fb.datatype;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The IEC 61131 WSTRING data type: a string of 2-byte characters.
 */
public class WSTRING extends ANY {

	/** The value. */
	public String value = "";

	/**
	 * Constructor for an empty string.
	 */
	public WSTRING() {
	}

	/**
	 * @param initString a "quoted" literal or plain text, taken as it is
	 */
	public WSTRING(String initString) {
		// A null or badly quoted literal leaves the empty string here instead of throwing.
		initializeNoException(initString);
	}

	/**
	 * Sets the value from a "quoted" literal, or from plain text taken as it is.
	 */
	@Override
	public void initialize(String initString) throws FBDataTypeException {
		final boolean quoted = initString != null && initString.startsWith("\"");
		// A quoted literal needs its first later quote to be the last character. "\"a\"" passes.
		// "\"a\"b\"" is rejected because the next quote is at 2 and the end is at 4, and a lone
		// quote is rejected because none is found (-1 versus 0).
		if (initString == null || quoted && initString.indexOf('"', 1) != initString.length() - 1) {
			throw FBDataTypeException.invalidObject(initString);
		}
		value = quoted ? initString.substring(1, initString.length() - 1) : initString;
	}

	/**
	 * Sets the value from a "quoted" literal at the given position, or else from the
	 * text up to the next ',' or ')'.
	 */
	@Override
	public int parseFrom(String s, int start) throws FBDataTypeException {
		if (start >= s.length() || s.charAt(start) != '"') {
			// Unquoted text falls back to the scan up to ',' or ')', which then calls this class's
			// initialize on the cut text. At the end of the text the cut text is the empty string.
			return super.parseFrom(s, start);
		}
		// A quote cannot be escaped, so the value ends at the next quote.
		final int end = s.indexOf('"', start + 1);
		if (end < 0) {
			throw FBDataTypeException.invalidObject(s);
		}
		value = s.substring(start + 1, end);
		return end + 1;
	}

	/** @return 21, the tag for WSTRING */
	@Override
	public int getTagNumber() {
		return 21;
	}

	/** Writes the number of characters as 2 unsigned bytes (at most 65535), then each character as 2 bytes. */
	@Override
	public void encodeLV(OutputStream s) throws IOException {
		if (value.length() > 0xFFFF) {
			throw new IOException("WSTRING of " + value.length() + " characters is too long to encode");
		}
		// The check above allows exactly 65535 characters. That count casts to the short -1 and is
		// written as 0xFF 0xFF, which decodeUint reads back as 65535.
		ASN1.encodeShort((short) value.length(), s);
		for (int i = 0; i < value.length(); i++) {
			// Characters are written as UTF-16 code units, so a character outside the basic plane
			// takes two units and counts twice in the length.
			ASN1.encodeShort((short) value.charAt(i), s);
		}
	}

	/** Reads the number of characters, then each character from 2 bytes. */
	@Override
	public void decodeLV(InputStream s) throws FBDataTypeException, IOException {
		// The count is read before the DataInputStream is made. readChar then reads each unit high
		// byte first, matching encodeShort.
		final char[] chars = new char[ASN1.decodeUint(s)];
		final DataInputStream in = new DataInputStream(s);
		for (int i = 0; i < chars.length; i++) {
			chars[i] = in.readChar();
		}
		value = new String(chars);
	}

	@Override
	public ANY copy() {
		final WSTRING ans = new WSTRING();
		ans.value = value;
		return ans;
	}

	@Override
	public void copyValue(ANY v) {
		value = ((WSTRING) v).value;
	}

	@Override
	public boolean equals(Object v) {
		return v instanceof WSTRING && ((WSTRING) v).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	/** @return the "quoted" literal */
	@Override
	public String toString() {
		return '"' + value + '"';
	}
}
