/*
 * Holds a 32-bit float parsed from a decimal literal and sent as tag number 10 followed by four
 * big-endian bytes in IEEE 754 form.
 */
package fb.datatype;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The IEC 61131 REAL data type: a 32-bit floating point number.
 */
public class REAL extends ANY {

	/** The value. */
	public float value;

	/**
	 * Sets the value from a decimal number.
	 */
	@Override
	public void initialize(String initString) throws FBDataTypeException {
		try {
			// Unlike Integer.parseInt, Float.parseFloat throws NullPointerException for null,
			// hence the second catch type. It also accepts forms such as "NaN", "1e3" and "2.5f"
			// and trims surrounding white space.
			value = Float.parseFloat(initString);
		} catch (NumberFormatException | NullPointerException x) {
			throw FBDataTypeException.invalidObject(initString);
		}
	}

	/** @return 10, the tag for REAL */
	@Override
	public int getTagNumber() {
		return 10;
	}

	/** Writes the value as four bytes. */
	@Override
	public void encodeLV(OutputStream s) throws IOException {
		new DataOutputStream(s).writeFloat(value);
	}

	/** Reads the value from four bytes. */
	@Override
	public void decodeLV(InputStream s) throws IOException {
		value = new DataInputStream(s).readFloat();
	}

	@Override
	public ANY copy() {
		final REAL ans = new REAL();
		ans.value = value;
		return ans;
	}

	@Override
	public void copyValue(ANY v) {
		value = ((REAL) v).value;
	}

	@Override
	public boolean equals(Object v) {
		// Float.compare makes NaN equal to itself and 0.0 unequal to -0.0, which keeps equals
		// consistent with Float.hashCode below.
		return v instanceof REAL && Float.compare(((REAL) v).value, value) == 0;
	}

	@Override
	public int hashCode() {
		return Float.hashCode(value);
	}

	@Override
	public String toString() {
		return Float.toString(value);
	}
}
