/*
 * Holds a boolean that parses from TRUE, FALSE, 1 or 0 and goes over the wire as tag number 1
 * followed by one byte.
 */
package fb.datatype;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The IEC 61131 BOOL data type: TRUE or FALSE.
 */
public class BOOL extends ANY {

	/** The value. */
	public boolean value;

	/**
	 * Sets the value from TRUE, FALSE, 1 or 0, optionally prefixed by BOOL#.
	 */
	@Override
	public void initialize(String initString) throws FBDataTypeException {
		// A null literal becomes empty and so fails below. Only an upper-case BOOL# prefix is
		// stripped, while TRUE and FALSE match in any case, e.g. BOOL#true sets true.
		final String s = initString == null ? "" : initString.replaceFirst("^BOOL#", "");
		if (s.equalsIgnoreCase("TRUE") || s.equals("1")) {
			value = true;
		} else if (s.equalsIgnoreCase("FALSE") || s.equals("0")) {
			value = false;
		} else {
			throw FBDataTypeException.invalidObject(initString);
		}
	}

	/** @return 1, the tag for BOOL */
	@Override
	public int getTagNumber() {
		return 1;
	}

	/** Writes the value as one byte. */
	@Override
	public void encodeLV(OutputStream s) throws IOException {
		s.write(value ? 1 : 0);
	}

	/** Reads the value from one byte. */
	@Override
	public void decodeLV(InputStream s) throws IOException {
		// DataInputStream reads no more than asked, so wrapping the stream on each call consumes
		// only this byte. Any non-zero byte reads as true, and the end of the stream throws
		// EOFException.
		value = new DataInputStream(s).readBoolean();
	}

	@Override
	public ANY copy() {
		final BOOL ans = new BOOL();
		ans.value = value;
		return ans;
	}

	@Override
	public void copyValue(ANY v) {
		value = ((BOOL) v).value;
	}

	@Override
	public boolean equals(Object v) {
		return v instanceof BOOL && ((BOOL) v).value == value;
	}

	@Override
	public int hashCode() {
		return Boolean.hashCode(value);
	}

	/** @return TRUE or FALSE */
	@Override
	public String toString() {
		return value ? "TRUE" : "FALSE";
	}
}
