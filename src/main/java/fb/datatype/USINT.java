/*
 * Holds an unsigned byte, 0 to 255, in a short so the whole range stays positive. It is sent as
 * tag number 6 followed by one byte.
 */
package fb.datatype;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The IEC 61131 USINT data type: an unsigned integer from 0 to 255.
 */
public class USINT extends ANY {

	/** The value. */
	public short value;

	/**
	 * Sets the value from a decimal number from 0 to 255.
	 */
	@Override
	public void initialize(String initString) throws FBDataTypeException {
		try {
			final int v = Integer.parseInt(initString);
			// Parsing to int first lets the range check reject "256" or "-1" instead of wrapping
			// them. Null, bad text and out-of-range values all end in the same exception, and the
			// old value is kept.
			if (v >= 0 && v <= 255) {
				value = (short) v;
				return;
			}
		} catch (NumberFormatException x) {
		}
		throw FBDataTypeException.invalidObject(initString);
	}

	/** @return 6, the tag for USINT */
	@Override
	public int getTagNumber() {
		return 6;
	}

	/** Writes the value as one byte. */
	@Override
	public void encodeLV(OutputStream s) throws IOException {
		// Only the low 8 bits are written, so 255 goes out as 0xFF. readUnsignedByte in decodeLV
		// brings it back as 255 rather than -1.
		s.write(value);
	}

	/** Reads the value from one byte. */
	@Override
	public void decodeLV(InputStream s) throws IOException {
		value = (short) new DataInputStream(s).readUnsignedByte();
	}

	@Override
	public ANY copy() {
		final USINT ans = new USINT();
		ans.value = value;
		return ans;
	}

	@Override
	public void copyValue(ANY v) {
		value = ((USINT) v).value;
	}

	@Override
	public boolean equals(Object v) {
		return v instanceof USINT && ((USINT) v).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return Short.toString(value);
	}
}
