/*
 * Holds a 32-bit signed integer parsed from a decimal literal and sent as tag number 4 followed by
 * four big-endian bytes.
 */
package fb.datatype;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The IEC 61131 DINT data type: a 32-bit signed integer.
 */
public class DINT extends ANY {

	/** The value. */
	public int value;

	/**
	 * Sets the value from a decimal number.
	 */
	@Override
	public void initialize(String initString) throws FBDataTypeException {
		try {
			// Integer.parseInt throws NumberFormatException for null, empty, non-decimal and
			// out-of-range text alike, e.g. "2147483648". One catch therefore covers every bad
			// literal, and the old value stays.
			value = Integer.parseInt(initString);
		} catch (NumberFormatException x) {
			throw FBDataTypeException.invalidObject(initString);
		}
	}

	/** @return 4, the tag for DINT */
	@Override
	public int getTagNumber() {
		return 4;
	}

	/** Writes the value as four bytes. */
	@Override
	public void encodeLV(OutputStream s) throws IOException {
		// writeInt puts out the high byte first, matching readInt in decodeLV. The wrapper adds no
		// buffering, so no bytes are held back.
		new DataOutputStream(s).writeInt(value);
	}

	/** Reads the value from four bytes. */
	@Override
	public void decodeLV(InputStream s) throws IOException {
		value = new DataInputStream(s).readInt();
	}

	@Override
	public ANY copy() {
		final DINT ans = new DINT();
		ans.value = value;
		return ans;
	}

	@Override
	public void copyValue(ANY v) {
		value = ((DINT) v).value;
	}

	@Override
	public boolean equals(Object v) {
		return v instanceof DINT && ((DINT) v).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
