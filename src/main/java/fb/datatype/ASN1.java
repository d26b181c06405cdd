/*
 * Frames single values for the wire. encode writes one tag byte and then lets the variable write
 * its own length and value. decode reads the tag and checks it against the variable's own before
 * the variable reads the rest. The two 2-byte helpers give the big-endian lengths that
 * variable-length types such as WSTRING use.
 */
package fb.datatype;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The basic encoding of values on the wire: a tag byte, then the value as written by
 * {@link ANY#encodeLV(OutputStream)}, with 2-byte big-endian lengths.
 */
public final class ASN1 {

	private ASN1() {
	}

	/**
	 * Reads a 2-byte big-endian unsigned number.
	 *
	 * @param s the stream to read
	 * @return the number, 0 to 65535
	 * @throws IOException at the end of the stream
	 */
	public static int decodeUint(InputStream s) throws IOException {
		final int hi = s.read();
		final int lo = s.read();
		// Only the second read is checked because read keeps returning -1 once the stream has
		// ended, so an end met at either byte shows up here; bytes 0x01 0x02 give 258.
		if (lo < 0) {
			throw new EOFException();
		}
		return (hi << 8) | lo;
	}

	/**
	 * Writes a short as 2 bytes, big-endian.
	 *
	 * @param v the value to write
	 * @param s the stream to write to
	 * @throws IOException should any occur
	 */
	public static void encodeShort(short v, OutputStream s) throws IOException {
		// OutputStream.write keeps only the low 8 bits, so this line writes the high byte and the
		// next line writes the low byte.
		s.write(v >> 8);
		s.write(v);
	}

	/**
	 * Writes the tag of a variable followed by its value.
	 *
	 * @param v the variable to write
	 * @param s the stream to write to
	 * @throws IOException should any occur
	 */
	public static void encode(ANY v, OutputStream s) throws IOException {
		s.write(v.getTagClass() | v.getTagNumber());
		v.encodeLV(s);
	}

	/**
	 * Reads a tag and the value of a variable into it.
	 *
	 * @param v the variable to read into
	 * @param s the stream to read
	 * @throws FBDataTypeException if the tag is not the variable's own
	 * @throws IOException at the end of the stream
	 */
	public static void decode(ANY v, InputStream s) throws FBDataTypeException, IOException {
		final int tag = s.read();
		if (tag < 0) {
			throw new EOFException();
		}
		// A tag mismatch throws before any value bytes are read, so the variable is left
		// unchanged.
		if (tag != (v.getTagClass() | v.getTagNumber())) {
			throw FBDataTypeException.invalidObject("tag " + tag + " for " + v.getType());
		}
		v.decodeLV(s);
	}
}
